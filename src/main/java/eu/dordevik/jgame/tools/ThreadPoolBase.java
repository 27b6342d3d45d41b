package eu.dordevik.jgame.tools;

import eu.dordevik.jgame.MainActivity;

/**
 * Verwaltet AsyncTask und Runnable Objekte nach Prioritäten und startet diese nach Möglichkeit
 *
 */
abstract class ThreadPoolBase implements ThreadPoolInterface {
	/**
	 * True from dispatching an item until its worker thread is done. While true, start()
	 * dispatches nothing.
	 */
	protected boolean running = false;

	/**
	 * Prüfe ob Activity vorhanden und laufen soll
	 */
	protected static boolean activityRunning(){
		// While the activity is missing or finishing, nothing new is dispatched. Queued items stay
		// in the pool.
		return MainActivity.instance!=null && !MainActivity.instance.isFinishing();
	}
}
