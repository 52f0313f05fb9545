/*
 * Walks the knowledge-map feature from the map lists through one map's detail to the knowledge
 * list of a hot spot, checking every server side effect in the store. A single test runs the whole
 * chain because each activity is built from the intent started by the one before it. The detail
 * steps are ordered: wait for the cached map picture, then for the page URL, then praise, share,
 * comment and finally the hot-spot bridge call.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.pull.XPullToRefreshGridView;
import com.welmerex.kcool.util.Global;

@RunWith(KcoolTestRunner.class)
public class KMKnoMapTest {

	/**
	 * Queried afresh on each call so waits see the current state; matches a praise of kind "map"
	 * on map 501 by user 1001.
	 */
	private static boolean praised() {
		return stubserver.KcoolServer.get().getStore().table("praises").rows().stream()
				.anyMatch(r -> "map".equals(r.get("KIND")) && "501".equals(r.get("SEQID")) && "1001".equals(r.get("USERID")));
	}

	/** Home module 50: the maps, one map with its picture, a praise, a share, a comment, then the knowledge of a hot spot. */
	@Test
	public void browsesMapPraisesCommentsAndOpensHotSpot() throws Exception {
		TestServer.login();
		KMKnoMapListActivity lib = Robolectric.buildActivity(KMKnoMapListActivity.class, new Intent().putExtra("zoneid", "100")).setup().get();
		GridView libGrid = ((XPullToRefreshGridView) lib.findViewById(R.id.map_pull_refresh_view)).getRefreshableView();
		// The zone-scoped list only has to show its one map; the detail steps go through the
		// new-map list below.
		TestServer.await(() -> libGrid.getAdapter().getCount() == 1);

		KMKnoNewMapListActivity list = Robolectric.buildActivity(KMKnoNewMapListActivity.class).setup().get();
		GridView grid = ((XPullToRefreshGridView) list.findViewById(R.id.map_pull_refresh_view)).getRefreshableView();
		TestServer.await(() -> grid.getAdapter().getCount() == 1);
		// Position 0 is the only map; the click starts the detail activity, whose intent is
		// consumed on the next line.
		grid.performItemClick(null, 0, 0);
		KMKnoMapDetailActivity d = Robolectric.buildActivity(KMKnoMapDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		File img = new File(Global.External_Storage_Directory_KnoMapFilePath + "map501.png.icache");
		// The cached picture counts as complete only when its length equals the server file's, so
		// a partly written cache file keeps the wait polling.
		TestServer.await(() -> img.length() == new File("stubs/server/data/files/map501.png").length());
		WebView web = (WebView) d.findViewById(R.id.web);
		TestServer.await(() -> web.getUrl() != null && web.getUrl().endsWith("knomap.html"));

		// The full-screen control is expected hidden while the test runs in portrait.
		assertEquals(android.view.View.GONE, d.findViewById(R.id.iv_full_screen).getVisibility()); // 全屏 only in landscape
		// Praise toggles, so the wait looks for a change from the recorded state rather than for a
		// praise being present.
		boolean had = praised();
		((CheckBox) d.findViewById(R.id.kcool_discussdetail_ck_praise)).performClick();
		TestServer.await(() -> praised() != had);

		d.findViewById(R.id.share_image_layout).performClick();
		WMDynamicCreateByShareActivity share = Robolectric.buildActivity(WMDynamicCreateByShareActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.kcool_title_image).performClick();
		TestServer.await(() -> share.isFinishing());
		// The stored share info holds the picture name twice, separated by a semicolon, with share
		// type "D".
		assertTrue(stubserver.KcoolServer.get().getStore().table("dis").rows().stream()
				.anyMatch(r -> "D".equals(r.get("SHARETYPE")) && "map501.png;map501.png".equals(r.get("SHAREINFO"))));

		d.findViewById(R.id.kcool_discussdetail_layout_commentcount).performClick();
		KMKnoMapDetailCommentActivity c = Robolectric.buildActivity(KMKnoMapDetailCommentActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.kcool_wp_detail_comment_txt_content)).setText("地图很清楚");
		c.findViewById(R.id.kcool_wp_detail_comment_image_send).performClick();
		TestServer.await(() -> stubserver.KcoolServer.get().getStore().table("comments").rows().stream()
				.anyMatch(r -> "map".equals(r.get("KIND")) && "501".equals(r.get("SEQID")) && "地图很清楚".equals(r.get("CONTENT"))));

		// the page's hot spot calls the bridge: loadMainData('1','')
		((KMKnoMapDetailActivity.MapJavaScriptInterface) shadowOf(web).getJavascriptInterface("responseApp")).getNextData("1", "");
		// Running the main looper 600 ms ahead lets posted and delayed work from the bridge call
		// finish before the started intent is read.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		KMKnoMapKnoListActivity kl = Robolectric.buildActivity(KMKnoMapKnoListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView knos = (ListView) kl.findViewById(R.id.mlistview);
		// The list counts only as loaded once it has at least one row beyond its header and footer
		// views.
		TestServer.await(() -> knos.getAdapter() != null && knos.getAdapter().getCount() > knos.getHeaderViewsCount() + knos.getFooterViewsCount());
		// Data rows start after the header views, so the first knowledge item is read at the
		// header count, not at 0.
		assertEquals("2001", ((KnoInfo) knos.getAdapter().getItem(knos.getHeaderViewsCount())).mKnoId);
		TestServer.clickItem(knos, knos.getHeaderViewsCount());
		Intent open = shadowOf(kl).getNextStartedActivity();
		assertEquals(KMKnoInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2001", open.getStringExtra("KnoId"));
	}
}
