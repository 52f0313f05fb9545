/*
 * Checks how the main shell routes shared drift links. A link reaching the shell on launch or
 * through onNewIntent opens the screen its typeCode selects. Codes 0, 2 and 1 start the ranking,
 * shake and book-detail screens. Code 3 switches the pager and broadcasts ACTION_DRIFT. One
 * ActivityController keeps a single shell alive, so later links arrive as new intents, not as new
 * launches.
 */
package com.welmerex.kcool.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.welmerex.ebookdrift.DriftEBookDetails;
import com.welmerex.ebookdrift.DriftEBookShake;
import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.ebookdrift.DriftRankingList;
import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.util.ActivityUtil;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class DriftLinksTest {

	/** A shared drift link as MyLogInActivity hands it to the main shell. */
	private static Intent link(String typeCode) {
		// Only typeCode varies between links. The bookId stays fixed, which ties the detail screen
		// to one book.
		String url = "https://share.example:8443/km/openApp.html?typeName=float&typeCode=" + typeCode + "&bookId=9001";
		return new Intent().putExtra("typeName", "float").putExtra("URI_DATA", url);
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void sharedDriftLinksOpenTheirScreens() throws Exception {
		TestServer.login();
		// The preference is stored before setup, so the shell reads it when it is created.
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		ActivityController<TwoGenerMainActivity> c = Robolectric.buildActivity(TwoGenerMainActivity.class, link("0")).setup();
		Activity main = c.get();
		assertEquals(DriftRankingList.class.getName(), next(main));
		// Lets the launch-time requests finish before the next links arrive.
		TestServer.settle();
		// 应用已在运行时，链接经 onNewIntent 送达
		c.newIntent(link("2"));
		assertEquals(DriftEBookShake.class.getName(), next(main));
		c.newIntent(link("1"));
		// Code 1 starts the detail screen only after the book info arrives. peek waits without
		// consuming the intent that is read below.
		TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent book = shadowOf(main).getNextStartedActivity();
		assertEquals(DriftEBookDetails.class.getName(), book.getComponent().getClassName());
		assertEquals("平凡的世界", ((DriftInfo) book.getSerializableExtra("INFO")).BOOKNAME);
		c.newIntent(link("3"));
		// The page switch is posted with a 100 ms delay, so the clock is advanced before reading
		// the current item.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "ACTION_DRIFT".equals(i.getAction())));
		TestServer.settle();
	}
}
