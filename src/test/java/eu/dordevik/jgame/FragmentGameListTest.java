/*
 * Checks that the releases list, shown as page 1 of MainActivity, fetches revisions page by page
 * and opens the revision info for a tapped item. limit is a static field, so it is lowered before
 * each test and set back to 20 afterwards, keeping other tests on the usual page size.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import eu.dordevik.jgame.api.ApiGameList;
import eu.dordevik.jgame.adapter.GameListItemAdapter;
import eu.dordevik.jsgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: the game lists.
 */
public class FragmentGameListTest extends TestHost {

	@Before
	public void fewerRevisionsAPage() {
		ApiGameList.limit = 2;
	}

	@After
	public void usualPageSize() {
		ApiGameList.limit = 20;
	}

	@Test
	public void releasesLoadPageByPageAndATapOpensTheInfo() throws Exception {
		TestHost.signIn("pia");
		MainActivity main = TestHost.startApp();
		main.showPage(1);
		GridView grid = main.findViewById(R.id.game_list_grid);
		// With two revisions a page, three items mean a second page was loaded.
		await(() -> grid.getAdapter().getCount() == 3);
		// Newest release first.
		String[] newest = { "Counter for three", "Counter", "Club counter" };
		for (int i = 0; i < newest.length; i++) {
			assertEquals(newest[i], ((GameListItemAdapter) grid.getAdapter()).getListItem(i).getString("name"));
		}

		// Position 1 is Counter, whose revision uid goes into the intent of the info screen.
		grid.performItemClick(null, 1, 0);
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityGameRevisionInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("a1b2c3d4", info.getStringExtra("game_revision_uid"));
	}
}
