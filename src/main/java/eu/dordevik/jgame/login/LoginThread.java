/*
 * Performs the startup login checks for MainActivity on a background thread, in a fixed order.
 * Server settings are checked first, then the stored account either opens LoginActivity or has its
 * app data resent after a version change. Pending payments are checked last, whatever the account
 * state.
 */
package eu.dordevik.jgame.login;

import android.content.Intent;
import android.os.AsyncTask;

import eu.dordevik.jgame.ActivityUserSettings;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiUserSetting;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.database.Settings;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.tools.Func;

public class LoginThread extends AsyncTask<Void, Void, Void> {
	
	private MainActivity context;
	
	public LoginThread(MainActivity context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		LoginThreadCheckServerSettings server = new LoginThreadCheckServerSettings(context);
		// The execute here is a plain method, so the server check finishes on this thread before
		// the account is read.
		server.execute();	
		
		Account account = MainActivity.dataSourceAccount.getAccount();
		
		if( !account.isValid() ) {
						
			//display LoginActivity
			Intent intent = new Intent(context, LoginActivity.class);
	    	// Starting LoginActivity does not end this task; the payment check below still runs.
	    	context.startActivity(intent);

		} else {
		
			ApiUserSetting apiUserSetting = new ApiUserSetting(account);

			Settings settings = MainActivity.dataSourceSettings.getSettings();
			String lastAppVersion = settings.get(SettingsDatabase.KEY_APP_VERSION);
			String thisVersion = Func.getAppVersionName();
			
			// App data is re-sent only when the stored app version is empty or differs from the
			// running version. On failure the account is truncated and the app exits, but the version
			// is still stored.
			if( lastAppVersion == null || Func.compareVersion(thisVersion, lastAppVersion) != 0 ) {
				
				if( !apiUserSetting.updateAppData() ) {
					MainActivity.dataSourceAccount.truncate();
					
					MainActivity.instance.alertExit("api connection", "an error has occured. please re-login.");
				}
				
				MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_APP_VERSION, Func.getAppVersionName());
			}
			
			ActivityUserSettings.updateUserSettings();
		}

		// Reached for valid and invalid accounts alike.
		LoginThreadCheckPendingPayments payment = new LoginThreadCheckPendingPayments(context);
		payment.execute();
		
		
		return null;
	}

}
