/*
 * Opens the statistics screen from menu item 2 and follows where it sends the user: to the payment
 * screen without premium, to the statistics web page with it. The third case stalls the network
 * pool with a blocking task so the screen's request cannot finish before back is pressed, then
 * checks that nothing is started once the pool has moved on. next() waits for the next activity
 * the application starts.
 */
package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import eu.dordevik.jgame.tools.ThreadPool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job 17: statistics open for premium users; the others are sent to the payment screen.
 */
public class ActivityUserStatisticsTest extends TestHost {

	@Test
	public void withoutPremiumThePaymentScreenOpens() throws Exception {
		TestHost.signIn("ola");
		ActivityUserStatistics statistics = open();
		await(statistics::isFinishing);
		assertEquals(ActivityPaymentInfo.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void withPremiumTheStatisticsUrlOpens() throws Exception {
		String me = TestHost.signIn("pat");
		// Premium is a flag on the user record on the server.
		server.users.get(me).put("premium", true);
		ActivityUserStatistics statistics = open();
		await(statistics::isFinishing);
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page address is the server from the jgame.server property, then /ref/statistic/,
		// then the user id.
		assertEquals(System.getProperty("jgame.server") + "/ref/statistic/" + me, view.getDataString());
	}

	@Test
	public void backBeforeTheAnswerCancelsTheRequest() throws Exception {
		TestHost.signIn("quin");
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks a network thread at high priority until released, so the statistics request stays
		// unanswered while the screen is still open.
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}, ThreadPool.PRIO_HIGH);
		ActivityUserStatistics statistics = open();
		statistics.onBackPressed();
		hold.countDown();
		AtomicBoolean after = new AtomicBoolean();
		// Added after back was pressed; its flag shows the pool has taken on later work.
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				after.set(true);
				return null;
			}
		});
		await(after::get);
		// Runs anything still posted to the main looper before the check.
		TestHost.idle();
		// No activity was started, so an answer arriving after back is dropped.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static ActivityUserStatistics open() throws Exception {
		assertTrue(shadowOf(TestHost.startApp()).clickMenuItem(2));
		return TestHost.follow(ActivityUserStatistics.class);
	}

	private static Intent next() throws Exception {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
