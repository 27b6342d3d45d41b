/*
 * Runs the login screen, where login, register and reset each send the name and password fields to
 * the user API on the network thread pool. Every button first blocks touches and shows a progress
 * bar through loadingShow, and releases them with loadingHide at the end of its task. Results
 * appear in one message view through setMessage, which posts to the UI thread, so the background
 * tasks can call it. On an ok response with a non-empty user_id and key, update stores the
 * credentials and closes the screen, then postUserSettings sends app data and the messaging
 * registration.
 */
package eu.dordevik.jgame.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.ActivityUserSettings;
import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiUser;
import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.database.AccountDatabase;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.GoogleTools;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

public class LoginActivity extends Activity {

	/**
	 * Kept as fields so the login task can swap them later: after a wrong password, register is
	 * hidden and reset is shown.
	 */
	private Button buttonRegister;
	private Button buttonReset;

	@Override
	public void onCreate(Bundle savedInstanceState)	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		buttonRegister = (Button) findViewById(R.id.button_register);
		buttonReset    = (Button) findViewById(R.id.button_reset);
		
		TextView terms = (TextView)findViewById(R.id.login_terms);
		// Without LinkMovementMethod, links in the HTML terms text are drawn but do not react to
		// taps.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setText(Html.fromHtml(getResources().getString(R.string.login_terms)));
	}

	
	@Override
	public void onBackPressed() {
		// Raises the shared MainActivity flag before finishing, instead of only leaving this
		// screen.
		MainActivity.IsClosingActivities = true;
		finish();
	}
	
	/**
	 * Sends the current name and password to the reset call; an ok response is handled like a
	 * login. On failure, a "url" in the response is opened with a VIEW intent, otherwise a
	 * "message" is shown in red.
	 */
	@SuppressWarnings("unused")
	public void buttonReset(View v) {
		
		// Touches stay blocked until loadingHide at the end of the task, so a second press cannot
		// start a parallel request.
		this.loadingShow();
		
		final LoginActivity activity = this;
		
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				
				final TextView message = (TextView) activity.findViewById(R.id.loginMessage);
				// Calling setMessage without text hides the view, clearing the result of an
				// earlier press before the new request.
				setMessage(message);
				final EditText inputName = (EditText) activity.findViewById(R.id.editTextName);
				final EditText inputPassword = (EditText) activity.findViewById(R.id.editTextPassword);

				final String name = inputName.getText().toString();
				final String password = inputPassword.getText().toString();
				final ApiObject data = new ApiUser().reset(name, password);

				if (data.getString("status").equals("ok")) {
					
					setMessage(message, "ok", R.color.androidgreen);

					String user_id = data.getString("user_id");
					String key     = data.getString("key");

					// Credentials are stored only when both values are non-empty; an ok without
					// them shows "ok" and leaves this screen open.
					if (!user_id.isEmpty() && !key.isEmpty()) {
						activity.update(user_id, key);
						activity.postUserSettings();						
					}

				} else {
					
					if (data.has("url")) {
						
						String url = data.getString("url");
						
						// The intent is started from MainActivity.instance, not from this
						// activity.
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			            try {
			                MainActivity.instance.startActivity(viewIntent);
			            } catch (ActivityNotFoundException e) {
			            	e.printStackTrace();
			            }

					} else if (data.has("message")) {
						// The server code is passed to Vars.getString with the "api_user_" prefix,
						// and the returned text is shown.
						final String text = Vars.getString(data.getString("message"), "api_user_");
						setMessage(message, text, R.color.androidred);
					}
				}

				activity.loadingHide();
				
				return null;
			}

		}, ThreadPool.PRIO_HIGH);

	}
	
	/**
	 * Same flow as buttonRegister, but calls login, and on a wrong password also swaps the
	 * register and reset buttons.
	 */
	@SuppressWarnings("unused")
	public void buttonLogin(final View v) {
		
		this.loadingShow();
		
		final LoginActivity activity = this;
		
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				
				final TextView message = (TextView)findViewById(R.id.loginMessage);
				setMessage(message);

				final EditText inputName = (EditText) activity.findViewById(R.id.editTextName);
				final EditText inputPassword = (EditText) activity.findViewById(R.id.editTextPassword);

				final String name = inputName.getText().toString();
				final String password = inputPassword.getText().toString();
				final ApiObject data = new ApiUser().login(name, password);

				if (data.getString("status").equals("ok")) {
					setMessage(message, "ok", R.color.androidgreen);

					String user_id = data.getString("user_id");
					String key = data.getString("key");

					if (!user_id.isEmpty() && !key.isEmpty()) {
						activity.update(user_id, key);
						activity.postUserSettings();
					}

				} else {

					if (data.has("message")) {

						final String exception = data.getString("message");

						// Only this error code swaps the buttons; the visibility change is posted
						// to the UI thread because this runs in the background.
						if (exception.equals("api_user_invalid_password")) {

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									buttonRegister.setVisibility(View.GONE);
									buttonReset.setVisibility(View.VISIBLE);

								}

							});
						}

						final String text = Vars.getString(exception, "api_user_");
						setMessage(message, text, R.color.androidred);
					}

				}

				activity.loadingHide();
				
				return null;
			}

		}, ThreadPool.PRIO_HIGH);
	}

	/**
	 * Passing an empty message makes the two-argument form hide the view; the color is then not
	 * applied.
	 */
	private void setMessage(final TextView view) {
		setMessage(view, "", R.color.androidgreen);
	}
	
	/**
	 * An empty message sets INVISIBLE, which keeps the view's layout space. Any other text gets
	 * the color resource and is made visible.
	 */
	private void setMessage(final TextView view, final String message, final int color) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (message.isEmpty()) {
					view.setVisibility(View.INVISIBLE);
				} else {
					view.setTextColor(getResources().getColor(color));
					view.setText(message);
					view.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	/**
	 * Calls register with the same two fields; on success it stores credentials like login, on
	 * failure it shows the translated server message.
	 */
	@SuppressWarnings("unused")
	public void buttonRegister(View v) {

		this.loadingShow();

		final LoginActivity activity = this;
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				
				final TextView message = (TextView)findViewById(R.id.loginMessage);
				setMessage(message);

				final EditText inputName = (EditText) activity.findViewById(R.id.editTextName);
				final EditText inputPassword = (EditText) activity.findViewById(R.id.editTextPassword);

				final String name = inputName.getText().toString();
				final String password = inputPassword.getText().toString();
				final ApiObject data = new ApiUser().register(name, password);

				if (data.getString("status").equals("ok")) {
					
					setMessage(message, "ok", R.color.androidgreen);
					
					String user_id = data.getString("user_id");
					String key = data.getString("key");

					if (!user_id.isEmpty() && !key.isEmpty()) {
						
						activity.update(user_id, key);
						activity.postUserSettings();
					}

				} else {
					
					if (data.has("message")) {
						
						final String text = Vars.getString(data.getString("message"), "api_user_");
						setMessage(message, text, R.color.androidred);
					}
				}

				activity.loadingHide();

				return null;
			}

		}, ThreadPool.PRIO_HIGH);

	}

	/**
	 * Writes the user id under KEY_USER_ID and the key under KEY_KEY in one update. It
	 * then closes this screen and refreshes the overview and the game lists.
	 */
	public void update(String user_id, String key) {
		
		// Both rows are written in one update call, so the user id and key are passed together.
		ContentValues values[] = new ContentValues[2];
		
		values[0] = new ContentValues();
		values[0].put("key", AccountDatabase.KEY_USER_ID);
		values[0].put("value", user_id);

		values[1] = new ContentValues();
		values[1].put("key", AccountDatabase.KEY_KEY);
		values[1].put("value", key);

		MainActivity.dataSourceAccount.update(values);
		
		// The overview fragment and the game lists are refreshed after this screen is finished.
		finish();

		FragmentGameOverview.instance.refreshUser();
		FragmentGameOverview.instance.refreshList(0);
		FragmentGameOverview.instance.showList();
		
		if (MainActivity.instance != null) {
			MainActivity.instance.refreshGameLists();
		}
	}

	/**
	 * Only a successful updateAppData() stores the running version under KEY_APP_VERSION. That stops
	 * LoginThread from sending app data again for the same version.
	 */
	private void postUserSettings() {
		
		// Built from Func.getAccount() after update() has written the new user id and key.
		ApiUserSetting api = new ApiUserSetting(Func.getAccount());
		
		if( api.updateAppData() ) {
				
			MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_APP_VERSION, Func.getAppVersionName());
			// Messaging registration is attempted only once app data was accepted.
			ApiObject res = this.registerGoogleCloudMessage(api);
			
			// A null result, meaning no registration id was available, counts as success; only an
			// "error" status skips updateUserSettings.
			if( res == null || !res.getStatus().equals("error")) {
				//success the user can use the app
				ActivityUserSettings.updateUserSettings();
			}
		}
	}
	
	/**
	 * Returns null without calling the API when GoogleTools has no registration id.
	 */
	private ApiObject registerGoogleCloudMessage(ApiUserSetting api) {
		
		String registrationId = GoogleTools.getGcmRegistrationId();
		
		if( registrationId != null ) {
			
			return api.setGcmRegistrationId(registrationId);
		}
		
		return null;
	}
	
	/**
	 * FLAG_NOT_TOUCHABLE makes the window ignore all touches until loadingHide clears it.
	 */
	private void loadingShow() {

		final ProgressBar bar = (ProgressBar)findViewById(R.id.loginProgressBar);
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				LoginActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				bar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadingHide() {
		
		final ProgressBar bar = (ProgressBar)findViewById(R.id.loginProgressBar);
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				LoginActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				bar.setVisibility(View.INVISIBLE);
			}
		});
	}
}
