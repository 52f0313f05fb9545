/*
 * Drives the bank-branch screens against the stub server: the zone shell's daily statistics page,
 * its drill-down to per-person and single-person business, and the achievement entry form that
 * writes to the server's wpdata table. Each test logs in before it runs and settles pending
 * requests after it. Every step waits with TestServer.await for the asynchronously loaded view it
 * needs before acting, so a click never lands on a screen whose data has not yet arrived.
 */
package com.welmerex.kcool.bank;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.PatrolInspectionTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class BankTest {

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
	public void branchZoneDayStatisticsAndDrillDown() throws Exception {
		// The extra selects zone 305. Because the shell hosts its children through the GroupHost
		// shadows, the statistics screen is fetched from the shell's LocalActivityManager rather
		// than built directly.
		BanlActivity zone = Robolectric.buildActivity(BanlActivity.class, new Intent().putExtra("data_tag_discuss_id", "305")).setup().get();
		Activity stats = zone.getLocalActivityManager().getActivity("WSDiscussListActivity");
		// Waits for the spinner to show the daily report, so the first load has finished before
		// the date is changed.
		TestServer.await(() -> "网点业绩日报".equals(((TextView) stats.findViewById(R.id.spinner_tv)).getText().toString()));
		stats.findViewById(R.id.date_time_tv).performClick();
		// The first chosen day has no data, so the test expects the show_layout empty view to
		// become visible; the second pick, one day later, then fills the list.
		DatePickerDialog empty = (DatePickerDialog) ShadowDialog.getLatestDialog();
		empty.updateDate(2024, 4, 4);
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> stats.findViewById(R.id.show_layout).getVisibility() == View.VISIBLE); // 暂无数据
		stats.findViewById(R.id.date_time_tv).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 4, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View list = stats.findViewById(R.id.list);
		TestServer.await(() -> withText(list, "存款（万元）") != null);

		stats.findViewById(R.id.see_business).performClick();
		// Robolectric only records the started intent, so the drill-down screen is built by hand
		// from the next started activity of the statistics screen.
		SeeBusiness day = Robolectric.buildActivity(SeeBusiness.class, shadowOf(stats).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(day.findViewById(R.id.list_view), "李四") != null);
		// Tapping a person's row starts a second SeeBusiness for that one person, whose scroll
		// list must show 120.
		withText(day.findViewById(R.id.list_view), "李四").performClick();
		SeeBusiness one = Robolectric.buildActivity(SeeBusiness.class, shadowOf(day).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(one.findViewById(R.id.scro_list_view), "120") != null);
	}

	@Test
	public void enterTodaysAchievements() throws Exception {
		Intent start = new Intent().putExtra("PMID", "305").putExtra("COPYWPID", "901");
		InputAchievement a = Robolectric.buildActivity(InputAchievement.class, start).setup().get();
		View form = a.findViewById(R.id.content_layout);
		// The form rows are built only after the item list loads. Each row's edit field is reached
		// through the parent of its label.
		TestServer.await(() -> withText(form, "存款(万元)") != null);
		((TextView) ((View) withText(form, "存款(万元)").getParent()).findViewById(R.id.new_edit)).setText("200");
		((TextView) ((View) withText(form, "理财(万元)").getParent()).findViewById(R.id.new_edit)).setText("50");
		a.findViewById(R.id.input_business).performClick();
		// Waits for the saved row before reading its ITEMID, because get(0) on an empty result
		// would throw.
		TestServer.await(() -> !rows("wpdata", "VALUE", "200").isEmpty());
		assertEquals("9101", rows("wpdata", "VALUE", "200").get(0).get("ITEMID"));
	}
}
