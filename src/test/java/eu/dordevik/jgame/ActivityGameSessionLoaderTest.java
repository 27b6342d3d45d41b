/*
 * Follows a session from the overview's play button through the loader to the game page and its
 * Api_v1 calls, checking the server state after each call. The loader writes the game's index page
 * to a file with GameActivity's head and API snippets in place of its placeholders, and
 * GameActivity then loads that file. The second test breaks the session state, the revision key
 * and the revision's file set in turn, checks that the loader stops with the matching error, and
 * restores the revision afterwards.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.ActivityGameRevisionInfoTest.text;
import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import eu.dordevik.jsgame.R;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs 13 and 14: the loader prepares a session's game, GameActivity shows it and the page
 * reaches the session through Api_v1. No JavaScript runs here: the test calls the bridge as the
 * page's cordova.exec does.
 */
public class ActivityGameSessionLoaderTest extends TestHost {
	private String me;
	private String session;
	private MainActivity main;

	@Test
	public void playLoadsTheGameAndThePageTakesItsTurnThroughApiV1() throws Exception {
		open("zoe", "ada");
		ListView list = main.findViewById(R.id.overview_list);
		// The overview holds one session, so row 0 is it; getView with no view to reuse builds a
		// fresh row to click.
		list.getAdapter().getView(0, null, list).findViewById(R.id.gameOverviewList_button_play).performClick();
		ActivityGameSessionLoader loader = TestHost.follow(ActivityGameSessionLoader.class);
		await(() -> text(loader, R.id.game_session_loader_log).contains("starting activity... ok"));
		assertFalse(text(loader, R.id.game_session_loader_log).contains("error"));

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(session, intent.getStringExtra("game_session_uid"));
		File index = new File(intent.getStringExtra("index_file"));
		// index_dir is the directory holding the written index file.
		assertEquals(index.getParent(), intent.getStringExtra("index_dir"));
		String html = new String(Files.readAllBytes(index.toPath()));
		assertTrue(html.contains(GameActivity.getHtmlApi()) && html.contains(GameActivity.getHtmlHead()));
		// No placeholder marker is left in the written page.
		assertFalse(html.contains("<!--##"));

		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file://" + index, shadowOf(page).getLastLoadedUrl());
		// Cordova registers this bridge as _cordovaNative; calling exec on it does what the page's
		// cordova.exec would.
		CordovaActivity.Bridge bridge = (CordovaActivity.Bridge) shadowOf(page).getJavascriptInterface("_cordovaNative");

		// The arguments are service, action, callback id and the JSON argument array; the answer
		// comes back as a callbackFromNative script carrying the same id.
		bridge.exec("Api_v1", "request", "Api_v11", "[]");
		await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
		// request returns the session's current state with success true.
		assertEquals("cordova.callbackFromNative(\"Api_v11\",true,\"{\\\"count\\\":0}\");", shadowOf(page).getLastEvaluatedJavascript());

		// Marked outdated first, so the wait below shows that the response made the overview fetch
		// its sessions again.
		FragmentGameOverview.instance.setOutdated();
		bridge.exec("Api_v1", "response", "Api_v12", "[\"{\\\"count\\\":1}\"]");
		await(() -> shadowOf(page).getLastEvaluatedJavascript().equals("cordova.callbackFromNative(\"Api_v12\",true,null);"));
		// The response stores the page's data as the session state and moves the turn to 1.
		assertEquals("{\"count\":1}", server.sessions.get(session).getString("state"));
		assertEquals(1, server.sessions.get(session).getInt("turn"));
		await(() -> !FragmentGameOverview.instance.isOutdated());

		bridge.exec("Api_v1", "finish", "Api_v13", "[]");
		// finish closes both the game and the loader.
		await(() -> game.isFinishing() && loader.isFinishing());

		// With no loader instance, the test expects the response call to report failure (false) to
		// the page.
		ActivityGameSessionLoader.instance = null;
		bridge.exec("Api_v1", "response", "Api_v14", "[\"{}\"]");
		await(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"Api_v14\",false,"));
	}

	@Test
	public void aBrokenRequestStopsWithItsError() throws Exception {
		open("bo", "cy");
		// The shared revision is changed below and put back in finally, so later tests see it
		// whole.
		JSONObject revision = server.revisions.get("a1b2c3d4");
		String key = revision.getString("key");
		JSONObject files = revision.getJSONObject("files");
		try {
			// The state, the key and the files are broken one at a time, each restored before the
			// next, and each gives its own error.
			server.sessions.get(session).put("state", "not json");
			assertLoaderError("malformed request data: not json");
			server.sessions.get(session).put("state", "{}");
			revision.put("key", "");
			assertLoaderError("require file decrypt key");
			revision.put("key", key).put("files", new JSONObject());
			assertLoaderError("require files");
		} finally {
			revision.put("key", key).put("files", files);
		}
	}

	private void open(String name, String other) throws Exception {
		me = TestHost.signIn(name);
		session = TestHost.startSession(me, "a1b2c3d4");
		TestHost.sessionCall(TestHost.player(other), "join", session, null);
		main = TestHost.startApp();
		ListView list = main.findViewById(R.id.overview_list);
		// Waits until the overview lists exactly the one session.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	private void assertLoaderError(String error) throws Exception {
		ActivityGameSessionLoader loader = Robolectric.buildActivity(ActivityGameSessionLoader.class,
				new Intent(main, ActivityGameSessionLoader.class).putExtra("game_session_uid", session)).setup().get();
		await(() -> text(loader, R.id.game_session_loader_error).equals(error));
		// For each of these causes the log ends at the game state step with error.
		await(() -> text(loader, R.id.game_session_loader_log).endsWith("checking game state...  error\n"));
	}
}
