/*
 * Runs the drift feed and its entry points under Robolectric against the KcoolServer store. The
 * tests seed or remove rows in the store's tables, then launch BookStoreActivity,
 * EBookDriftCountersign or MyMainActivity. They click through dialogs and popups, wait for network
 * work with TestServer.await, and check on-screen text, the next started Intent and the stored
 * rows. The row maps read from the store are live, so values read after an action show what the
 * server wrote.
 */
package com.welmerex.ebookdrift;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.MyMainActivity;
import com.welmerex.kcool.fragment.ApplicationListFragment;
import com.welmerex.kcool.model.ApplicationModel;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.reading.bookshelf.BookStoreActivity;
import com.welmerex.kcool.view.waterfall.MultiColumnRefreshListView;

@RunWith(KcoolTestRunner.class)
public class DriftFeedTest {

	@Test
	public void feedPraisePromptAndMenuDot() throws Exception {
		TestServer.login();
		// me is the live driftusers row for 1001. Setting RED_RANKING to 1 before launch is what
		// makes the ranking dots show.
		Map<String, String> me = stubserver.KcoolServer.get().getStore().table("driftusers").byKey("1001");
		me.put("RED_RANKING", "1");
		BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent().putExtra("showRedInfo", "0,0")).setup().get();
		MultiColumnRefreshListView list = (MultiColumnRefreshListView) a.findViewById(R.id.list);
		// The feed must hold at least five rows before the loops below index into its adapter.
		TestServer.await(() -> list.getAdapter().getCount() >= 5);
		assertTrue(DriftMsgFragment.isBookDriftPass);

		// 今日提示：有待我扫码领取的书
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
		assertEquals(1005, shadowOf(a).getNextStartedActivity().getIntExtra("TYPE", 0));

		// 被摇到的书：行上写摇到它的人（领取人），不是书主
		int shaken = 0;
		// Finds the first feed item of TYPE 2. THERECUSER on its driftbooks row names the shaker,
		// whose users USERNAME plus two spaces and 摇到 must be the row's label.
		while (!"2".equals(((DriftInfo) list.getAdapter().getItem(shaken)).TYPE))
			shaken++;
		String shaker = stubserver.KcoolServer.get().getStore().table("driftbooks").byKey(((DriftInfo) list.getAdapter().getItem(shaken)).ID).get("THERECUSER");
		assertEquals(stubserver.KcoolServer.get().getStore().table("users").byKey(shaker).get("USERNAME") + "  摇到",
				((TextView) TestServer.row(list, shaken).findViewById(R.id.org_tv)).getText().toString());

		// 给《平凡的世界》点赞
		int row = 0;
		// Book 9001 is located by ID, so the test does not depend on where it falls in the feed.
		while (!"9001".equals(((DriftInfo) list.getAdapter().getItem(row)).ID))
			row++;
		TestServer.row(list, row).findViewById(R.id.give_view).performClick();
		// Praising from the feed stores a praises row of KIND dg, with the book id in SEQID, and
		// the count label becomes 1.
		TestServer.await(() -> stubserver.KcoolServer.get().getStore().table("praises").rows().stream()
				.anyMatch(p -> "dg".equals(p.get("KIND")) && "9001".equals(p.get("SEQID")) && "1001".equals(p.get("USERID"))));
		assertEquals("1", ((TextView) TestServer.row(list, row).findViewById(R.id.give_tv)).getText().toString());

