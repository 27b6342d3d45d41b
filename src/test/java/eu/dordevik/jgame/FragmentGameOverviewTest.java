/*
 * Builds sessions on the server through TestHost before the app starts, then reads the overview
 * list through its adapter. open() starts the app and waits for the expected row count, row()
 * builds a fresh row view for a position, and assertRow() checks a row's status, background colour
 * and which of the six row buttons are visible. The other cases press the row buttons and follow
 * the screens or server changes they cause, waiting until the list has refreshed.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static eu.dordevik.jgame.TestHost.player;
import static eu.dordevik.jgame.TestHost.sessionCall;
import static eu.dordevik.jgame.TestHost.startSession;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.dordevik.jgame.object.GameSession;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5 and 9 to 12: the overview and the buttons of its rows.
 */
public class FragmentGameOverviewTest extends TestHost {
	/**
	 * Every row button; assertRow expects each of them hidden unless it is listed as visible.
	 */
	private static final int[] BUTTONS = { R.id.gameOverviewList_button_add, R.id.gameOverviewList_button_share,
			R.id.gameOverviewList_button_play, R.id.gameOverviewList_button_invite_accept,
			R.id.gameOverviewList_button_invite_deny, R.id.gameOverviewList_button_info };

	private MainActivity main;
	private ListView list;

	@Test
	public void showsUserAndSessionsInOrderWithTheirButtonsAndColours() throws Exception {
		String me = TestHost.signIn("gus");
		String hal = player("hal");
		String ivy = player("ivy");
		// Session that ends as failed: ivy joins and the server gets a failed response with a
		// message.
		String failed = startSession(me, "a1b2c3d4");
		sessionCall(ivy, "join", failed, null);
		server.call(me, "game_session/response", new JSONObject().put("game_session_uid", failed)
				.put("response", "{\"status\":\"failed\",\"message\":\"gave up\"}"));
		// Session that hal started and this user joined; hal is the current player.
		String othersTurn = startSession(hal, "a1b2c3d4");
		sessionCall(me, "join", othersTurn, null);
		// Own session nobody has joined, so it stays pending.
		startSession(me, "e5f6a7b8");
		// Session this user started and hal joined; it is this user's turn.
		String myTurn = startSession(me, "a1b2c3d4");
		sessionCall(hal, "join", myTurn, null);
		// An invite from hal to a session hal started.
		sessionCall(hal, "invite", startSession(hal, "a1b2c3d4"), me);

		open(5);
		// Rows come in this order: invite, own turn, pending, other's turn, failed; only the
		// other's turn has no background colour.
		assertRow(0, "invite", R.color.lightblue, R.id.gameOverviewList_button_invite_accept, R.id.gameOverviewList_button_invite_deny);
		assertRow(1, "in_process", R.color.lightgreen, R.id.gameOverviewList_button_play);
		assertRow(2, "pending", R.color.lightyellow, R.id.gameOverviewList_button_add, R.id.gameOverviewList_button_share);
		assertRow(3, "in_process", 0);
		assertRow(4, "failed", R.color.lightred, R.id.gameOverviewList_button_info);
		assertEquals("hal", ((TextView) row(3).findViewById(R.id.gameOverviewList_player_current)).getText().toString());

		TextView name = main.findViewById(R.id.overview_user_name);
		assertEquals("gus", name.getText().toString());
		assertEquals("100 gold", ((TextView) main.findViewById(R.id.overview_user_gold)).getText().toString());
		// The name gets a drawable on its left side later, so this waits for it instead of
		// asserting at once.
		await(() -> name.getCompoundDrawables()[0] != null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addInvitesThePickedUserAndShareSendsTheJoinLink() throws Exception {
		String me = TestHost.signIn("jan");
		player("kim");
		String session = startSession(me, "a1b2c3d4");
		open(1);

		// The share intent carries the game name as subject and a join link made of the server,
		// /ref/suid/ and the session uid.
		row(0).findViewById(R.id.gameOverviewList_button_share).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Counter", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(System.getProperty("jgame.server") + "/ref/suid/" + session, share.getStringExtra(Intent.EXTRA_TEXT));

		// Add opens the user list; choosing kim invites kim and closes that screen.
		row(0).findViewById(R.id.gameOverviewList_button_add).performClick();
		ActivityUserList users = TestHost.follow(ActivityUserList.class);
		ListView names = users.findViewById(R.id.user_list_list);
		// The position is looked up by name rather than assumed.
		int kim = ((ArrayAdapter<String>) names.getAdapter()).getPosition("kim");
		names.performItemClick(null, kim, 0);
		await(users::isFinishing);
		assertEquals(1, server.sessions.get(session).getJSONArray("list_invite").length());
		// After the refresh the session has an invite and its row hides the add button.
		await(() -> adapterCount() == 1 && row(0).findViewById(R.id.gameOverviewList_button_add).getVisibility() != View.VISIBLE);
	}

	@Test
	public void acceptJoinsDenyDisinvitesAndInfoShowsTheMessage() throws Exception {
		String me = TestHost.signIn("lea");
		String max = player("max");
		String accepted = startSession(max, "a1b2c3d4");
		sessionCall(max, "invite", accepted, me);
		String denied = startSession(max, "e5f6a7b8");
		sessionCall(max, "invite", denied, me);
		open(2);

		// Row 1 is the invite to the e5f6a7b8 session; deny empties its invite list and the row
		// leaves the overview.
		row(1).findViewById(R.id.gameOverviewList_button_invite_deny).performClick();
		await(() -> server.sessions.get(denied).getJSONArray("list_invite").length() == 0);
		await(() -> adapterCount() == 1);

		// Accept goes through ActivityLoadUid, which finishes once the join is done and the
		// session is in process.
		row(0).findViewById(R.id.gameOverviewList_button_invite_accept).performClick();
		ActivityLoadUid load = TestHost.follow(ActivityLoadUid.class);
		await(load::isFinishing);
		assertEquals("in_process", server.sessions.get(accepted).getString("status"));

		// A response from max with only a message; after a refresh the row offers its info button.
		server.call(max, "game_session/response", new JSONObject().put("game_session_uid", accepted)
				.put("response", "{\"message\":\"your move\"}"));
		FragmentGameOverview.instance.triggerRefresh();
		await(() -> row(0).findViewById(R.id.gameOverviewList_button_info).getVisibility() == View.VISIBLE);
		row(0).findViewById(R.id.gameOverviewList_button_info).performClick();
		ActivityDialog dialog = TestHost.follow(ActivityDialog.class);
		assertEquals("your move", ((TextView) dialog.findViewById(R.id.activity_dialog_message)).getText().toString());
		// The dialog shows the message with no title.
		assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_title).getVisibility());
	}

