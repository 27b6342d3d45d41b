/*
 * Receives push messages, asks the game overview to refresh when both the activity and that
 * fragment exist, and turns plain messages of type session_step or session_invite into a system
 * notification. A toast with the same text is also shown when the activity exists. The
 * notification manager is kept in a static field so that removeNotification can later cancel the
 * posted notification.
 */
package eu.dordevik.jgame.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jsgame.R;

public class GoogleReceiver extends BroadcastReceiver {
	private static int notificationId = 0;
	private static NotificationManager mNotificationManager=null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Func.logDebug("message received");
		// The refresh runs for every received intent, before the message type is checked, so it
		// also runs for error or deleted messages.
		if (MainActivity.instance!=null&&
			FragmentGameOverview.instance!=null){
			FragmentGameOverview.instance.triggerRefresh();
		}
		handleMessage(context, intent);
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Nachrichtverarbeitung, zeigt bei passendem Nachrichtentyp eine Benachrichtigung
	 */
	private void handleMessage(Context context, Intent intent) {
		Func.logDebug("handle message");
		// Without a live activity nothing is shown, because the messaging instance is obtained
		// from the activity.
		if (MainActivity.instance != null){
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.instance);
			String messageType = gcm.getMessageType(intent);
			// Only plain messages that carry extras get through; messages reporting send errors or
			// deletions are excluded.
			if (!extras.isEmpty()&&!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)&&
				!GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)&&
				GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{


                // A session step uses the app name as the title. An invite uses "app name - invite
                // label" as the title. Any other type shows nothing but is still logged below.
                if (extras.getString("type").equals("session_step")){
                    String message = extras.getString("message");
                    String app_name = context.getString(R.string.app_name);
                    showNotification(context,app_name,message);

                } else if (extras.getString("type").equals("session_invite")){
                    String message = extras.getString("message");
                    String app_name = context.getString(R.string.app_name);
                    String session_invite = context.getString(R.string.session_invite);

                    showNotification(context,app_name+" - "+session_invite,message);
                }

                // Logged for every accepted message, whatever its type.
                Func.logDebug(extras.toString());
			}
		}
	}

    @SuppressLint("NewApi")
	private void showNotification(Context context,String title,String text){

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        Notification.Builder mBuilder = new Notification.Builder(context);

        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setOnlyAlertOnce(true);
        // The LED blinks 1000 ms on and 300 ms off.
        mBuilder.setLights(0xFF00FF00, 1000, 300);
        // From Lollipop on, the material symbol is used as the small icon.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mBuilder.setSmallIcon(R.drawable.symbol_material);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
        } else if (MainActivity.instance==null||
                !ApplicationStateChecker.is_visible()){
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
        }

        Notification notf;
        // build() exists from Jelly Bean on; older versions use getNotification().
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notf = mBuilder.build();
        } else {
            notf = mBuilder.getNotification();
        }

        // The manager is fetched once and kept for removeNotification.
        if (mNotificationManager==null){
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The fixed ID 1 replaces any earlier notification instead of stacking a new one;
        // notificationId records it for removal.
        mNotificationManager.notify(1, notf);
        notificationId = 1;
		if (MainActivity.instance!=null){
			Toast.makeText(MainActivity.instance, title+"\n"+text, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Cancels only when a notification was posted since the last removal, then resets the ID to 0,
	 * so repeated calls do nothing.
	 */
	public synchronized static void removeNotification(){
		if (notificationId>0){
			mNotificationManager.cancel(notificationId);
			notificationId = 0;
		}
	}
}
