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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.http.HttpManager;
import com.welmerex.kcool.http.event.ReqLogInEvent;

import stubserver.KcoolServer;

@RunWith(KcoolTestRunner.class)
public class NewsCenterTest {

	@Test
	public void recommendationsShowTilesByAuthAndOpenItems() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(RecommendListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		final LinearLayout tiles = (LinearLayout) list.findViewById(R.id.module_layout);
		TestServer.await(() -> tiles.getChildCount() == 5 && TestServer.rowWith(list, R.id.describe_one, "项目管理办法") != null);
		tiles.getChildAt(2).findViewById(R.id.image_header_layout).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		TestServer.rowWith(list, R.id.describe_one, "项目管理办法").performClick();
		assertEquals("2001", shadowOf(a).getNextStartedActivity().getStringExtra("KnoId"));
	}

	@Test
	public void messageOpensItsScreen() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_discussdetail_content, "新任务") != null);
		TestServer.rowWith(list, R.id.kcool_discussdetail_content, "新任务").findViewById(R.id.kcool_dynamic_sharelink).performClick();
		assertEquals("701", shadowOf(a).getNextStartedActivity().getStringExtra("data_tag_item_id"));
	}

	@Test
	public void friendRequestIsAccepted() throws Exception {
		TestServer.start();
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("lisi", "123456"), RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_ll_op, null) != null);
		TestServer.rowWith(list, R.id.kcool_ll_op, null).findViewById(R.id.tv_agree).performClick();
		TestServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", KcoolServer.get().getStore().table("friends").byKey("3").get("STATUS"));
	}
}
