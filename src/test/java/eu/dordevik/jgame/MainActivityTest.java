/*
 * Starts MainActivity against the server under various settings and checks what start-up does: it
 * stores the clock difference, sends the device data once per app version, ends in an exit alert
 * when the clock is off or the app too old, and offers the store page when a newer version exists.
 * A connectivity broadcast shows or hides the no-internet icon. The server is shared by all tests,
 * so the clock shift and revision settings are put back after each one.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.AccountDataSource;
import eu.dordevik.jgame.login.LoginActivity;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Jobs 1, 20 and 21: the start, the network state and the alerts.
 */
public class MainActivityTest extends TestHost {

	@After
	public void usualServerSettings() throws Exception {
		server.clockShift = 0;
		server.settings.put("android_app_revision_min", "1.0.0").put("android_app_revision_current", "1.0.0");
	}

	@Test
	public void startWithoutAccountStoresClockShiftAndOpensLogin() throws Exception {
		// A shift of 100 still lets start-up go on, and without an account it opens the login
		// screen.
		server.clockShift = 100;
		TestHost.startApp();
		TestHost.follow(LoginActivity.class);
		// Settings slot 5 keeps the measured shift, compared with a tolerance of 1.
		assertEquals(100, Integer.parseInt(MainActivity.dataSourceSettings.getSettings().get(5)), 1);
	}

	@Test
	public void startWithAccountSendsAppDataOncePerVersion() throws Exception {
		String userId = TestHost.signIn("starter");
		TestHost.startApp();
		// The device object appears in the user's settings once start-up has sent the app data.
		JSONObject device = await(() -> server.users.get(userId).getJSONObject("settings").optJSONObject("device"));
		await(() -> "1.0.0".equals(MainActivity.dataSourceSettings.getSettings().get(3)));
		assertEquals("1.0.0", device.getString("app_version"));
		assertEquals("android", device.getString("os_name"));
		// With an account stored, no login screen is started.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

		// Second start: app_version is removed on the server and cache slot 5 is emptied so the
		// restart can be seen to finish; since the stored version still matches, app_version must
		// not come back.
		device.remove("app_version");
		tearDown();
		MainActivity.dataSourceApiCache.setApiObject(5, new ApiObject());
		TestHost.startApp();
		await(() -> MainActivity.dataSourceApiCache.getApiObject(5).length() > 0);
		assertFalse(device.has("app_version"));
	}

	@Test
	public void startWithAPlainStoredKeyReachesTheServer() throws Exception {
		String userId = TestHost.signIn("plainkey");
		// Rewrites account slot 5 with the server's key as plain text, and the app must still
		// reach the server with it.
		ContentValues key = new ContentValues();
		key.put("key", 5);
		key.put("value", server.users.get(userId).getString("key"));
		AccountDataSource.instance(RuntimeEnvironment.getApplication()).update(new ContentValues[] { key });
		TestHost.startApp();
		await(() -> server.users.get(userId).getJSONObject("settings").optJSONObject("device"));
	}

	@Test
	public void serverClockFarOffEndsInExitAlert() throws Exception {
		// A shift of 200 is too far for start-up to go on.
		server.clockShift = 200;
		MainActivity main = TestHost.startApp();
		assertExitAlert(main, R.string.dialog_error_time_async);
	}

	@Test
	public void revisionBelowMinimumEndsInExitAlert() throws Exception {
		// A minimum above the app's 1.0.0 forces an exit.
		server.settings.put("android_app_revision_min", "1.0.1");
		MainActivity main = TestHost.startApp();
		assertExitAlert(main, R.string.dialog_update_required);
	}

	@Test
	public void revisionBelowCurrentOffersTheStorePage() throws Exception {
		// A current version above 1.0.0 only offers an update: the positive button opens the store
		// page and the app stays open.
		server.settings.put("android_app_revision_current", "1.1.0");
		TestHost.signIn("updater");
		MainActivity main = TestHost.startApp();
		AlertDialog alert = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(main.getString(R.string.dialog_update_possible), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=eu.dordevik.jsgame", store.getDataString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void connectivityBroadcastShowsAndHidesTheIcon() throws Exception {
		MainActivity main = TestHost.startApp();
		View icon = main.findViewById(R.id.main_no_internet);
		broadcastNetwork(NetworkInfo.State.DISCONNECTED);
		await(() -> icon.getVisibility() == View.VISIBLE);
		broadcastNetwork(NetworkInfo.State.CONNECTED);
		await(() -> icon.getVisibility() == View.GONE);
	}

	private static void broadcastNetwork(NetworkInfo.State state) {
		// Network info with the given state, sent in a connectivity broadcast as the system would
		// send it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, ConnectivityManager.TYPE_WIFI, 0, true, state);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/**
	 * Waits for the alert, checks its text and presses its positive button, which must finish
	 * MainActivity.
	 */
	private static void assertExitAlert(MainActivity main, int message) throws Exception {
		AlertDialog alert = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(main.getString(message), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertTrue(main.isFinishing());
	}
}
