/*
 * Launches MainActivity under Robolectric with the in-memory game server and a prepared device,
 * then polls the main looper for up to ten seconds until the app starts another activity. If it
 * starts one, that activity is built from the captured intent and becomes the screen; otherwise
 * MainActivity stays the screen. The visible texts of the screen's view tree are printed. The
 * decor view is then drawn into a bitmap, saved as a PNG under target/start named after the
 * activity class, and the server is stopped.
 */
package eu.dordevik.jgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dordevik.jgame.host.Device;
import eu.dordevik.jgame.host.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app on the host (Robolectric) against the game-server stand-in,
 * follows MainActivity to the screen it opens, prints that screen's texts and writes a screenshot.
 * It is no test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started first because start() sets the jgame.server property, which the client reads
		// when MainActivity makes its first call.
		GameServer server = GameServer.start();
		Device.prepare(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

		long deadline = System.currentTimeMillis() + 10000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < deadline) {
			// Idling runs the work posted to the main thread, which is what lets startup go on to
			// start the next activity; the short sleep gives background threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next != null) {
			// The class is loaded by name from the intent's component, and the intent itself is
			// passed so the new activity sees its extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());

		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named by the simple class name, so each run overwrites the previous
		// screenshot of the same screen.
		File file = new File("target/start/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
		server.stop();
	}

	private static void printTexts(View view) {
		// Invisible and gone views return here, so none of their children are printed either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint instead, so input fields still appear in the listing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
