/*
 * Checks how the app handles incoming push broadcasts. In the first test a second user invites the
 * signed-in user to a session directly on the test server. A RECEIVE broadcast of type
 * session_invite then goes out, and the test waits for the overview list to show that session and
 * for notification 1 to carry the invitation title and message. The second test sends a news
 * message and a deleted_messages message, idles the main looper and expects no notification at
 * all.
 */
package eu.dordevik.jgame.tools;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import eu.dordevik.jgame.FragmentGameOverview;
import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.TestHost;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: a push message refreshes the overview and posts a notification.
 */
public class GoogleReceiverTest extends TestHost {

	@Test
	public void sessionInviteRefreshesOverviewAndNotifies() throws Exception {
		String userId = TestHost.signIn("dan");
		MainActivity main = TestHost.startApp();
		ListView sessions = main.findViewById(R.id.overview_list);
		// Waiting until the overview is no longer outdated makes sure its first load is done, so
		// the later count of 1 comes from the refresh that the push triggers.
		await(() -> !FragmentGameOverview.instance.isOutdated());

		String host = server.plain("user/register", new JSONObject().put("name", "eve").put("password", "pw")).getString("user_id");
		// If the server knows no revision with this uid, the reply has no game_session_uid and
		// getString throws.
		String session = server.call(host, "game_revision/start", new JSONObject().put("game_revision_uid", "a1b2c3d4")).getString("game_session_uid");
		server.call(host, "game_session/invite", new JSONObject().put("game_session_uid", session).put("user_id", userId));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("eu.dordevik.jsgame").putExtra("type", "session_invite").putExtra("message", "eve invites you"));

		await(() -> sessions.getAdapter().getCount() == 1);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// await hands back the polled value, here the notification posted under id 1.
		Notification notification = await(() -> shadowOf(manager).getNotification(1));
		assertEquals("jsgame - Invitation", shadowOf(notification).getContentTitle().toString());
		assertEquals("eve invites you", shadowOf(notification).getContentText().toString());
	}

	@Test
	public void otherMessageTypesPostNoNotification() throws Exception {
		TestHost.signIn("fay");
		MainActivity main = TestHost.startApp();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("eu.dordevik.jsgame").putExtra("type", "news").putExtra("message", "hello"));
		// A deleted_messages message_type marks a service notice rather than a payload, so it must
		// not notify even though it carries a session_step type.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("eu.dordevik.jsgame").putExtra("message_type", "deleted_messages").putExtra("type", "session_step"));
		// Broadcasts are delivered on the main looper, so it is idled first; otherwise the empty
		// check would run before the receiver had seen either message.
		TestHost.idle();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
