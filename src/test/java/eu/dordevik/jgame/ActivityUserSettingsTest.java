/*
 * Covers the settings screen, which open() reaches through menu item 4 once start-up has finished.
 * The first case toggles adverts and then changes name, password and email through change(), which
 * types a value, presses the matching button and waits for the message under it, after which the
 * user record on the server is checked. The second case renews the push registration, clears the
 * game file cache with and without a MainActivity, and clears the database cache, which must close
 * both screens and sign the account out. The fields carry the user id and the two screens from
 * open() to the steps that follow.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.ActivityGameRevisionInfoTest.text;
import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.tools.FileCache;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * Job 16: the settings screen.
 */
public class ActivityUserSettingsTest extends TestHost {
	private String me;
	private MainActivity main;
	private ActivityUserSettings settings;

	@Test
	public void advertsNamePasswordAndEmailChangeOnTheServer() throws Exception {
		open("ken");
		JSONObject user = server.users.get(me);
		View advert = main.findViewById(R.id.overview_advert);
		// The unchecked button turns adverts on: the overview shows its advert view and the device
		// settings store yes.
		settings.findViewById(R.id.user_settings_button_advert_unchecked).performClick();
		await(() -> advert.getVisibility() == View.VISIBLE);
		assertEquals("yes", user.getJSONObject("settings").getJSONObject("device").getString(ApiUserSetting.KEY_DEVICE_ADVERTS));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.user_settings_button_advert_checked).getVisibility());
		// The checked button turns them off again, and the key is removed rather than set to
		// another value.
		settings.findViewById(R.id.user_settings_button_advert_checked).performClick();
		await(() -> advert.getVisibility() == View.GONE);
		assertFalse(user.getJSONObject("settings").getJSONObject("device").has(ApiUserSetting.KEY_DEVICE_ADVERTS));

		// A second user named lou makes that name taken.
		TestHost.player("lou");
		change(R.id.user_settings_account_name, "lou", R.id.user_settings_button_account_name, R.id.user_settings_account_name_message, "name exists");
		change(R.id.user_settings_account_name, "ken2", R.id.user_settings_button_account_name, R.id.user_settings_account_name_message, "ok");
		assertEquals("ken2", user.getString("name"));
		// The new name also reaches the overview on MainActivity.
		await(() -> text(main, R.id.overview_user_name).equals("ken2"));
		change(R.id.user_settings_account_password, "pw2", R.id.user_settings_button_account_password, R.id.user_settings_account_password_message, "ok");
		assertEquals("pw2", user.getString("password"));
		MainActivity.instance = null; // as when the process was recreated behind this screen
		settings.findViewById(R.id.user_settings_account_email).requestFocus();
		// Email changes must still work while no MainActivity exists; a value that is not an
		// address is refused first.
		change(R.id.user_settings_account_email, "no mail", R.id.user_settings_button_account_email, R.id.user_settings_account_email_message, "invalid email");
		change(R.id.user_settings_account_email, "ken@example.org", R.id.user_settings_button_account_email, R.id.user_settings_account_email_message, "ok");
		assertEquals("ken@example.org", user.getString("email_address"));
		// Restored so that tearDown finishes this MainActivity and waits for the pools.
		MainActivity.instance = main;
	}

	@Test
	public void gcmIsRenewedAndClearingEndsWithTheAppClosed() throws Exception {
		open("mia");
		JSONObject device = server.users.get(me).getJSONObject("settings").getJSONObject("device");
		settings.findViewById(R.id.user_settings_button_gcm).performClick();
		// Pressing the button registers again, which shows as a registration id in the device
		// settings on the server.
		await(() -> device.has(ApiUserSetting.KEY_DEVICE_GCM_REGISTRATION_ID));

		// A file in the webview folder of the file cache gives the clear button something to
		// delete.
		File game = new File(FileCache.getFilesDir(), "webview/index.html");
		game.getParentFile().mkdirs();
		assertTrue(game.createNewFile());
		settings.findViewById(R.id.user_settings_button_clear_game_cache).performClick();
		await(() -> !game.exists());
		// Clearing again with no MainActivity must still end with the button enabled.
		MainActivity.instance = null;
		View clearGame = settings.findViewById(R.id.user_settings_button_clear_game_cache);
		clearGame.performClick();
		await(clearGame::isEnabled);
		MainActivity.instance = main;

		settings.findViewById(R.id.user_settings_button_clear_database_cache).performClick();
		// Clearing the database cache closes both screens, removes the registration id from the
		// server, signs the account out and empties API cache slot 5.
		await(() -> settings.isFinishing() && main.isFinishing());
		assertFalse(device.has(ApiUserSetting.KEY_DEVICE_GCM_REGISTRATION_ID));
		assertFalse(Func.getAccount().isValid());
		assertEquals(0, MainActivity.dataSourceApiCache.getApiObject(5).length());
	}

	private void open(String name) throws Exception {
		me = TestHost.signIn(name);
		main = TestHost.startApp();
		// Settings slot 3 holds the app version once start-up has sent the app data, so the screen
		// opens only after that traffic.
		await(() -> "1.0.0".equals(MainActivity.dataSourceSettings.getSettings().get(3)));
		assertTrue(shadowOf(main).clickMenuItem(4));
		settings = TestHost.follow(ActivityUserSettings.class);
	}

	/**
	 * Field, button and message are view ids on the settings screen, and result is the message
	 * text to wait for.
	 */
	private void change(int field, String value, int button, int message, String result) throws Exception {
		((EditText) settings.findViewById(field)).setText(value);
		settings.findViewById(button).performClick();
		await(() -> text(settings, message).equals(result));
	}
}
