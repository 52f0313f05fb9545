/*
 * Robolectric tests for the public-account screens: WPActivity lists accounts, WPMsgListActivity
 * lists one account's messages, and WPMsgDetailActivity shows a message with praise, share and
 * comments. setUp inserts one unread account into pms and one message of kind "pub" into dis,
 * linked by PMID, and keeps both generated ids for the tests to find them. position finds that
 * account in the list by ZoneInfo.mPmID, and openMessage builds the detail screen with the same
 * three extras the message list passes on. The paging tests reuse list helpers from WSZoneTest and
 * PatrolInspectionTest and remove any rows they add.
 */
package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static com.welmerex.kcool.activity.WMChatTest.rows;
import static com.welmerex.kcool.activity.WMChatTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.receiver.CustomShareBoard;

@RunWith(KcoolTestRunner.class)
public class WPTest {

	/**
	 * Generated ids of the account and its message, read back from the insert results in setUp.
	 */
	private String pmId, disId;

	/** A public account "读书公众号" (unread, the newest) with one message "新书推荐". */
	@Before
	public void setUp() throws Exception {
		TestServer.login();
		// insert returns the stored row, from which the generated PMID is read; UNREAD "1" is what
		// makes the account's update tip visible.
		pmId = store().table("pms").insert(Map.of("KIND", "3", "PMNAME", "读书公众号", "UNREAD", "1",
				"CONTENTDATE", "2024-06-01 09:00:00", "LOGOPATH", "logo.png")).get("PMID");
		// The message is linked to the account through PMID; its CONTENT is HTML text.
		disId = store().table("dis").insert(Map.of("KIND", "pub", "PMID", pmId, "SUBJECT", "新书推荐",
				"CONTENT", "<p>本月新书</p>", "USERID", "1002", "DATE", "2024-06-01 09:00:00")).get("DISID");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list position of the account made in setUp, or -1 before the list holds it. */
	private int position(ListView accounts) {
		// Starts at 1, so position 0 is never taken as the account, and only ZoneInfo items are
		// compared, so the placeholder row shown before the reply never matches.
		for (int i = 1; i < accounts.getAdapter().getCount(); i++) {
			Object item = accounts.getAdapter().getItem(i);
			if (item instanceof ZoneInfo && pmId.equals(((ZoneInfo) item).mPmID))
				return i;
		}
		return -1;
	}

	private WPMsgDetailActivity openMessage() throws Exception {
		// The item id is the message, the discuss id is its account and the discuss name is the
		// message's subject.
		Intent in = new Intent().putExtra("data_tag_item_id", disId).putExtra("data_tag_discuss_id", pmId)
				.putExtra("data_tag_discuss_name", "新书推荐");
		WPMsgDetailActivity detail = Robolectric.buildActivity(WPMsgDetailActivity.class, in).setup().get();
		// Reads the subject from the decor view and waits until it appears, so callers get a
		// screen with the message loaded.
		TestServer.await(() -> "新书推荐".equals(text(detail.getWindow().getDecorView(), R.id.kcool_discussdetail_subject)));
		return detail;
	}

	@Test
	public void accountsThenMessagesOfOne() throws Exception {
		WPActivity wp = Robolectric.buildActivity(WPActivity.class).setup().get();
		ListView accounts = wp.findViewById(R.id.gridview);
		// the list shows a placeholder row until the server's reply
		TestServer.await(() -> position(accounts) > 0);
		// Copied to a final local so the lambdas below can use it.
		final int at = position(accounts);
		assertEquals("读书公众号", text(TestServer.row(accounts, at), R.id.kcool_adapter_content_text));
		// The update tip shows because setUp stored the account with UNREAD "1".
		assertEquals(View.VISIBLE, TestServer.row(accounts, at).findViewById(R.id.cooperation_update_tip_img).getVisibility());
		TestServer.clickItem(accounts, at);
		// Opening the account clears UNREAD on the server first; the tip in the same row then
		// hides.
		TestServer.await(() -> "0".equals(store().table("pms").byKey(pmId).get("UNREAD")));
		TestServer.await(() -> TestServer.row(accounts, at).findViewById(R.id.cooperation_update_tip_img).getVisibility() == View.GONE);

		// The message list is built from the Intent that the account tap started.
		WPMsgListActivity list = Robolectric.buildActivity(WPMsgListActivity.class, shadowOf(wp).getNextStartedActivity()).setup().get();
		ListView msgs = list.findViewById(R.id.listview);
		TestServer.await(() -> msgs.getAdapter().getCount() == 1);
		assertEquals("新书推荐", text(TestServer.row(msgs, 0), R.id.title_text));
		// The tap goes to content_layout inside the row, not to the row itself.
		TestServer.row(msgs, 0).findViewById(R.id.content_layout).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The detail Intent carries the same message and account ids that openMessage passes.
		assertEquals(disId, detail.getStringExtra("data_tag_item_id"));
		assertEquals(pmId, detail.getStringExtra("data_tag_discuss_id"));
	}

	/** A pull-down while the next page is still loading: the next page's reply comes first and leaves the list as it was. */
	@Test
	@Config(qualifiers = "h2000dp")
	public void pullDownWhileNextPageLoadsDropsItsLateReply() throws Exception {
		// Adds eleven older accounts, i from 10 to 20, so their dates run 2020-01-10 to 2020-01-20
		// and all sort before the setUp account.
		for (int i = 10; i < 21; i++)
			store().table("pms").insert(Map.of("KIND", "3", "PMNAME", "旧公众号" + i, "UNREAD", "0",
					"CONTENTDATE", "2020-01-" + i + " 09:00:00", "LOGOPATH", "logo.png"));
		try {
			WPActivity wp = Robolectric.buildActivity(WPActivity.class).setup().get();
			ListView accounts = wp.findViewById(R.id.gridview);
			TestServer.await(() -> position(accounts) > 0);
			// The ids shown after the first page arrives, kept to compare against.
			String firstPage = WSZoneTest.ids(accounts);
			// The ids after the pull-down while the next page is loading must still be the first
			// page.
			assertEquals(firstPage, WSZoneTest.pullDownBehindNextPage(accounts));
			// Lets the late next-page reply arrive; the list must not change because of it.
			TestServer.settle();
			assertEquals(firstPage, WSZoneTest.ids(accounts));
		} finally {
			// In finally, so the extra accounts are removed even when an assertion fails.
			rows("pms").removeIf(r -> r.get("PMNAME") != null && r.get("PMNAME").startsWith("旧公众号"));
		}
	}

	/** The first page's request fails, so no list is shown; a pull at the foot then lists the first page. */
	@Test
	public void pullUpAfterFailedFirstPageListsIt() throws Exception {
		// The screen is built while the server is down, so its first page request fails.
		WPActivity wp = TestServer.whileServerDown(() -> Robolectric.buildActivity(WPActivity.class).setup().get());
		ListView accounts = wp.findViewById(R.id.gridview);
		// A pull at the list's foot must fetch the first page again and not the page after it.
		PatrolInspectionTest.footerPull(accounts);
		TestServer.await(() -> position(accounts) > 0);
	}

	@Test
	public void readPraiseAndShareMessage() throws Exception {
		WPMsgDetailActivity detail = openMessage();
		detail.findViewById(R.id.kcool_discussdetail_layout_praise).performClick();
		TestServer.await(() -> rows("praises").stream().anyMatch(r -> disId.equals(r.get("SEQID")) && "1001".equals(r.get("USERID"))));
		// The praise checkbox shows the new count with a leading space, " 1".
		assertEquals(" 1", ((CheckBox) detail.findViewById(R.id.kcool_discussdetail_ck_praise)).getText().toString());

		detail.findViewById(R.id.kcool_title_image).performClick();
		// The title image opens the share board as a popup; tapping its qq entry performs the
		// share.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		// Runs posted main-looper work so the result broadcast is sent before the check.
		ShadowLooper.idleMainLooper();
		// Success means a broadcast with the share board's action and SHARE_RET_SUCCESS in its
		// result extra; a missing extra reads as 0.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
				CustomShareBoard.SHARE_CUSTOM_ACTIO.equals(i.getAction())
						&& i.getIntExtra(CustomShareBoard.SHARE_CUSTOM_RST, 0) == CustomShareBoard.SHARE_RET_SUCCESS));
	}

	@Test
	public void commentOnMessage() throws Exception {
		WPMsgDetailActivity detail = openMessage();
		// Tapping the comment count switches the detail to its comment list, and the idle lets
		// that switch run.
		detail.findViewById(R.id.kcool_discussdetail_layout_commentcount).performClick();
		ShadowLooper.idleMainLooper();
		ListView comments = detail.findViewById(R.id.kcool_wp_comment_list);
		((EditText) detail.findViewById(R.id.kcool_wp_detail_comment_txt_content)).setText("已报名");
		detail.findViewById(R.id.kcool_wp_detail_comment_image_send).performClick();
		TestServer.await(() -> rows("comments").stream().anyMatch(r -> disId.equals(r.get("SEQID")) && "已报名".equals(r.get("CONTENT"))));
		// The new comment is read from position 1 of the comment list, so position 0 is not a
		// comment row here.
		assertEquals("已报名", text(TestServer.row(comments, 1), R.id.kcool_wp_comment_txt_content));
	}

	/** The message screen recreated (the device turned) on the message and on its comments: it shows the message again. */
	@Test
	public void recreatedMessageScreenStillShowsIt() throws Exception {
		Intent in = new Intent().putExtra("data_tag_item_id", disId).putExtra("data_tag_discuss_id", pmId)
				.putExtra("data_tag_discuss_name", "新书推荐");
		ActivityController<WPMsgDetailActivity> c = Robolectric.buildActivity(WPMsgDetailActivity.class, in).setup();
		// Lets the first load finish before the screen is recreated.
		TestServer.settle();
		c.recreate();
		// c.get() returns the recreated instance, so the tap goes to the new screen.
		c.get().findViewById(R.id.kcool_discussdetail_layout_commentcount).performClick();
		ShadowLooper.idleMainLooper();
		TestServer.settle();
		// Recreated a second time while the comment list is showing.
		c.recreate();
		WPMsgDetailActivity detail = c.get();
		TestServer.await(() -> "新书推荐".equals(text(detail.getWindow().getDecorView(), R.id.kcool_discussdetail_subject)));
		// Lets any remaining replies run before the test ends.
		TestServer.settle();
	}
}
