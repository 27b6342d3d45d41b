/*
 * Checks the revision details screen against the test server: its fields for a public revision,
 * and that OK creates a session for the signed-in player and returns the main screen to the
 * overview. A second case checks that a private revision refuses OK until its key is entered. Each
 * test signs in, starts the app and opens the details screen directly with a revision uid.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 7: a revision's details, and a new game started from them.
 */
public class ActivityGameRevisionInfoTest extends TestHost {
	private String me;
	private MainActivity main;

	@Test
	public void showsTheRevisionAndOkStartsASessionOnPageZero() throws Exception {
		ActivityGameRevisionInfo info = open("uma", "a1b2c3d4");
		assertEquals("Count to ten together, one step each turn.", text(info, R.id.gameRevisionInfo_description));
		assertEquals("2", text(info, R.id.gameRevisionInfo_player_text));
		assertEquals("10", text(info, R.id.gameRevisionInfo_points_text));
		assertEquals("5", text(info, R.id.gameRevisionInfo_gold_text));
		assertEquals("2015-03-01 #3", text(info, R.id.gameRevisionInfo_clock_text));
		assertEquals("a1b2c3d4", text(info, R.id.gameRevisionInfo_guid_text));
		// A public revision hides the key field.
		assertEquals(View.GONE, info.findViewById(R.id.gameRevisionInfo_key).getVisibility());

		info.findViewById(R.id.gameRevisionInfo_button_ok).performClick();
		await(info::isFinishing);
		// open left the main screen on page 1, so reaching index 0 shows that starting the game
		// moved it to the overview.
		await(() -> main.getActionBar().getSelectedNavigationIndex() == 0);
		assertEquals(1, sessionsOf(me));
	}

	@Test
	public void aPrivateRevisionStartsOnlyWithItsKey() throws Exception {
		ActivityGameRevisionInfo info = open("vic", "c9d0e1f2");
		assertEquals(View.VISIBLE, info.findViewById(R.id.gameRevisionInfo_key).getVisibility());
		info.findViewById(R.id.gameRevisionInfo_button_ok).performClick();
		// Without the key the server's message is shown and no session is made.
		await(() -> text(info, R.id.gameRevisionInfo_message).equals("invalid password"));
		assertEquals(0, sessionsOf(me));

		((EditText) info.findViewById(R.id.gameRevisionInfo_key)).setText("club");
		info.findViewById(R.id.gameRevisionInfo_button_ok).performClick();
		await(info::isFinishing);
		assertEquals(1, sessionsOf(me));
	}

	private ActivityGameRevisionInfo open(String name, String revision) throws Exception {
		me = TestHost.signIn(name);
		main = TestHost.startApp();
		main.showPage(1);
		ActivityGameRevisionInfo info = Robolectric.buildActivity(ActivityGameRevisionInfo.class,
				new Intent(main, ActivityGameRevisionInfo.class).putExtra("game_revision_uid", revision)).setup().get();
		// Waits until the details are loaded: the box is visible and the title is filled.
		await(() -> info.findViewById(R.id.gameRevisionInfo_Box).getVisibility() == View.VISIBLE
				&& !text(info, R.id.gameRevisionInfo_title).isEmpty());
		return info;
	}

	private int sessionsOf(String userId) throws Exception {
		int count = 0;
		for (JSONObject session : server.sessions.values()) {
			// Counts the sessions whose first listed user is the given id, that is, the sessions
			// that user started.
			count += session.getJSONArray("list_user").getString(0).equals(userId) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Shared with the other tests through a static import.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
