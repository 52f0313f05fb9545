/*
 * Robolectric tests for the inspection screens: the zone list and its filter, each zone's
 * inspection page inside an ActivityGroup shell, the score, comment and pass-rate popups, the
 * draft box, item details and score history, and the bank, data-centre, asset and shop-product
 * flows. The static helpers find views by their text, including the rows that list adapters make,
 * read the stub server's records, build zone intents, encode QR codes as camera preview frames and
 * open screens while offline. Each test logs in first, and the @After method lets pending requests
 * answer before the next test starts. The GroupHost shadows are installed so that the shells can
 * host their child activities.
 */
package com.welmerex.kcool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.bank.InputAchievement;

@RunWith(KcoolTestRunner.class)
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class})
public class PatrolInspectionTest {

	@Before
	public void login() throws Exception {
		TestServer.login();
		// the scanners' beep: the host's media player plays any sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Lets the requests still running answer here, not in the next test. */
	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** The first view under root, or in the rows its lists' adapters make, that shows the text; null if none. */
	public static View withText(View root, String text) {
		// getText returns a CharSequence, so it is turned into a String before the exact
		// comparison.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// A ListView is searched through the row views its adapter makes; a match there is
		// returned before its attached children are scanned.
		View row = root instanceof ListView ? row((ListView) root, text) : null;
		if (row != null) {
			// Going back into the matching row returns the TextView inside it rather than the
			// whole row.
			return withText(row, text);
		}
		// The instanceof test sits in the loop condition, so leaves skip the loop; children are
		// checked in order and the first match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The row view the list's adapter makes for the item that shows the text, or null. */
	public static View row(ListView list, String text) {
		// A list without an adapter gives null; otherwise the whole row is returned, and callers
		// look up the row's own buttons inside it.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = TestServer.row(list, i);
			if (withText(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	public static PopupWindow popup() {
		// Only the most recently shown popup is returned, so each call refers to whichever popup
		// the last click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The server's records of the table whose field holds the value. */
	public static List<Map<String, String>> rows(String table, String field, String value) {
		// Records whose field is missing never match, because value.equals(null) is false; matches
		// keep the store's order.
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : stubserver.KcoolServer.get().getStore().table(table).rows()) {
			if (value.equals(r.get(field))) {
				out.add(r);
			}
		}
		return out;
	}

	public static Intent zone(Class<? extends Activity> screen, String pmId, String xjlx) {
		// The zone id, the inspection type and a fixed lean-project value of "5" are the extras
		// every inspection screen here is started with.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data_tag_discuss_id", pmId)
				.putExtra("INSPECTION_TYPE", xjlx).putExtra("data_tag_discuss_lean_project", "5");
	}

	/** The inspection page of a zone's shell, its list loaded a second after the start. */
	public static Activity tab(Class<? extends ActivityGroup> shell, Intent start) {
		// Idling the main looper for one second runs the delayed list load; the inspection page is
		// the child activity kept under the id "WSInspectionActivity".
		ActivityGroup group = Robolectric.buildActivity(shell, start).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return group.getLocalActivityManager().getActivity("WSInspectionActivity");
	}

	/** A QR code of the text as the camera's Y800 preview frame, the camera's preview size set to it. */
	static byte[] qrFrame(String text, Camera camera) throws Exception {
		// Encodes a 240 by 240 matrix; the width and height are read back from the matrix rather
		// than assumed.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Camera.Parameters p = camera.getParameters();
		// The preview size must match the frame, or the scanner would read the bytes with the
		// wrong dimensions.
		p.setPreviewSize(m.getWidth(), m.getHeight());
		camera.setParameters(p);
		// A Y800 frame has one luminance byte per pixel, in rows: i % width is the column and i /
		// width the row, so with width 240, i = 481 is column 1 of row 2; dark modules become 0
		// and light ones 255.
		byte[] frame = new byte[m.getWidth() * m.getHeight()];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (m.get(i % m.getWidth(), i / m.getWidth()) ? 0 : 255);
		}
		return frame;
	}

	/** Builds the screen while the device is offline, then goes back online. */
	public static <T extends Activity> T openOffline(Class<T> screen, Intent start) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved and removed, so the screen sees no connection while it sets
		// up; it is put back afterwards so that later requests can reach the server.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		T a = Robolectric.buildActivity(screen, start).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		return a;
	}

	/** Drags the list up from its foot, which asks for its next page. */
	public static void footerPull(ListView list) {
		// A press at y = 300 and a release at y = 50 form an upward drag of 250 pixels on the
		// list.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 50, 0));
	}

	public static TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	@Test
	public void filterZonesAndOpenOne() throws Exception {
		WSXJPMActivity zones = Robolectric.buildActivity(WSXJPMActivity.class, new Intent().putExtra("INSPECTION_TYPE", "0")).setup().get();
		zones.findViewById(R.id.kcool_title_image).performClick();
		// The filter intent is kept, because receiveResult must be given the same intent the zone
		// list started.
		Intent toFilter = shadowOf(zones).getNextStartedActivity();
		WSXJFilterActivity filter = Robolectric.buildActivity(WSXJFilterActivity.class, toFilter).setup().get();
		View tree = filter.findViewById(R.id.layout_tree);
		TestServer.await(() -> withText(tree, "科技园网点巡检") != null);
		((View) withText(tree, "科技园网点巡检").getParent()).findViewById(R.id.check).performClick();
		filter.findViewById(R.id.kcool_title_image).performClick();
		// Hands the filter's result back to the zone list as if the filter screen had returned.
		shadowOf(zones).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		ListView list = (ListView) zones.findViewById(R.id.gridview);
		TestServer.await(() -> list.getAdapter().getCount() == 3 && row(list, "科技园网点巡检") != null);
		assertEquals("已筛选：科技园网点巡检", text(zones.getWindow().getDecorView(), R.id.filter).getText().toString());
		// Opening zone 309 is expected both to start its inspection shell and to mark the zone as
		// read on the server.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(zones).getNextStartedActivity();
		assertEquals(WSActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("309", next.getStringExtra("data_tag_discuss_id"));
		TestServer.await(() -> "0".equals(rows("pms", "PMID", "309").get(0).get("UNREAD")));
	}

	@Test
	public void ordinaryPatrolScoreCommentWithPictureAndPassRate() throws Exception {
		Activity a = tab(WSActivityNew.class, zone(WSActivityNew.class, "309", "0").putExtra("SHOPID", "S001"));
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "卫生检查") != null);
		// Checking the category node expands it, which adds its items as rows.
		row(list, "卫生检查").findViewById(R.id.inspection_tree_check).performClick();
		TestServer.await(() -> row(list, "地面清洁") != null);

		row(list, "地面清洁").findViewById(R.id.inspection_score).performClick();
		// Submitting without changing the score stores 10.0; the last record is read because
		// earlier runs on the same item may have stored grades too.
		popup().getContentView().findViewById(R.id.score_submit).performClick();
		TestServer.await(() -> !popup().isShowing());
		List<Map<String, String>> scored = rows("comments", "SEQID", "732");
		assertEquals("10.0", scored.get(scored.size() - 1).get("GRADE"));

		row(list, "地面清洁").findViewById(R.id.inspection_description).performClick();
		View send = popup().getContentView();
		text(send, R.id.kcool_vmchat_et_msg).setText("地面有水渍");
		// The image button, then takePhoto, attaches a picture before the send; the picture's file
		// record is keyed by the comment's COMMENTID.
		send.findViewById(R.id.kcool_vmchat_btn_image).performClick();
		TestServer.takePhoto(a);
		send.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> !popup().isShowing());
		assertEquals(1, rows("files", "SEQID", rows("comments", "CONTENT", "地面有水渍").get(0).get("COMMENTID")).size());

		row(list, "价签合格率").findViewById(R.id.inspection_score).performClick();
		View rate = popup().getContentView();
		// 25 checked, 23 passed
		text(rate, R.id.hgl_input).setText("25");
		text(rate, R.id.hgl_check_input).setText("23");
		rate.findViewById(R.id.hgl_submit).performClick();
		TestServer.await(() -> !rows("hgl", "TASKID", "733").isEmpty());
		// 23 passed out of 25 checked gives 23 / 25 = 0.92, stored as a rate of 92.
		assertEquals("25 23 92", hgl(0));

		// a pass rate kept as a draft, sent later from the draft box of the zone list
		row(list, "价签合格率").findViewById(R.id.inspection_score).performClick();
		text(rate, R.id.hgl_input).setText("25");
		text(rate, R.id.hgl_check_input).setText("23");
		rate.findViewById(R.id.save_draft).performClick();
		// The draft box is reached through the zone list; item 1 of the box list holds this pass
		// rate, and its first draft opens the pass-rate screen.
		WSXJPMActivity zones = Robolectric.buildActivity(WSXJPMActivity.class, new Intent().putExtra("INSPECTION_TYPE", "0")).setup().get();
		zones.findViewById(R.id.kcool_mydraftbox_submit).performClick();
		Activity boxes = Robolectric.buildActivity(MODraftBoxListActivity.class, shadowOf(zones).getNextStartedActivity()).setup().get();
		shadowOf((ListView) boxes.findViewById(R.id.mlist)).performItemClick(1);
		Activity drafts = Robolectric.buildActivity(MODraftBoxActivity.class, shadowOf(boxes).getNextStartedActivity()).setup().get();
		shadowOf((ListView) drafts.findViewById(R.id.listView)).performItemClick(0);
		Activity hgl = Robolectric.buildActivity(HglOrdinaryActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
		// This button on the pass-rate screen sends the draft, giving item 733 a second pass-rate
		// record.
		hgl.findViewById(R.id.kcool_image_layout1).performClick();
		TestServer.await(() -> rows("hgl", "TASKID", "733").size() == 2);
		assertEquals("25 23 92", hgl(1));
	}

	/** TOTAL, PASS and RATE of the i-th pass rate stored for item 733. */
	static String hgl(int i) {
		// get(i) throws when fewer than i + 1 records exist.
		Map<String, String> r = rows("hgl", "TASKID", "733").get(i);
		return r.get("TOTAL") + " " + r.get("PASS") + " " + r.get("RATE");
	}

	@Test
	public void patrolCommentKeptAsDraftIsSentFromTheDraftBox() throws Exception {
		Activity a = tab(WSActivityNew.class, zone(WSActivityNew.class, "309", "0").putExtra("SHOPID", "S001"));
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "门口整洁") != null);
		row(list, "门口整洁").findViewById(R.id.inspection_description).performClick();
		text(popup().getContentView(), R.id.kcool_vmchat_et_msg).setText("门口堆放纸箱");
		// Saving as a draft leaves the server without the comment until it is sent from the draft
		// box.
		popup().getContentView().findViewById(R.id.kcool_save_draft).performClick();
		Activity boxes = Robolectric.buildActivity(MODraftBoxListActivity.class).setup().get();
		shadowOf((ListView) boxes.findViewById(R.id.mlist)).performItemClick(1);
		Activity drafts = Robolectric.buildActivity(MODraftBoxActivity.class, shadowOf(boxes).getNextStartedActivity()).setup().get();
		// The title image and then back are clicked before the send, and the draft must still be
		// there to send afterwards.
		drafts.findViewById(R.id.kcool_title_image).performClick();
		drafts.findViewById(R.id.kcool_title_back).performClick();
		// This button asks for confirmation; only the dialog's positive button sends the draft.
		drafts.findViewById(R.id.download).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> !rows("comments", "CONTENT", "门口堆放纸箱").isEmpty());
		assertEquals("734", rows("comments", "CONTENT", "门口堆放纸箱").get(0).get("SEQID"));
	}

	@Test
	public void itemDetailCommentsAndScoreHistory() throws Exception {
		// Starts the item detail of item 734 with inspection rights, a full score of 10 and no
		// pass-rate check.
		Intent start = zone(WSInspectionContent.class, "309", "0").putExtra("data_tag_discuss_type", 2)
				.putExtra("data_tag_item_id", "734").putExtra("XJAUTH", "Y").putExtra("GRANDE", "10").putExtra("HASRATECHECK", "N");
		WSInspectionContent a = Robolectric.buildActivity(WSInspectionContent.class, start).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Waits both for the header score and for the comment row, since they load separately.
		TestServer.await(() -> withText(list, "得分 : 9/10") != null && row(list, "门口有杂物") != null);
		assertEquals(View.GONE, ((View) row(list, "门口有杂物").findViewById(R.id.kcool_discuss_praise_img).getParent()).getVisibility()); // no 赞 on a remark that is no problem
		// The header opens the score history table, which lists the stored grade 9.
		a.findViewById(R.id.kcool_head_view).performClick();
		Activity table = Robolectric.buildActivity(WSInspectionTable.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(table.getWindow().getDecorView(), "9") != null);
		a.findViewById(R.id.commentbutton).performClick();
		assertEquals(WSReplyCreateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The score history opened offline lists nothing; back online, a pull at its foot lists the first page of 20. */
	@Test
	public void scoreHistoryOpenedOfflineListsTheFirstPageOnAFooterPull() throws Exception {
		// Stores 25 grades, "61" to "625", for task 739, all with one date; with i = 25 the grade
		// is "6" + 25 = "625".
		for (int i = 1; i <= 25; i++) {
			stubserver.KcoolServer.get().getStore().table("comments").insert(Map.of("KIND", "task", "SEQID", "739", "USERID", "1002",
					"GRADE", "6" + i, "DATE", "2024-05-03 10:00:00"));
		}
		Activity table = openOffline(WSInspectionTable.class, new Intent().putExtra("taskid", "739"));
		ListView list = (ListView) table.findViewById(R.id.listview);
		// Nothing was loaded while offline; the pull at the foot is what fetches the first page.
		footerPull(list);
		TestServer.await(() -> list.getCount() > 0);
		// The header and footer views are left out of the count, so only data rows are counted
		// against a page size of 20.
		assertEquals(20, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first data row shows "625", the grade inserted last.
		assertEquals("625", text(TestServer.row(list, list.getHeaderViewsCount()), R.id.kcool_item_score).getText().toString());
	}

	@Test
	public void bankInspectionGradeDetailHistoryAndAchievementEntry() throws Exception {
		// Zone 310 with inspection type "2" is the bank inspection; its score button stores a
		// grade of "1" straight away, with no popup.
		Activity a = tab(WSActivityNew.class, zone(WSActivityNew.class, "310", "2"));
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "现金管理") != null);
		row(list, "现金管理").findViewById(R.id.inspection_score).performClick();
		TestServer.await(() -> !rows("comments", "SEQID", "742").isEmpty());
		assertEquals("1", rows("comments", "SEQID", "742").get(0).get("GRADE"));

		// The standard button of this item opens the bank detail, and the detail's header opens
		// its grade history.
		row(list, "现金管理").findViewById(R.id.inspection_standard).performClick();
		Activity detail = Robolectric.buildActivity(BankInspectionContent.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(detail.findViewById(R.id.listview), "现金日清日结") != null);
		detail.findViewById(R.id.kcool_head_view).performClick();
		Activity table = Robolectric.buildActivity(BankInspectionTable.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(table.getWindow().getDecorView(), "张三") != null);

		// On this item the standard button starts achievement entry instead, carrying the item's
		// copy id.
		row(list, "柜台服务").findViewById(R.id.inspection_standard).performClick();
		Intent entry = shadowOf(a).getNextStartedActivity();
		assertEquals(InputAchievement.class.getName(), entry.getComponent().getClassName());
		assertEquals("901", entry.getStringExtra("COPYWPID"));
	}

	@Test
	public void dataCentreInspectionEntersAValue() throws Exception {
		// Zone 311 with inspection type "4" is the data-centre inspection; its comment is stored
		// against item 751.
		Activity a = tab(DataCenterInspectionActivity.class, zone(DataCenterInspectionActivity.class, "311", "4"));
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "机房温度") != null);
		row(list, "机房温度").findViewById(R.id.inspection_description).performClick();
		text(popup().getContentView(), R.id.kcool_vmchat_et_msg).setText("机房温度偏高");
		popup().getContentView().findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> !rows("comments", "CONTENT", "机房温度偏高").isEmpty());
		assertEquals("751", rows("comments", "CONTENT", "机房温度偏高").get(0).get("SEQID"));
	}

	@Test
	public void assetInspectionSearchAndAssetQrScan() throws Exception {
		// Built like tab(), but the shell is kept as well, because the scan button sits in the
		// shell's title bar.
		ActivityGroup shell = Robolectric.buildActivity(WSActivityNew.class, zone(WSActivityNew.class, "312", "5")).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Activity a = shell.getLocalActivityManager().getActivity("WSInspectionActivity");
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "复印机") != null);
		// The typed key only takes effect on the hint click, after which the list keeps 打印机 and
		// drops 复印机.
		text(a.getWindow().getDecorView(), R.id.kcool_layout_knosearchKey).setText("打印");
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> row(list, "复印机") == null && row(list, "打印机") != null);

		shell.findViewById(R.id.kcool_title_image).performClick();
		AssetManagActivity scanner = Robolectric.buildActivity(AssetManagActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// surfaceCreated is called by hand, since no real surface is ever created, and the camera
		// opened next is the one the frame is sized for.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.surface_view)).getHolder());
		Camera camera = Camera.open();
		// The frame is handed to the scanner's preview callback directly, as if the camera had
		// produced it.
		scanner.previewCallback.onPreviewFrame(qrFrame("assetid:A0002", camera), camera);
		TestServer.await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Activity asset = Robolectric.buildActivity(AssetByTagMsgActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
		assertTrue(text(asset.getWindow().getDecorView(), R.id.assetbytag_tv).getText().toString().contains("HP-200"));
		// Scoring from the asset page stores a grade of "1" for item 761 and closes the page.
		asset.findViewById(R.id.inspection_detail_score).performClick();
		TestServer.await(() -> asset.isFinishing());
		assertEquals("1", rows("comments", "SEQID", "761").get(0).get("GRADE"));
	}

	@Test
	public void shopProductScanPostsTheShelfCheckToTheZoneChat() throws Exception {
		// The group id names the zone chat that the shelf summary is later posted to.
		Intent start = zone(WSActivityNew.class, "309", "0").putExtra("SHOPID", "S001").putExtra("data_tag_group_id", "609");
		Activity shell = Robolectric.buildActivity(WSActivityNew.class, start).setup().get();
		shell.findViewById(R.id.kcool_title_image).performClick();
		WSQrCodeScanActivity scanner = Robolectric.buildActivity(WSQrCodeScanActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.surface_view)).getHolder());
		Camera camera = Camera.open();
		scanner.previewCallback.onPreviewFrame(qrFrame("6901234567890", camera), camera);
		ActivityController<CommodityDetailsActivity> first = Robolectric.buildActivity(CommodityDetailsActivity.class, shadowOf(scanner).getNextStartedActivity()).setup();
		// Lets the details screen's delayed work run before the product name is awaited.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		TestServer.await(() -> withText(first.get().getWindow().getDecorView(), "矿泉水") != null);
		assertFalse(first.get().findViewById(R.id.not_commidty_info_tv).isShown());
		// The product is marked as low in stock, then scanning continues and the first details
		// screen is torn down.
		first.get().findViewById(R.id.low_stocks_bt).performClick();
		first.get().findViewById(R.id.continue_scan_bt).performClick();
		first.pause().stop().destroy();
		// the scanner keeps a goods' flags on one thread and sends the summary on another: the send waits until they are kept
		Field kept = WSQrCodeScanActivity.class.getDeclaredField("mLowStocksList");
		// The list is private, so it is read through reflection; the wait ends once the one
		// flagged product is kept.
		kept.setAccessible(true);
		TestServer.await(() -> ((List<?>) kept.get(scanner)).size() == 1);

		// Scanning the same code again opens a second details screen, whose send button becomes
		// enabled later.
		scanner.previewCallback.onPreviewFrame(qrFrame("6901234567890", camera), camera);
		Activity second = Robolectric.buildActivity(CommodityDetailsActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		TestServer.await(() -> second.findViewById(R.id.send_message_bt).isEnabled());
		second.findViewById(R.id.send_message_bt).performClick();
		TestServer.await(() -> !rows("immessages", "GROUPID", "609").isEmpty());
		// The chat message lists one low-stock product, with its name and code.
		assertTrue(rows("immessages", "GROUPID", "609").get(0).get("CONTENT").contains("库存不足 : 1\n矿泉水 (G001)"));
	}
}
