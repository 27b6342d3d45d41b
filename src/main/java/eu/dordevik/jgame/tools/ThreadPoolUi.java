package eu.dordevik.jgame.tools;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import eu.dordevik.jgame.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Verwaltet Runnable- Objekte nach Prioritäten und startet diese nach Möglichkeit
 *
 */
class ThreadPoolUi extends ThreadPoolBase {
	/**
	 * One FIFO list per priority. Ascending keys mean the lowest number is served first.
	 */
	private SparseArray<List<Runnable>> pool = new SparseArray<List<Runnable>>();
	public static ThreadPoolUi instance = null;

	private ThreadPoolUi(){}
	
	/**
	 * Erweitert den Pool
	 */
	public synchronized ThreadPoolUi add(Runnable r, int prio){
		if (pool.get(prio)==null){
			pool.put(prio, new ArrayList<Runnable>());
		}
		pool.get(prio).add(r);
		return this;
	}
	
	/**
	 * Startet den nächsten Runnable im Pool,
	 * der mit der höchsten Priorität
	 * Wichtig ist das diese Methode über die
	 * Synchronized Liste ausgeführt wird.
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized void start(){
		// ist kein Runnable am laufen aber einer vorhanden?
		if (!running&&activityRunning()){
			for (int i=0,z=pool.size();i<z;i++){
				final int key = pool.keyAt(i);
				// Only one Runnable is handed over per start() call. The next is handed over by
				// the worker thread.
				if (pool.get(key).size()>0){
					running = true;
					final Runnable r = pool.get(key).get(0);
					final ThreadPoolUi ui = this;
					Thread t = new Thread(){
						@Override
						public void run() {
							if (activityRunning()&&r!=null){
								// Only posts to the UI thread, so running is cleared before r has
								// run. The order is still kept because the main looper runs posts
								// in sequence.
								MainActivity.instance.runOnUiThread(r);
							}
							
							// nächster bitte
							synchronized (ui) { pool.get(key).remove(0); }
							running = false;
							// Hands over the next Runnable right after posting, without waiting
							// for the UI.
							ui.start();
						}
					};
					t.start();				
					return;
				}
			}
		}
	}
	
	/**
	 * Lazily created and not synchronized.
	 */
	public static ThreadPoolUi instance(){
		if (instance==null){
			instance = new ThreadPoolUi();
		}
		return instance;
	}
}
