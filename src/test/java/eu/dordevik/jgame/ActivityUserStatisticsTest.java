package eu.dordevik.jgame;

import static eu.dordevik.jgame.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		server.users.get(me).put("premium", true);
		ActivityUserStatistics statistics = open();
		await(statistics::isFinishing);
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(System.getProperty("jgame.server") + "/ref/statistic/" + me, view.getDataString());
	}

	private static ActivityUserStatistics open() throws Exception {
		assertTrue(shadowOf(TestHost.startApp()).clickMenuItem(2));
		return TestHost.follow(ActivityUserStatistics.class);
	}

	private static Intent next() throws Exception {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
