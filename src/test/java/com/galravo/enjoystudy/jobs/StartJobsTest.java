/*
 * Launch tests. runSplash starts the splash screen and advances the main looper by eight seconds
 * of simulated time. It then returns the intent the splash screen started. The first test expects
 * a first run to request the base data and start picture, fill MyApplication.cities and open the
 * guide. The second taps through the guide to the city screen, then expects a later launch to open
 * the main tabs.
 */
package com.galravo.enjoystudy.jobs;

import android.content.Intent;
import android.os.Looper;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.GuiderActivity;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.mine.SelectCityActivityNew;
import com.galravo.enjoystudy.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, the first-run guide and the city check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private static Intent runSplash() {
		SplashActivity splash = TestSupport.start(SplashActivity.class, null);
		// idleFor moves the looper clock forward, so tasks posted with delays of up to eight
		// seconds run before the next intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		return TestSupport.nextStarted(splash);
	}

	@Test
	public void startLoadsBaseDataAndOpensTheGuideOnFirstRun() {
		// The mark taken before launch limits requestsSince to requests made during this start-up.
		int mark = TestSupport.mark();
		Intent next = runSplash();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/common/data/basedata"));
		assertTrue(sent, sent.contains("/v3/common/data/startpic"));
		assertFalse(MyApplication.cities.isEmpty());
		assertEquals(GuiderActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void guideLeadsToTheCityCheckAndShowsOnce() throws Exception {
		GuiderActivity guide = TestSupport.start(GuiderActivity.class, null);
		guide.onOkClicked(guide.findViewById(R.id.iv_guide2));
		assertEquals(SelectCityActivityNew.class.getName(), TestSupport.nextStarted(guide).getComponent().getClassName());

		// After TestSupport.checkCity(), the same splash run leads to MainFrameTabActivity instead
		// of GuiderActivity.
		TestSupport.checkCity();
		assertEquals(MainFrameTabActivity.class.getName(), runSplash().getComponent().getClassName());
	}
}
