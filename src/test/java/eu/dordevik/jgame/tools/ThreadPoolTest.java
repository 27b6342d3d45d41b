/*
 * Shows that ThreadPool's network pool and general pool run apart from each other. The general
 * task blocks for up to five seconds on a latch that only the network task releases. bothRan
 * therefore becomes true only if the network task ran while the general task still held its
 * thread.
 */
package eu.dordevik.jgame.tools;

import static eu.dordevik.jgame.TestHost.await;

import android.os.AsyncTask;

import eu.dordevik.jgame.TestHost;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The network pool and the task pool each run one task at a time, side by side.
 */
public class ThreadPoolTest extends TestHost {

	@Test
	public void aNetworkTaskRunsWhileAGeneralTaskWaits() throws Exception {
		TestHost.startApp();
		CountDownLatch networkRan = new CountDownLatch(1);
		AtomicBoolean bothRan = new AtomicBoolean();
		ThreadPool.addTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					// If both tasks shared one thread, the timeout would end the wait with false,
					// and the final await would never see true.
					bothRan.set(networkRan.await(5, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
				}
				return null;
			}
		});
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				networkRan.countDown();
				return null;
			}
		});
		await(bothRan::get);
	}
}