		// 菜单红点：排行榜
		assertEquals(View.VISIBLE, a.findViewById(R.id.drift_menu_point).getVisibility());
		a.findViewById(R.id.drift_menu).performClick();
		ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		View ranking = TestServer.row(menu, 0);
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.pop_item_point).getVisibility());
		ranking.performClick();
		assertEquals(DriftRankingList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the ranking hides the menu dot and writes RED_RANKING back to 0 in the same live
		// row.
		TestServer.await(() -> a.findViewById(R.id.drift_menu_point).getVisibility() == View.INVISIBLE);
		assertEquals("0", me.get("RED_RANKING"));
	}

	@Test
	public void registerFromTheGateThenEditAndReadRules() throws Exception {
		TestServer.login();
		// 未登记漂流的用户
		stubserver.KcoolServer.get().getStore().table("driftusers").rows().removeIf(u -> "1001".equals(u.get("USERID")));
		BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		TestServer.await(() -> TestServer.texts((AbsListView) a.findViewById(R.id.list), R.id.book_type).length() > 0);
		a.findViewById(R.id.shake_book_img).performClick();
		// Advances the main looper by 300 ms so the launch that follows the shake click has run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent gate = shadowOf(a).getNextStartedActivity();
		// The gate Intent carries the screen to reach after registering in CLASSNAME. It is reused
		// below to build the registration activity.
		assertEquals(DriftEBookActivity.class.getName(), gate.getStringExtra("CLASSNAME"));

		// 登记：电话、交书地点、喜欢的类型
		EBookDriftCountersign c = Robolectric.buildActivity(EBookDriftCountersign.class, gate).setup().get();
		TextView place = (TextView) c.findViewById(R.id.hand_book_tv);
		TestServer.await(() -> "总部一楼大厅".equals(place.getText().toString()));
		((TextView) c.findViewById(R.id.input_phone_et)).setText("13912345678");
		c.findViewById(R.id.hand_book_layout).performClick();
		Dialog tran = ShadowDialog.getLatestDialog();
		// Choosing row 1 of the transaction list is stored as TRANSACTIONS 2.
		TestServer.row((AbsListView) tran.findViewById(R.id.already_started_list), 1).performClick();
		tran.findViewById(R.id.confirm_tv).performClick();
		c.findViewById(R.id.like_book_type_layout).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// Ticking item 1 with item 0 already chosen gives 文学,技术 on screen and LIKETYPE 1,2 in the
		// store, so positions 0 and 1 map to type ids 1 and 2.
		types.getListView().performItemClick(null, 1, 0);
		types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("文学,技术", ((TextView) c.findViewById(R.id.like_book_type_tv)).getText().toString());
		c.findViewById(R.id.submit).performClick();
		TestServer.await(() -> c.isFinishing());
		assertEquals(DriftEBookActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> me = stubserver.KcoolServer.get().getStore().table("driftusers").byKey("1001");
		// PHONE, TRANSACTIONS and LIKETYPE are joined with "|" to check all three in one assert.
		assertEquals("13912345678|2|1,2", me.get("PHONE") + "|" + me.get("TRANSACTIONS") + "|" + me.get("LIKETYPE"));

		// 我的信息（重启后从服务器读）
		MyApplication.myApp.sDriftPassInfo = null;
		EBookDriftCountersign edit = Robolectric.buildActivity(EBookDriftCountersign.class,
				new Intent().putExtra("TYPE", EBookDriftCountersign.COUNTERSIGN_TYPE_UPDATE)).setup().get();
		TextView phone = (TextView) edit.findViewById(R.id.input_phone_et);
		TestServer.await(() -> "13912345678".equals(phone.getText().toString()));
		assertEquals("文学,技术", ((TextView) edit.findViewById(R.id.like_book_type_tv)).getText().toString());
		phone.setText("13900000000");
		edit.findViewById(R.id.submit).performClick();
		TestServer.await(() -> edit.isFinishing());
		// Update mode finishes with result code 110 and writes the new phone to the same live row
		// read earlier.
		assertEquals(110, shadowOf(edit).getResultCode());
		assertEquals("13900000000", me.get("PHONE"));

		// 漂流说明与分享
		EBookDriftCountersign rules = Robolectric.buildActivity(EBookDriftCountersign.class,
				new Intent().putExtra("TYPE", EBookDriftCountersign.COUNTERSIGN_TYPE_SHARE)).setup().get();
		assertTrue(((TextView) rules.findViewById(R.id.explain_tv)).getText().toString().startsWith("摇一摇："));
		rules.findViewById(R.id.share_tv).performClick();
		shadowOf(rules.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderShellTileOpensDriftOrShake() throws Exception {
		TestServer.login();
		// Both are set before launch, with the gesture lock preference set to "ignore", so
		// MyMainActivity opens straight onto its app list.
		Global.launchFromSelf = true;
		ActivityUtil.setPreference(RuntimeEnvironment.getApplication(), "gesture_lock_isset_type", "ignore");
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
		// The app list is searched only once the drift-pass flag has been set.
		TestServer.await(() -> ApplicationListFragment.isBookDriftPass);
		ListView apps = (ListView) main.findViewById(R.id.gridview);
		for (int i = 0; i < apps.getAdapter().getCount(); i++)
			if ("电子书漂流".equals(((ApplicationModel) apps.getAdapter().getItem(i)).getName()))
				apps.performItemClick(null, i, i);
		Intent entry = shadowOf(main).getNextStartedActivity();
		// This tile opens the DriftOrShakBook chooser, whose two buttons must start
		// DriftEBookActivity and DriftEBookShake respectively.
		assertEquals(DriftOrShakBook.class.getName(), entry.getComponent().getClassName());
		DriftOrShakBook d = Robolectric.buildActivity(DriftOrShakBook.class, entry).setup().get();
		d.findViewById(R.id.the_book).performClick();
		assertEquals(DriftEBookActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.shake_book).performClick();
		assertEquals(DriftEBookShake.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
