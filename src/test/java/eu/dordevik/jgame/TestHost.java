package eu.dordevik.jgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import eu.dordevik.jgame.database.AccountDataSource;
import eu.dordevik.jgame.host.Device;
import eu.dordevik.jgame.host.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests share: the game-server stand-in (one per run), a fresh device for each test and
 * waiting for the app's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {
	public static GameServer server;

	/**
	 * The app keeps its pools, databases and screens in static fields, which outlive a test under
	 * Robolectric: each test starts with them empty, as after a new start of the process.
	 */
	private static final String[][] STATICS = {
			{ "eu.dordevik.jgame.database.AccountDataSource", "dbAccountSource" },
			{ "eu.dordevik.jgame.database.SettingsDataSource", "dbSettingsSource" },
			{ "eu.dordevik.jgame.database.ApiCacheDataSource", "instance" },
			{ "eu.dordevik.jgame.database.Md5CacheDataSource", "instance" },
			{ "eu.dordevik.jgame.database.PaymentCacheDataSource", "instance" },
			{ "eu.dordevik.jgame.tools.ThreadPoolUi", "instance" },
			{ "eu.dordevik.jgame.tools.ThreadPoolNetwork", "instance" },
			{ "eu.dordevik.jgame.tools.ThreadPoolTask", "instance" },
			{ "eu.dordevik.jgame.tools.GooglePayment", "instance" },
			{ "eu.dordevik.jgame.tools.GoogleTools", "gcm" },
			{ "eu.dordevik.jgame.api.ApiUserAccount", "instance" },
			{ "eu.dordevik.jgame.MainActivity", "instance" },
			{ "eu.dordevik.jgame.FragmentGameOverview", "instance" },
			{ "eu.dordevik.jgame.ActivityGameSessionLoader", "instance" },
			{ "eu.dordevik.jgame.GameActivity", "instance" },
			{ "eu.dordevik.jgame.ActivityPaymentInfo", "instance" } };

	@Before
	public void setUpDevice() throws Exception {
		if (server == null) {
			server = GameServer.start();
		}
		for (String[] field : STATICS) {
			Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Device.prepare(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stops the pools from taking new work and lets the running work end, so that it does not
	 * reach into the next test.
	 */
	@After
	public void tearDown() throws Exception {
		if (MainActivity.instance != null) {
			MainActivity.instance.finish();
			await(() -> !running("ThreadPoolUi") && !running("ThreadPoolNetwork") && !running("ThreadPoolTask"));
		}
	}

	private static boolean running(String pool) throws Exception {
		Field instance = Class.forName("eu.dordevik.jgame.tools." + pool).getField("instance");
		Field running = Class.forName("eu.dordevik.jgame.tools.ThreadPoolBase").getDeclaredField("running");
		instance.setAccessible(true);
		running.setAccessible(true);
		return instance.get(null) != null && running.getBoolean(instance.get(null));
	}

	/**
	 * Registers a user on the stand-in and stores the account as the login screen does; returns
	 * the user id.
	 */
	public static String signIn(String name) throws Exception {
		JSONObject user = server.plain("user/register", new JSONObject().put("name", name).put("password", "secret"));
		if (!user.has("key")) {
			throw new IllegalStateException(user.toString());
		}
		ContentValues[] values = new ContentValues[2];
		values[0] = new ContentValues();
		values[0].put("key", 1);
		values[0].put("value", user.getString("user_id"));
		values[1] = new ContentValues();
		values[1].put("key", 5);
		values[1].put("value", user.getString("key"));
		AccountDataSource.instance(RuntimeEnvironment.getApplication()).update(values);
		return user.getString("user_id");
	}

	/**
	 * Another player, who acts on the stand-in through server.call; returns the user id.
	 */
	public static String player(String name) throws Exception {
		return server.plain("user/register", new JSONObject().put("name", name).put("password", "secret")).getString("user_id");
	}

	public static String startSession(String userId, String revision) throws Exception {
		return server.call(userId, "game_revision/start", new JSONObject().put("game_revision_uid", revision).put("password", "club"))
				.getString("game_session_uid");
	}

	public static void sessionCall(String userId, String call, String session, String userIdField) throws Exception {
		server.call(userId, "game_session/" + call, new JSONObject().put("game_session_uid", session).put("user_id", userIdField));
	}

	public static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs the activity that was asked for last, as the system would.
	 */
	public static <T extends Activity> T follow(Class<T> activity) throws Exception {
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
		if (!intent.getComponent().getClassName().equals(activity.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/**
	 * Idles the main looper until the value is there (not null, not false) or fails after ten
	 * seconds.
	 */
	public static <T> T await(Callable<T> value) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(10);
		}
		fail("waited in vain");
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
