/*
 * Drives the meeting screens under Robolectric against the stub server, logging in before each
 * test and settling after it. The first test walks from the meeting zone list to the history list
 * and checks the intent its item click sends. Two tests cover how the history list loads pages: a
 * pull-down that overlaps a next-page load, and a first page that failed. The last test opens one
 * meeting zone and checks its embedded discussion and task activities and its pager tabs.
 */
package com.welmerex.kcool.meeting;

import static com.welmerex.kcool.activity.PatrolInspectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.WSMTPMActivity;
import com.welmerex.kcool.activity.WSZoneTest;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class MeetingTest {

	// Runs before each test, so every test starts logged in to the stub server.
	@Before
	public void login() throws Exception {
		TestServer.login();
	}

	/** Lets the requests still running answer here, not in the next test. */
	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	@Test
	public void meetingZonesAndHistory() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// list view exists at once.
		WSMTPMActivity zones = Robolectric.buildActivity(WSMTPMActivity.class).setup().get();
		ListView list = (ListView) zones.findViewById(R.id.gridview);
		// The list fills from a server reply, so the test waits until the expected zone row can be
		// found before it taps anything.
		TestServer.await(() -> row(list, "季度经营会议") != null);
		// This view's click starts the history screen; the next line builds that screen from the
		// intent the click started.
		zones.findViewById(R.id.kcool_zonemember_invite).performClick();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// consumed only once.
		WSHSMTPMActivity history = Robolectric.buildActivity(WSHSMTPMActivity.class, shadowOf(zones).getNextStartedActivity()).setup().get();
		ListView old = (ListView) history.findViewById(R.id.gridview);
		// Position 1 is clicked next, so the wait also needs at least two adapter entries, not
		// just the expected row.
		TestServer.await(() -> old.getAdapter().getCount() > 1 && row(old, "年度总结会") != null);
		shadowOf(old).performItemClick(1);
		// The item click must start the meeting zone screen and pass the clicked meeting's
		// discussion id as a string extra.
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(WSActivityMeeting.class.getName(), open.getComponent().getClassName());
		assertEquals("307", open.getStringExtra("data_tag_discuss_id"));
	}

	/** A pull-down on the history meetings while their next page is still loading: the next page's reply comes first and leaves the list as it was. */
	@Test
	@Config(qualifiers = "h2000dp")
	public void historyPullDownWhileNextPageLoadsDropsItsLateReply() throws Exception {
		// No intent is passed here; the test's h2000dp qualifier makes the screen 2000dp tall.
		WSHSMTPMActivity history = Robolectric.buildActivity(WSHSMTPMActivity.class).setup().get();
		ListView old = (ListView) history.findViewById(R.id.gridview);
		TestServer.await(() -> row(old, "年度总结会") != null);
		// Snapshot of the loaded first page's ids, which the list must still show after the
		// overlapping pull-down and next-page load.
		String firstPage = WSZoneTest.ids(old);
		// The helper pulls down while the next page is loading, and the ids it returns are
		// compared with the first page.
		assertEquals(firstPage, WSZoneTest.pullDownBehindNextPage(old));
		// Lets the replies still running arrive, so the check below sees the list after the late
		// reply too.
		TestServer.settle();
		assertEquals(firstPage, WSZoneTest.ids(old));
	}

	/** The history meetings' first page fails, so none is listed; a pull at the foot then lists the first page. */
	@Test
	public void historyPullUpAfterFailedFirstPageListsIt() throws Exception {
		// The screen is built while the server is down, so its first page request fails and
		// nothing is listed.
		WSHSMTPMActivity history = TestServer.whileServerDown(() -> Robolectric.buildActivity(WSHSMTPMActivity.class).setup().get());
		ListView old = (ListView) history.findViewById(R.id.gridview);
		// A pull at the list's foot must load the first page, not a second page after it.
		footerPull(old);
		TestServer.await(() -> row(old, "年度总结会") != null);
	}

	@Test
	public void meetingZoneDiscussionsAndTasks() throws Exception {
		Intent start = new Intent().putExtra("data_tag_discuss_id", "306").putExtra("data_tag_group_id", "606")
				.putExtra("data_tag_discuss_name", "季度经营会议");
		// The extras name the meeting's discussion id, group id and title; no unread count is
		// passed.
		WSActivityMeeting zone = Robolectric.buildActivity(WSActivityMeeting.class, start).setup().get();
		// The zone hosts its lists as child activities, looked up by tag in its
		// LocalActivityManager.
		Activity discussions = zone.getLocalActivityManager().getActivity("WSDiscussListActivity");
		Activity tasks = zone.getLocalActivityManager().getActivity("WSTaskListActivity");
		// Advances the main looper clock by one second, running the tasks posted within it, before
		// waiting on both child lists.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TestServer.await(() -> withText(discussions.findViewById(R.id.kcool_discussdetail_discusslist), "季度经营分析") != null
				&& withText(tasks.findViewById(R.id.nodes_list_view), "会议议程") != null);
		assertEquals(android.view.View.GONE, zone.findViewById(R.id.tip).getVisibility()); // no unread count passed
		// Tapping the second radio button must move the pager to page index 1.
		zone.findViewById(R.id.kcool_discuss_rb2).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) zone.findViewById(R.id.kcool_discuss_viewpager)).getCurrentItem());
	}
}
