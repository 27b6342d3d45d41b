package eu.dordevik.jgame;

import eu.dordevik.jgame.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestHost.tearDown();
	}

	@Test
	public void startWithoutAccountOpensLogin() throws Exception {
		TestHost.startApp();
		TestHost.follow(LoginActivity.class);
	}
}
