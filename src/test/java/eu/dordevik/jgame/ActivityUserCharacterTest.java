/*
 * Walks one user through the character screen: after start-up the cached look is dropped, the
 * screen is opened from menu item 1 and its first preview is remembered. Picking a locked gear
 * item only shows a toast naming the missing achievements, while picking an unlocked hair item
 * redraws the preview. A first save is made to fail by adding an unmet requirement on the server,
 * and a second save must store the whole look both on the server and in the md5 cache.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.ActivityGameRevisionInfoTest.text;
import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jsgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15: the character's look.
 */
public class ActivityUserCharacterTest extends TestHost {

	@Test
	public void choiceRedrawsThePreviewAndSaveStoresTheWholeLook() throws Exception {
		String me = TestHost.signIn("ida");
		MainActivity main = TestHost.startApp();
		// Waits until start-up has cached the current look under its md5, so the truncate below
		// removes real data.
		await(() -> Func.getAccount().getResourceMd5() != null
				&& MainActivity.dataSourceMd5Cache.getApiObject(Func.getAccount().getResourceMd5()).length() > 0);
		// With the cache empty, the entry checked at the end can only come from the save.
		MainActivity.dataSourceMd5Cache.truncate();
		assertTrue(shadowOf(main).clickMenuItem(1));
		ActivityUserCharacter character = TestHost.follow(ActivityUserCharacter.class);
		await(() -> character.findViewById(R.id.user_character_group_list).getVisibility() == View.VISIBLE);
		ImageView preview = character.findViewById(R.id.user_character_image);
		// await returns the first drawable set; it is kept to tell when the preview is redrawn.
		Drawable look = await(preview::getDrawable);

		character.findViewById(R.id.user_character_button_gear1).performClick();
		GridView grid = character.findViewById(R.id.user_character_group_items);
		assertEquals(3, grid.getAdapter().getCount());
		View crown = grid.getAdapter().getView(2, null, grid);
		// An alpha of 0.2 marks an item the user may not wear, and a click on it lists the
		// achievements it needs.
		assertEquals(0.2f, crown.getAlpha(), 0.001f);
		crown.performClick();
		assertEquals("Requires the achievements:\nFirst win\nTen games", ShadowToast.getTextOfLatestToast());

		character.findViewById(R.id.user_character_button_hair).performClick();
		ImageView black = (ImageView) grid.getAdapter().getView(1, null, grid);
		// Full alpha marks an item the user may choose.
		assertEquals(1f, black.getAlpha(), 0.001f);
		await(black::getDrawable);
		black.performClick();
		await(() -> preview.getDrawable() != look);

		// Adds an achievement the user lacks to resource 3, so the save is refused with a message;
		// the finally block removes it again because one server serves every test of the run.
		JSONObject required = server.resources.get("3").getJSONObject("achievements").put("99", "Unreached");
		try {
			character.findViewById(R.id.user_character_button_save).performClick();
			await(() -> !text(character, R.id.user_character_message).isEmpty()
					&& character.findViewById(R.id.user_character_group_list).getVisibility() == View.VISIBLE);
		} finally {
			required.remove("99");
		}
		character.findViewById(R.id.user_character_button_save).performClick();
		await(character::isFinishing);
		String md5 = server.users.get(me).getString("resource_md5");
		// The server keeps the look as the list of its resource ids, here 1, 3 and 6.
		assertEquals("[1, 3, 6]", server.looks.get(md5).toString());
		// Slot 2 of the cached look now holds resource 3, the item chosen above.
		assertEquals("3", MainActivity.dataSourceMd5Cache.getApiObject(md5).getApiObject("2").getString("resource_id"));
	}
}
