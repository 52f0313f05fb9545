/*
 * Checks the news center screens against the stub server: the recommendation list with its module
 * tiles and knowledge items, a message that opens its target, and accepting a friend request. The
 * first two tests log in through TestServer.login. The friend test starts the server, seeds the
 * request rows and only then logs in through HttpManager itself, so the rows exist before the list
 * loads.
 */
package com.welmerex.kcool.activity.newscenter;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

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
import stubserver.Store;

@RunWith(KcoolTestRunner.class)
public class NewsCenterTest {

	@Test
	public void recommendationsShowTilesByAuthAndOpenItems() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(RecommendListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gridview);
		LinearLayout tiles = (LinearLayout) list.findViewById(R.id.module_layout);
		// The wait needs all five tiles inside the list and a knowledge item loaded before
		// anything is clicked.
		TestServer.await(() -> tiles.getChildCount() == 5 && TestServer.rowWith(list, R.id.describe_one, "项目管理办法") != null);
		TestServer.await(() -> tiles.getChildAt(4).getWidth() > 0); // the tiles share the row
		tiles.getChildAt(2).findViewById(R.id.image_header_layout).performClick();
		// The tile at index 2 starts a screen with type 1.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		TestServer.rowWith(list, R.id.describe_one, "项目管理办法").performClick();
		// The knowledge row opens its item by KnoId.
		assertEquals("2001", shadowOf(a).getNextStartedActivity().getStringExtra("KnoId"));
	}

	@Test
	public void messageOpensItsScreen() throws Exception {
		TestServer.login();
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_discussdetail_content, "新任务") != null);
		TestServer.rowWith(list, R.id.kcool_discussdetail_content, "新任务").findViewById(R.id.kcool_dynamic_sharelink).performClick();
		// The share link inside the message row starts the screen for item 701.
		assertEquals("701", shadowOf(a).getNextStartedActivity().getStringExtra("data_tag_item_id"));
	}

	@Test
	public void friendRequestIsAccepted() throws Exception {
		TestServer.start();
		Store store = KcoolServer.get().getStore();
		// Seeds a pending request with STATUS 0, plus the message row that shows it in the list.
		store.table("friends").insert(Map.of("USERID", "1003", "FRIENDID", "1002", "STATUS", "0"));
		store.table("messages").insert(Map.of("MSG_ID", "5904", "USERID", "1002", "TARGET_ID", "1003", "MSG_TITLE", "好友申请",
				"CREATED_BY", "王五", "KNO_TYPE", "3", "FRIEND_TYPE", "S", "READ", "0"));
		HttpManager.doPostWebServiceEvent(new ReqLogInEvent("lisi", "123456"), RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(NewsCenterListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gridview);
		TestServer.await(() -> TestServer.rowWith(list, R.id.kcool_discussdetail_username, "王五") != null);
		TestServer.rowWith(list, R.id.kcool_discussdetail_username, "王五").findViewById(R.id.tv_agree).performClick();
		TestServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Accepting must change the same pair's row to STATUS 1.
		assertEquals(true, store.table("friends").rows().stream()
				.anyMatch(r -> "1003".equals(r.get("USERID")) && "1002".equals(r.get("FRIENDID")) && "1".equals(r.get("STATUS"))));
	}
}
