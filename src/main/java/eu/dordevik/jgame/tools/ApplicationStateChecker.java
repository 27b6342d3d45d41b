package eu.dordevik.jgame.tools;

/**
 * Whether the app is in the foreground, kept by MainActivity's resume and pause.
 */
public class ApplicationStateChecker {
	private static boolean visible = false;

	public static boolean is_visible() {
		return visible;
	}

	public static void activityResumed() {
		visible = true;
	}

	public static void activityPaused() {
		visible = false;
	}
}
