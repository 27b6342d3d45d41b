package eu.dordevik.jgame.tools;

import android.os.AsyncTask;

/**
 * Verwaltet AsyncTask-, Runnable-Objekte nach Prioritäten und startet diese nach Möglichkeit
 *
 */
public class ThreadPool {
	/**
	 * A lower number means a higher priority. The pools keep their queues in a SparseArray with
	 * ascending keys, so key 0 is served first.
	 */
	public static int PRIO_HIGH = 0;
	public static int PRIO_MEDIUM = 1;
	public static int PRIO_LOW = 2;

	/**
	 * Füge Runnable mit niedriger Priorität hinzu für die UI
	 * Die Runnables werden nacheinander an den UI-Thread übergeben
	 */
	public static void addUi(Runnable r){
		// Callers without a priority are queued behind everything with priority 0 or 1.
		addUi(r, PRIO_LOW);
	}

	/**
	 * Füge Runnable mit gewünschter Priorität hinzu für die UI
	 * Die Runnables werden nacheinander an den UI-Thread übergeben
	 */
	public static void addUi(Runnable r, int priority){
		// start() does nothing while an item is running. The queued Runnable is picked up when the
		// current item finishes.
		ThreadPoolUi.instance().add(r,priority).start();
	}

	/**
	 * Füge AsyncTask mit niedriger Priorität hinzu für Netzwerk
	 * Zeitgleich wird nur ein Task mit Netzwerkzugriff ausgeführt
	 */
	public static void addNetwork(AsyncTask<Void, Void, Void>asyncTask){
		addNetwork(asyncTask, PRIO_LOW);
	}

	/**
	 * Füge AsyncTask mit gewünschter Priorität hinzu für Netzwerk
	 * Zeitgleich wird nur ein Task mit Netzwerkzugriff ausgeführt
	 */
	public static void addNetwork(AsyncTask<Void, Void, Void>asyncTask, int priority){
		// The network pool and the task pool are separate. One network task and one general task
		// can therefore run at the same time.
		ThreadPoolNetwork.instance().add(asyncTask, priority).start();
	}

	/**
	 * Füge AsyncTask mit niedriger Priorität hinzu
	 * Zeitgleich wird nur ein Task ausgeführt
	 */
	public static void addTask(AsyncTask<Void, Void, Void>asyncTask){
		addTask(asyncTask, PRIO_LOW);
	}

	/**
	 * Füge AsyncTask mit gewünschter Priorität hinzu
	 * Zeitgleich wird nur ein Task ausgeführt
	 */
	public static void addTask(AsyncTask<Void, Void, Void>asyncTask, int priority){
		ThreadPoolTask.instance().add(asyncTask, priority).start();
	}
}
