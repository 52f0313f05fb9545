package com.welmerex.kcool.activity.newscenter;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.WSDiscussDetailActivity1;
import com.welmerex.kcool.activity.WSXTNormalPmActivity;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class NewsCenterTest {

	private static View rowWith(ListView list, int id, String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View v = row.findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE && (text == null || text.equals(((TextView) v).getText().toString()))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void recommendationsShowTilesByAuthAndOpenItems() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(RecommendListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		final LinearLayout tiles = (LinearLayout) list.findViewById(R.id.module_layout);
		TestServer.await(() -> tiles.getChildCount() == 5 && rowWith(list, R.id.describe_one, "项目管理办法") != null);
		tiles.getChildAt(2).findViewById(R.id.image_header_layout).performClick();
		Intent pm = shadowOf(a).getNextStartedActivity();
		assertEquals(WSXTNormalPmActivity.class.getName(), pm.getComponent().getClassName());
		assertEquals(1, pm.getIntExtra("type", 0));
		rowWith(list, R.id.describe_one, "项目管理办法").performClick();
		Intent kno = shadowOf(a).getNextStartedActivity();
		assertEquals(KMKnoInfoDetailActivity.class.getName(), kno.getComponent().getClassName());
		assertEquals("2001", kno.getStringExtra("KnoId"));
	}

	@Test
	public void messageOpensItsScreen() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> rowWith(list, R.id.kcool_discussdetail_content, "新任务") != null);
		rowWith(list, R.id.kcool_discussdetail_content, "新任务").findViewById(R.id.kcool_dynamic_sharelink).performClick();
		Intent task = shadowOf(a).getNextStartedActivity();
		assertEquals(WSDiscussDetailActivity1.class.getName(), task.getComponent().getClassName());
		assertEquals("701", task.getStringExtra("data_tag_item_id"));
	}

	@Test
	public void friendRequestIsAccepted() throws Exception {
		TestServer.start();
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("lisi", "123456"), RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> rowWith(list, R.id.kcool_ll_op, null) != null);
		rowWith(list, R.id.kcool_ll_op, null).findViewById(R.id.tv_agree).performClick();
		TestServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", KcoolServer.get().getStore().table("friends").byKey("3").get("STATUS"));
	}
}