	@Test
	public void denyOfAWithdrawnInviteShowsTheServersMessage() throws Exception {
		String me = TestHost.signIn("ned");
		String oda = player("oda");
		String session = startSession(oda, "a1b2c3d4");
		sessionCall(oda, "invite", session, me);
		open(1);
		// Withdrawn on the server after the list was loaded, so the row still offers deny.
		sessionCall(me, "disinvite", session, null);

		View deny = row(0).findViewById(R.id.gameOverviewList_button_invite_deny);
		deny.performClick();
		// Deny then fails: the server's message is shown as a toast and the refresh drops the row.
		await(() -> "not found".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> adapterCount() == 0);
	}

	private void open(int sessions) throws Exception {
		main = TestHost.startApp();
		list = main.findViewById(R.id.overview_list);
		await(() -> adapterCount() == sessions);
	}

	private int adapterCount() {
		// -1 while no adapter is set, so waiting for 0 rows cannot succeed before the list is
		// loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private View row(int position) {
		// Builds a new view on each call, so a row must be fetched again after the list changes.
		return list.getAdapter().getView(position, null, list);
	}

	private void assertRow(int position, String status, int colour, int... visible) {
		View row = row(position);
		assertEquals(status, ((GameSession) list.getAdapter().getItem(position)).getString("status"));
		// A colour of 0 means the row must have no background at all.
		if (colour == 0) {
			assertEquals(null, row.getBackground());
		} else {
			assertEquals(main.getResources().getColor(colour), ((ColorDrawable) row.getBackground()).getColor());
		}
		for (int button : BUTTONS) {
			boolean shown = false;
			for (int id : visible) {
				// A button counts as shown when its id is among the visible ones.
				shown |= id == button;
			}
			assertEquals(shown, row.findViewById(button).getVisibility() == View.VISIBLE);
		}
	}
}
