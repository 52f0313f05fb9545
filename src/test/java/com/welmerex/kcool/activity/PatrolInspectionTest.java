package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.ZoneInfo;

@RunWith(RobolectricTestRunner.class)
public class PatrolInspectionTest {

	@Before
	public void login() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestServer.login();
	}

	/** The first view under root that shows the text, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static Intent zone(Class<? extends Activity> screen, String pmId, String xjlx) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
				.putExtra("data_tag_discuss_id", pmId).putExtra("INSPECTION_TYPE", xjlx);
	}

	@Test
	public void filterZonesAndOpenOne() throws Exception {
		Intent start = new Intent().putExtra("INSPECTION_TYPE", "0").putExtra("PMID", "");
		WSXJPMActivity zones = Robolectric.buildActivity(WSXJPMActivity.class, start).setup().get();
		zones.findViewById(R.id.kcool_title_image).performClick();
		Intent toFilter = shadowOf(zones).getNextStartedActivity();
		WSXJFilterActivity filter = Robolectric.buildActivity(WSXJFilterActivity.class, toFilter).setup().get();
		View tree = filter.findViewById(R.id.layout_tree);
		TestServer.await(() -> withText(tree, "科技园网点巡检") != null);
		((View) withText(tree, "科技园网点巡检").getParent()).findViewById(R.id.check).performClick();
		filter.findViewById(R.id.kcool_title_image).performClick();
		shadowOf(zones).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		ListView list = (ListView) zones.findViewById(R.id.gridview);
		TestServer.await(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1) instanceof ZoneInfo);
		assertEquals("已筛选：科技园网点巡检", ((TextView) zones.findViewById(R.id.filter)).getText().toString());
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(zones).getNextStartedActivity();
		assertEquals(WSActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("309", next.getStringExtra("data_tag_discuss_id"));
		TestServer.await(() -> "0".equals(stubserver.KcoolServer.get().getStore().table("pms").byKey("309").get("UNREAD")));
	}
}
