/*
 * Drives the login screen through its register, log-in and reset buttons against the test server
 * and checks the result on both the client and the server. Each test starts the app, follows it to
 * LoginActivity, fills the name and password fields and clicks one button through submit. It then
 * waits for the activity to finish or for the message text to appear. Success is read from
 * Func.getAccount() and from the server's user records; failure is read from the message view and
 * from which buttons are visible.
 */
package eu.dordevik.jgame.login;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.TestHost;
import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 2 to 4: register, log in and reset the password on the login screen.
 */
public class LoginActivityTest extends TestHost {
	private MainActivity main;
	private LoginActivity login;

	/**
	 * Runs before each test, so every test starts from MainActivity and the LoginActivity it leads
	 * to.
	 */
	@Before
	public void openLogin() throws Exception {
		main = TestHost.startApp();
		login = TestHost.follow(LoginActivity.class);
	}

	@Test
	public void registerSignsInAndSendsDeviceData() throws Exception {
		submit("ann", "pw", R.id.button_register);
		// The activity finishing is the sign that the request succeeded, so the account and the
		// server record are read only after that.
		await(login::isFinishing);
		String userId = Func.getAccount().getUserId();
		assertEquals("ann", server.users.get(userId).getString("name"));
		TextView name = main.findViewById(R.id.overview_user_name);
		await(() -> name.getText().toString().equals("ann"));
		// device is fetched once, so the wait below sees the registration id only if later
		// settings writes go into this same object rather than replacing it.
		JSONObject device = server.users.get(userId).getJSONObject("settings").getJSONObject("device");
		await(() -> device.has(ApiUserSetting.KEY_DEVICE_GCM_REGISTRATION_ID));
		assertEquals("android", device.getString(ApiUserSetting.KEY_DEVICE_OS_NAME));
	}

	@Test
	public void loginSignsIn() throws Exception {
		// The user is registered directly on the server, not through the UI, so only the login
		// button is under test; the returned user_id is the one the account must end up with.
		String userId = server.plain("user/register", new JSONObject().put("name", "bea").put("password", "pw")).getString("user_id");
		submit("bea", "pw", R.id.button_login);
		await(login::isFinishing);
		assertEquals(userId, Func.getAccount().getUserId());
	}

	@Test
	public void wrongPasswordOffersResetWhichSetsTheTypedPassword() throws Exception {
		String userId = server.plain("user/register", new JSONObject().put("name", "cid").put("password", "pw")).getString("user_id");
		submit("cid", "wrong", R.id.button_login);
		TextView message = login.findViewById(R.id.loginMessage);
		await(() -> message.getText().toString().equals("invalid password"));
		// After a wrong password the screen swaps Register for Reset, and the second half of the
		// test clicks Reset.
		assertEquals(View.GONE, login.findViewById(R.id.button_register).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.button_reset).getVisibility());

		// Reset sends the newly typed password for the same name, so the server record's password
		// becomes "new" and the same user id is signed in.
		submit("cid", "new", R.id.button_reset);
		await(login::isFinishing);
		assertEquals(userId, Func.getAccount().getUserId());
		assertEquals("new", server.users.get(userId).getString("password"));
	}

	@Test
	public void registerWithoutNameShowsTheServersMessage() throws Exception {
		submit("", "pw", R.id.button_register);
		TextView message = login.findViewById(R.id.loginMessage);
		await(() -> message.getText().toString().equals("invalid name"));
		// An empty name must leave no valid account, so the failure is checked on the client as
		// well as in the message.
		assertEquals(false, Func.getAccount().isValid());
	}

	/**
	 * Both fields are set before performClick, which runs the button's click listener right away
	 * and so reads whatever the fields hold at that moment.
	 */
	private void submit(String name, String password, int button) {
		((EditText) login.findViewById(R.id.editTextName)).setText(name);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(button).performClick();
	}
}
