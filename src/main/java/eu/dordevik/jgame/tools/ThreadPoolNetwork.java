package eu.dordevik.jgame.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Verwaltet AsyncTask- Objekten nach Prioritäten und startet diese nach Möglichkeit
 *
 */
class ThreadPoolNetwork extends ThreadPoolBase {

	/**
	 * One FIFO list per priority. Ascending keys mean the lowest number is served first.
	 */
	private SparseArray<List<AsyncTask<Void, Void, Void>>> pool = new SparseArray<>();
	public static ThreadPoolNetwork instance = null;

	private ThreadPoolNetwork(){}
	
	/**
	 * Erweitert den Pool
	 */
	public synchronized ThreadPoolNetwork add(AsyncTask<Void,Void,Void> r, int prio){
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
			// The first non-empty list wins. The return below keeps at most one task in flight.
			for (int i=0,z=pool.size();i<z;i++){
				final int key = pool.keyAt(i);
				if (pool.get(key).size()>0){
					running = true;
					final AsyncTask<Void,Void,Void> task = pool.get(key).get(0);
					final ThreadPoolNetwork network = this;
					// Waiting runs on a separate thread, because task.get() blocks. Waiting inside
					// this synchronized method would lock out add().
					Thread t = new Thread(){
						@Override
						public void run() {
							if (activityRunning()&&
								task!=null&&!task.isCancelled()){
								// starte wenn asynctask vorhanden
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

								// warte bis Thread beendet
								try {
									// On interruption, cancellation or failure the task is still
									// dequeued, so the queue keeps moving.
									task.get();
								} catch (InterruptedException | ExecutionException | CancellationException e) {
									e.printStackTrace();
								}
							}
							
							// nächster bitte
							synchronized (network) { pool.get(key).remove(0); }
							// Reached also when the task was skipped because the activity ended
							// or it was cancelled. The head item is then dropped without running.
							running = false;
							// Chains to the next item. Being synchronized, this waits for any
							// add() in progress.
							network.start();
						}
					};
					t.start();				
					return;
				}
			}
		}
	}
	
	/**
	 * Lazily created and not synchronized. The first call should come from a single thread.
	 */
	public static ThreadPoolNetwork instance(){
		if (instance==null){
			instance = new ThreadPoolNetwork();
		}
		return instance;
	}
}
