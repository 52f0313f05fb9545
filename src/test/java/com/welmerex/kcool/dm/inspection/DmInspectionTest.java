package com.welmerex.kcool.dm.inspection;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.welmerex.kcool.activity.PatrolInspectionTest.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.WSXJPMActivity;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class DmInspectionTest {

	@Before
	public void login() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestServer.login();
	}

	@Test
	public void typeListOpensZonesOfThatType() throws Exception {
		WSInspectionMainActivity main = Robolectric.buildActivity(WSInspectionMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.list_view);
		TestServer.await(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WSXJPMActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(WSInspectionMainActivity.INSPECTION_TYPE));
		assertEquals("305", next.getStringExtra(WSInspectionMainActivity.PMID));
	}

	@Test
	public void dmPassRateAndItsHistory() throws Exception {
		Intent start = zone(WSDMActivity.class, "305", "1").putExtra("data_tag_group_id", "605")
				.putExtra("data_tag_discuss_name", "南山网点巡检").putExtra("data_tag_discuss_lean_project", "5");
		WSDMActivity shell = Robolectric.buildActivity(WSDMActivity.class, start).setup().get();
		WSDmInspectionActivity a = (WSDmInspectionActivity) shell.getLocalActivityManager().getActivity("WSInspectionActivity");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "营业厅环境") != null);
		row(list, "营业厅环境").findViewById(R.id.inspection_tree_check).performClick();
		TestServer.await(() -> row(list, "地面清洁") != null);
		row(list, "地面清洁").findViewById(R.id.inspection_hgl).performClick();
		View rate = popup().getContentView();
		((TextView) rate.findViewById(R.id.hgl_check_input)).setText("8");
		((TextView) rate.findViewById(R.id.hgl_input)).setText("6");
		rate.findViewById(R.id.hgl_submit).performClick();
		TestServer.await(() -> !rows("hgl", "TASKID", "712").isEmpty());
		assertEquals("75", rows("hgl", "TASKID", "712").get(0).get("RATE"));

		row(list, "地面清洁").findViewById(R.id.inspection_standard).performClick();
		WSDmInspectionContent detail = Robolectric.buildActivity(WSDmInspectionContent.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(detail.findViewById(R.id.listview), "地面无垃圾") != null);
		detail.findViewById(R.id.kcool_head_view).performClick();
		WSInspectionDmTables tables = Robolectric.buildActivity(WSInspectionDmTables.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		tables.findViewById(R.id.hgl_rb).performClick();
		TestServer.await(() -> withText(tables.getWindow().getDecorView(), "75") != null);
	}
}
