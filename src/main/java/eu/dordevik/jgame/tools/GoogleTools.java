/*
 * Wraps Google Play services for the main activity. checkPlayServices reports whether the services
 * can be used, showing a repair dialog or closing the activity when they cannot.
 * getGcmRegistrationId registers with cloud messaging and returns the ID, or null.
 */
package eu.dordevik.jgame.tools;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.dordevik.jgame.MainActivity;

import java.io.IOException;

public class GoogleTools {
	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private final static int  PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static GoogleCloudMessaging gcm = null;
	
	public static boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.instance);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // A recoverable error gets the system dialog. Otherwise the activity is closed. Both
	        // paths return false.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.instance,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("GoogleTools", "This device is not supported.");
	            MainActivity.instance.finish();
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * gcm.register is a blocking network call, so this method should run off the UI thread.
	 */
	public static String getGcmRegistrationId() {
		String registrationId = null;
	    if (MainActivity.instance!=null){
		    if (gcm==null) {
		        gcm = GoogleCloudMessaging.getInstance(MainActivity.instance);
		    }
		    try {
		        // An IOException leaves registrationId null, the same result as having no
		        // activity.
		        registrationId = gcm.register(SENDER_ID);
		    } catch (IOException ex) {
		    }
	    }
	    return registrationId;
	}
}
