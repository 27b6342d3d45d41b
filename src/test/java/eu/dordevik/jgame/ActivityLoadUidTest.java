/*
 * Checks the load-by-uid screen opened from the main menu: a revision uid opens its details and a
 * session uid joins the session, both closing the screen, while unknown uids leave it open with
 * the server's message.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.ActivityGameRevisionInfoTest.text;
import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import eu.dordevik.jsgame.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: open a revision by its GUID, join a session by its SUID.
 */
public class ActivityLoadUidTest extends TestHost {
	private MainActivity main;

	@Test
	public void guidOpensTheRevisionAndSuidJoinsTheSession() throws Exception {
		String me = TestHost.signIn("wes");
		String session = TestHost.startSession(TestHost.player("xia"), "e5f6a7b8");
		ActivityLoadUid load = openFromMenu();
		// Both buttons stay disabled while their fields are empty.
		assertFalse(load.findViewById(R.id.gamePrivate_button_guid).isEnabled());
		assertFalse(load.findViewById(R.id.gamePrivate_button_suid).isEnabled());

		submit(load, R.id.gamePrivate_text_guid, "a1b2c3d4", R.id.gamePrivate_button_guid);
		await(load::isFinishing);
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("a1b2c3d4", info.getStringExtra("game_revision_uid"));

		ActivityLoadUid join = openFromMenu();
		// Moving to page 2 first lets the wait below see the join switch the main screen to the
		// overview.
		main.showPage(2);
		submit(join, R.id.gamePrivate_text_suid, session, R.id.gamePrivate_button_suid);
		await(join::isFinishing);
		// The joining player is second in the session's users, after the player who started it.
		assertEquals(me, server.sessions.get(session).getJSONArray("list_user").getString(1));
		await(() -> main.getActionBar().getSelectedNavigationIndex() == 0);
	}

	@Test
	public void unknownUidsShowTheServersMessage() throws Exception {
		TestHost.signIn("yul");
		ActivityLoadUid load = openFromMenu();
		submit(load, R.id.gamePrivate_text_guid, "nothing", R.id.gamePrivate_button_guid);
		await(() -> text(load, R.id.gamePrivate_message).equals("not found"));
		((TextView) load.findViewById(R.id.gamePrivate_message)).setText("");
		submit(load, R.id.gamePrivate_text_suid, "nothing", R.id.gamePrivate_button_suid);
		await(() -> text(load, R.id.gamePrivate_message).equals("not found"));
		assertFalse(load.isFinishing());
	}

	private ActivityLoadUid openFromMenu() throws Exception {
		// One app per test: JUnit makes a new test object for each test method, so main starts
		// null each time.
		if (main == null) {
			main = TestHost.startApp();
		}
		// Menu item 0 is the first entry of MainActivity's menu, which opens ActivityLoadUid.
		assertTrue(shadowOf(main).clickMenuItem(0));
		return TestHost.follow(ActivityLoadUid.class);
	}

	private static void submit(ActivityLoadUid load, int field, String uid, int button) {
		((EditText) load.findViewById(field)).setText(uid);
		// Typing a uid enables its button.
		assertTrue(load.findViewById(button).isEnabled());
		load.findViewById(button).performClick();
	}
}
