package eu.dordevik.jgame.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Verwaltet AsyncTask- Objekte nach Prioritäten und startet diese nach Möglichkeit
 *
 */
class ThreadPoolTask extends ThreadPoolBase {

	/**
	 * One FIFO list per priority. Ascending keys mean the lowest number is served first.
	 */
	private SparseArray<List<AsyncTask<Void, Void, Void>>> pool = new SparseArray<>();
	public static ThreadPoolTask instance = null;

	private ThreadPoolTask(){}
	
	/**
	 * Erweitert den Pool
	 */
	public synchronized ThreadPoolTask add(AsyncTask<Void,Void,Void> r, int prio){
		if (pool.get(prio)==null){
			pool.put(prio, new ArrayList<AsyncTask<Void,Void,Void>>());
		}
		pool.get(prio).add(r);
		return this;
	}
	
	/**
	 * Startet den nächsten AsyncTask im Pool,
	 * der mit der höchsten Priorität
	 * Wichtig ist das diese Methode über die
	 * Synchronized Liste ausgeführt wird.
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized void start(){
		// ist kein AsyncTask am laufen aber einer vorhanden?
		if (!running&&activityRunning()){
			// The first non-empty list wins. Returning after one keeps a single task in flight.
			for (int i=0,z=pool.size();i<z;i++){
				final int key = pool.keyAt(i);
				if (pool.get(key).size()>0){
					running = true;
					final AsyncTask<Void,Void,Void> task = pool.get(key).get(0);
					final ThreadPoolTask taskPool = this;
					// get() below blocks, so waiting happens off the caller's thread and outside
					// the lock.
					Thread t = new Thread(){
						@Override
						public void run() {
							if (activityRunning()&&
								task!=null){
								// starte wenn asynctask vorhanden
								task.execute();
								// warte bis Thread beendet
								try {
									// Blocks until the AsyncTask has finished. Exceptions are
									// logged, and the task is dequeued anyway.
									task.get();
								} catch (InterruptedException | ExecutionException e) {
									e.printStackTrace();
								}
							}
							
							// nächster bitte
							synchronized (taskPool) { pool.get(key).remove(0); }
							// Reset only after completion, also when the task was skipped because
							// the activity ended.
							running = false;
							// Runs the next queued task, if any, from this worker thread.
							taskPool.start();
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
	public static ThreadPoolTask instance(){
		if (instance==null){
			instance = new ThreadPoolTask();
		}
		return instance;
	}
}
