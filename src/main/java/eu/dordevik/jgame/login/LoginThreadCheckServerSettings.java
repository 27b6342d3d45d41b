package eu.dordevik.jgame.login;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.database.SettingsDatabase;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jsgame.R;

class LoginThreadCheckServerSettings {

	private MainActivity context;
	
	public LoginThreadCheckServerSettings(MainActivity context) {
		this.context = context;
	}
	public void execute() {
		ApiObject settings = Func.getSettings(true);

		if (!settings.getStatus().equals("error")) {

			String required_version = settings.getString("android_app_revision_min");
			String current_version = settings.getString("android_app_revision_current");
			String my_version = Func.getAppVersionName();

			// Below the minimum revision the app exits. Below the current revision it only offers
			// an update.
			if (Func.compareVersion(my_version, required_version) < 0) {
				context.alertExit(
						context.getText(android.R.string.dialog_alert_title),
						context.getText(R.string.dialog_update_required));
			} else if (Func.compareVersion(my_version, current_version) < 0) {
				context.alertUpdate(
						context.getText(android.R.string.dialog_alert_title),
						context.getText(R.string.dialog_update_possible));
			}

			int timestamp = settings.getInt("current_timestamp");
			int now = Func.currentTimestamp();

			// The server clock may be up to 120 s ahead of the device or 180 s behind it. Example:
			// server 1000, device 1100 gives -100 and 100, so "-100" is stored as the time shift.
			// With the device at 1200 the gap is 200 > 180, so the app exits.
			if( timestamp-now <= 120 && now-timestamp <= 180 ) {

				MainActivity.dataSourceSettings.update(SettingsDatabase.KEY_TIME_SHIFT, ""+(timestamp - now));

			} else {
				
				Func.logDebug( timestamp + " - " + now);
				MainActivity.instance.alertExit(context.getText(R.string.dialog_error), context.getText(R.string.dialog_error_time_async));
			}

		} else {
			MainActivity.instance.alertExit(context.getText(R.string.dialog_error),
					context.getText(R.string.dialog_error_internet_connection));
		}
	}
}
