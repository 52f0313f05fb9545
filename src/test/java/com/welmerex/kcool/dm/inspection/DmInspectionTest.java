/*
 * Robolectric tests of the inspection screens that show pass rates and their history tables, run
 * against the stub server. Most lookups and actions go through helpers imported from
 * PatrolInspectionTest. After each test, settle lets any request still running answer in that
 * test. The cases cover the type list starting the zone screen, a pass rate entered through a
 * popup and then shown in the history, a history screen that is recreated, one left while loading,
 * and one opened offline whose pages are filled by a pull at the foot.
 */
package com.welmerex.kcool.dm.inspection;

import static com.welmerex.kcool.activity.PatrolInspectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.WSXJPMActivity;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class DmInspectionTest {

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
	public void typeListOpensZonesOfThatType() throws Exception {
		// Built without an intent; the type list loads on its own and is awaited below.
		WSInspectionMainActivity main = Robolectric.buildActivity(WSInspectionMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_view);
		TestServer.await(() -> list.getCount() > 0);
		// The first type's row starts the zone screen with that type and its zone id as string
		// extras.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WSXJPMActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(WSInspectionMainActivity.INSPECTION_TYPE));
		assertEquals("305", next.getStringExtra(WSInspectionMainActivity.PMID));
	}

	@Test
	public void dmPassRateAndItsHistory() throws Exception {
		Activity a = tab(WSDMActivity.class, zone(WSDMActivity.class, "305", "1"));
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "营业厅环境") != null);
		// Expanding "营业厅环境" is what lists its child item "地面清洁".
		row(list, "营业厅环境").findViewById(R.id.inspection_tree_check).performClick();
		TestServer.await(() -> row(list, "地面清洁") != null);
		row(list, "地面清洁").findViewById(R.id.inspection_hgl).performClick();
		View rate = popup().getContentView();
		// 8 checked and 6 passed give the stored RATE of 75, which is 6 of 8 as a percentage.
		text(rate, R.id.hgl_check_input).setText("8");
		text(rate, R.id.hgl_input).setText("6");
		rate.findViewById(R.id.hgl_submit).performClick();
		// The pass rate reaches the server only after the reply, so the store is polled until task
		// 712 has a row.
		TestServer.await(() -> !rows("hgl", "TASKID", "712").isEmpty());
		assertEquals("75", rows("hgl", "TASKID", "712").get(0).get("RATE"));

		row(list, "地面清洁").findViewById(R.id.inspection_standard).performClick();
		// The content screen is built from the intent that the standard button started.
		Activity detail = Robolectric.buildActivity(WSDmInspectionContent.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(detail.findViewById(R.id.listview), "地面无垃圾") != null);
		// The head view opens the history tables for this task.
		detail.findViewById(R.id.kcool_head_view).performClick();
		Activity tables = Robolectric.buildActivity(WSInspectionDmTables.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// Switches to the pass-rate page, where the 75 just saved must show.
		tables.findViewById(R.id.hgl_rb).performClick();
		TestServer.await(() -> withText(tables.getWindow().getDecorView(), "75") != null);
	}

	/** The history tables recreated (the device turned): the pass-rate page still lists its task's rates. */
	@Test
	public void recreatedTablesStillListTheTask() throws Exception {
		ActivityController<WSInspectionDmTables> c = Robolectric.buildActivity(WSInspectionDmTables.class,
				new Intent().putExtra("taskid", "711")).setup();
		// The first load finishes before recreate, so the rebuilt screen has to load its pages
		// again from its own state.
		TestServer.settle();
		c.recreate();
		// recreate swaps the instance, so the screen is fetched again and the old one is not used.
		Activity tables = c.get();
		tables.findViewById(R.id.hgl_rb).performClick();
		// The 95 comes from the store's seeded records for task 711.
		TestServer.await(() -> withText(tables.getWindow().getDecorView(), "95") != null);
	}

	/** The history tables left while their pages still load: the late replies are dropped. */
	@Test
	public void tablesLeftWhileLoadingDropTheReplies() throws Exception {
		synchronized (KcoolServer.get().getStore()) { // the server answers only after the screen is gone
			ActivityController<WSInspectionDmTables> c = Robolectric.buildActivity(WSInspectionDmTables.class,
					new Intent().putExtra("taskid", "711")).setup();
			// finish before destroy matches a user leaving the screen, while the lock keeps both
			// page requests unanswered.
			c.get().finish();
			c.pause().stop().destroy();
		}
		// Once the lock is released, the replies arrive here, for a screen already destroyed.
		TestServer.settle();
	}

	/**
	 * The history tables opened offline list nothing; back online, a pull at the foot of each
	 * table lists its first page of 20 (the newest first).
	 */
	@Test
	public void tablesOpenedOfflineListTheFirstPageOnAFooterPull() throws Exception {
		// 25 rows per table for task 719, all with the same DATE. RATE runs "51" to "525" and
		// GRADE "61" to "625", so the value shown first tells which row the server put at the top.
		for (int i = 1; i <= 25; i++) {
			KcoolServer.get().getStore().table("hgl").insert(Map.of("TASKID", "719", "TOTAL", "20", "PASS", "10",
					"RATE", "5" + i, "USERID", "1002", "DATE", "2024-05-03 10:00:00"));
			KcoolServer.get().getStore().table("comments").insert(Map.of("KIND", "task", "SEQID", "719", "USERID", "1002",
					"GRADE", "6" + i, "DATE", "2024-05-03 10:00:00"));
		}
		WSInspectionDmTables tables = openOffline(WSInspectionDmTables.class, new Intent().putExtra("taskid", "719"));
		for (int index = 0; index < 2; index++) {
			// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" +
			// position, so index 0 and 1 find the two table pages.
			Fragment page = tables.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + index);
			ListView list = (ListView) page.getView().findViewById(R.id.listview);
			assertEquals(0, list.getCount());
			footerPull(list);
			TestServer.await(() -> list.getCount() > 1);
			// Leaving out the header and footer views, the first page holds 20 of the 25 rows.
			assertEquals(20, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
			// 525 and 625 belong to the 25th row inserted, so the newest comes first. The first
			// data row sits right after the header views.
			assertEquals(page instanceof HglFragmentTable ? "525" : "625", ((TextView) TestServer.row(list, list.getHeaderViewsCount())
					.findViewById(page instanceof HglFragmentTable ? R.id.kcool_item_hgl : R.id.kcool_item_score)).getText().toString());
		}
	}
}
