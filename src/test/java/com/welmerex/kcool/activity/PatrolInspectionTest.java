package com.welmerex.kcool.activity;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.GroupHost;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.model.ZoneInfo;

@RunWith(KcoolTestRunner.class)
// the scanner screens load zbar's native iconv in their static blocks: instrumented, that call is harmless
@Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class},
		instrumentedPackages = {"com.welmerex.kcool.activity.AssetManagActivity", "com.welmerex.kcool.activity.WSQrCodeScanActivity"})
public class PatrolInspectionTest {

	@Before
	public void login() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestServer.login();
		// the scanners' beep: the host's media player plays any sound
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
	}

	/** The first view under root (or in the rows its lists' adapters make) that shows the text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
			View v = row((ListView) root, text);
			if (v != null) {
				return withText(v, text);
			}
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

	public static Intent zone(Class<? extends Activity> screen, String pmId, String xjlx) {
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
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(zones).getNextStartedActivity();
		assertEquals(WSActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("309", next.getStringExtra("data_tag_discuss_id"));
		TestServer.await(() -> "0".equals(stubserver.KcoolServer.get().getStore().table("pms").byKey("309").get("UNREAD")));
	}

	/** The row view the list's adapter makes for the item that shows the text. */
	public static View row(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (withText(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	public static android.widget.PopupWindow popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static java.util.List<java.util.Map<String, String>> rows(String table, String field, String value) {
		java.util.List<java.util.Map<String, String>> out = new java.util.ArrayList<>();
		for (java.util.Map<String, String> r : stubserver.KcoolServer.get().getStore().table(table).rows()) {
			if (value.equals(r.get(field))) {
				out.add(r);
			}
		}
		return out;
	}

	@Test
	public void ordinaryPatrolScoreCommentWithPictureAndPassRate() throws Exception {
		Intent start = zone(WSActivityNew.class, "309", "0").putExtra("SHOPID", "S001").putExtra("data_tag_group_id", "609")
				.putExtra("data_tag_discuss_name", "科技园网点巡检").putExtra("data_tag_discuss_lean_project", "5");
		WSActivityNew shell = Robolectric.buildActivity(WSActivityNew.class, start).setup().get();
		WSInspectionActivity a = (WSInspectionActivity) shell.getLocalActivityManager().getActivity("WSInspectionActivity");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "卫生检查") != null);
		row(list, "卫生检查").findViewById(R.id.inspection_tree_check).performClick();
		TestServer.await(() -> row(list, "地面清洁") != null);

		row(list, "地面清洁").findViewById(R.id.inspection_score).performClick();
		popup().getContentView().findViewById(R.id.score_submit).performClick();
		TestServer.await(() -> !popup().isShowing());
		java.util.List<java.util.Map<String, String>> scored = rows("comments", "SEQID", "732");
		assertEquals("10.0", scored.get(scored.size() - 1).get("GRADE"));

		row(list, "地面清洁").findViewById(R.id.inspection_description).performClick();
		View send = popup().getContentView();
		((TextView) send.findViewById(R.id.kcool_vmchat_et_msg)).setText("地面有水渍");
		File picture = new File(a.getCacheDir(), "floor.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("com.welmerex.kcool.resultcode", 1)
				.putExtra("com.welmerex.kcool.resultfilepath", picture.getPath()));
		send.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> !popup().isShowing());
		java.util.Map<String, String> comment = rows("comments", "CONTENT", "地面有水渍").get(0);
		assertEquals("floor.png", rows("files", "SEQID", comment.get("COMMENTID")).get(0).get("NAME"));

		row(list, "价签合格率").findViewById(R.id.inspection_score).performClick();
		View rate = popup().getContentView();
		((TextView) rate.findViewById(R.id.hgl_check_input)).setText("20");
		((TextView) rate.findViewById(R.id.hgl_input)).setText("20");
		rate.findViewById(R.id.hgl_submit).performClick();
		TestServer.await(() -> !rows("hgl", "TASKID", "733").isEmpty());
		assertEquals("100", rows("hgl", "TASKID", "733").get(0).get("RATE"));

		// a pass rate kept as a draft, sent later from the draft box of the zone list
		row(list, "价签合格率").findViewById(R.id.inspection_score).performClick();
		((TextView) rate.findViewById(R.id.hgl_check_input)).setText("5");
		((TextView) rate.findViewById(R.id.hgl_input)).setText("4");
		rate.findViewById(R.id.save_draft).performClick();
		WSXJPMActivity zones = Robolectric.buildActivity(WSXJPMActivity.class, new Intent().putExtra("INSPECTION_TYPE", "0")).setup().get();
		zones.findViewById(R.id.kcool_mydraftbox_submit).performClick();
		Activity boxes = Robolectric.buildActivity(MODraftBoxListActivity.class, shadowOf(zones).getNextStartedActivity()).setup().get();
		shadowOf((ListView) boxes.findViewById(R.id.mlist)).performItemClick(1);
		Activity drafts = Robolectric.buildActivity(MODraftBoxActivity.class, shadowOf(boxes).getNextStartedActivity()).setup().get();
		shadowOf((ListView) drafts.findViewById(R.id.listView)).performItemClick(0);
		Activity hgl = Robolectric.buildActivity(HglOrdinaryActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
		hgl.findViewById(R.id.kcool_image_layout1).performClick();
		TestServer.await(() -> rows("hgl", "TASKID", "733").size() == 2);
		assertEquals("80", rows("hgl", "TASKID", "733").get(1).get("RATE"));
	}

	@Test
	public void itemDetailCommentsAndScoreHistory() throws Exception {
		Intent start = zone(WSInspectionContent.class, "309", "0").putExtra("data_tag_discuss_type", 2)
				.putExtra("data_tag_item_id", "734").putExtra("data_tag_discuss_limit", "Y").putExtra("XJAUTH", "Y")
				.putExtra("GRANDE", "10").putExtra("HASRATECHECK", "N");
		WSInspectionContent a = Robolectric.buildActivity(WSInspectionContent.class, start).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		TestServer.await(() -> withText(list, "门口整洁") != null && row(list, "门口有杂物") != null);

		a.findViewById(R.id.kcool_head_view).performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		WSInspectionTable table = Robolectric.buildActivity(WSInspectionTable.class, history).setup().get();
		TestServer.await(() -> withText(table.getWindow().getDecorView(), "9") != null);

		a.findViewById(R.id.commentbutton).performClick();
		assertEquals(WSReplyCreateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		assertEquals("得分 : 9/10", ((TextView) withText(list, "得分 : 9/10")).getText().toString());
	}

	public static Activity tab(Intent start, String xjlx) {
		start.putExtra("data_tag_discuss_lean_project", "5").putExtra("INSPECTION_TYPE", xjlx);
		Class<? extends Activity> shell = "4".equals(xjlx) ? DataCenterInspectionActivity.class : WSActivityNew.class;
		android.app.ActivityGroup group = (android.app.ActivityGroup) Robolectric.buildActivity(shell, start).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return group.getLocalActivityManager().getActivity("WSInspectionActivity");
	}

	@Test
	public void bankInspectionGradeDetailHistoryAndAchievementEntry() throws Exception {
		BankInspectionActivity a = (BankInspectionActivity) tab(zone(WSActivityNew.class, "310", "2"), "2");
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "现金管理") != null);
		row(list, "现金管理").findViewById(R.id.inspection_score).performClick();
		TestServer.await(() -> !rows("comments", "SEQID", "742").isEmpty());
		assertEquals("1", rows("comments", "SEQID", "742").get(0).get("GRADE"));

		row(list, "现金管理").findViewById(R.id.inspection_standard).performClick();
		BankInspectionContent detail = Robolectric.buildActivity(BankInspectionContent.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(detail.findViewById(R.id.listview), "现金日清日结") != null);
		detail.findViewById(R.id.kcool_head_view).performClick();
		BankInspectionTable table = Robolectric.buildActivity(BankInspectionTable.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		TestServer.await(() -> withText(table.getWindow().getDecorView(), "张三") != null);

		row(list, "柜台服务").findViewById(R.id.inspection_standard).performClick();
		Intent entry = shadowOf(a).getNextStartedActivity();
		assertEquals(com.welmerex.kcool.bank.InputAchievement.class.getName(), entry.getComponent().getClassName());
		assertEquals("901", entry.getStringExtra("COPYWPID"));
	}

	@Test
	public void dataCentreInspectionEntersAValue() throws Exception {
		DataContentInspectionActivity a = (DataContentInspectionActivity) tab(zone(DataCenterInspectionActivity.class, "311", "4"), "4");
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "机房温度") != null);
		row(list, "机房温度").findViewById(R.id.inspection_description).performClick();
		View send = popup().getContentView();
		((TextView) send.findViewById(R.id.kcool_vmchat_et_msg)).setText("机房温度偏高");
		send.findViewById(R.id.kcool_vmchat_btn_send).performClick();
		TestServer.await(() -> !rows("comments", "CONTENT", "机房温度偏高").isEmpty());
		assertEquals("751", rows("comments", "CONTENT", "机房温度偏高").get(0).get("SEQID"));
	}

	/** A QR code of the text as the camera's Y800 preview frame of a camera whose preview size fits it. */
	public static byte[] qrFrame(String text, android.hardware.Camera camera) throws Exception {
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
				.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
		android.hardware.Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(m.getWidth(), m.getHeight());
		camera.setParameters(p);
		byte[] frame = new byte[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				frame[y * m.getWidth() + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void assetInspectionSearchAndAssetQrScan() throws Exception {
		AssetsManageInspection a = (AssetsManageInspection) tab(zone(WSActivityNew.class, "312", "5"), "5");
		ListView list = (ListView) a.findViewById(R.id.main_layout);
		TestServer.await(() -> row(list, "复印机") != null);
		((TextView) a.findViewById(R.id.kcool_layout_knosearchKey)).setText("打印");
		a.findViewById(R.id.searchHint).performClick();
		TestServer.await(() -> row(list, "复印机") == null && row(list, "打印机") != null);

		a.getParent().findViewById(R.id.kcool_title_image).performClick();
		Intent scan = shadowOf(a.getParent()).getNextStartedActivity();
		AssetManagActivity scanner = Robolectric.buildActivity(AssetManagActivity.class, scan).setup().get();
		android.view.SurfaceView surface = (android.view.SurfaceView) scanner.findViewById(R.id.surface_view);
		scanner.surfaceCreated(surface.getHolder());
		android.hardware.Camera camera = android.hardware.Camera.open();
		scanner.previewCallback.onPreviewFrame(qrFrame("assetid:A0002", camera), camera);
		TestServer.await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		AssetByTagMsgActivity asset = Robolectric.buildActivity(AssetByTagMsgActivity.class,
				shadowOf(scanner).getNextStartedActivity()).setup().get();
		assertEquals(true, ((TextView) asset.findViewById(R.id.assetbytag_tv)).getText().toString().contains("HP-200"));
		asset.findViewById(R.id.inspection_detail_score).performClick();
		TestServer.await(() -> asset.isFinishing());
		assertEquals("1", rows("comments", "SEQID", "761").get(0).get("GRADE"));
	}

	@Test
	public void shopProductScanPostsTheShelfCheckToTheZoneChat() throws Exception {
		Intent start = zone(WSActivityNew.class, "309", "0").putExtra("SHOPID", "S001").putExtra("data_tag_group_id", "609")
				.putExtra("data_tag_discuss_lean_project", "5");
		WSActivityNew shell = Robolectric.buildActivity(WSActivityNew.class, start).setup().get();
		shell.findViewById(R.id.kcool_title_image).performClick();
		WSQrCodeScanActivity scanner = Robolectric.buildActivity(WSQrCodeScanActivity.class,
				shadowOf((Activity) shell).getNextStartedActivity()).setup().get();
		scanner.surfaceCreated(((android.view.SurfaceView) scanner.findViewById(R.id.surface_view)).getHolder());
		android.hardware.Camera camera = android.hardware.Camera.open();
		scanner.previewCallback.onPreviewFrame(qrFrame("6901234567890", camera), camera);
		CommodityDetailsActivity goods = Robolectric.buildActivity(CommodityDetailsActivity.class,
				shadowOf(scanner).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		TextView name = (TextView) goods.findViewById(R.id.goodsname_tv);
		TestServer.await(() -> "矿泉水".equals(name.getText().toString()));
		goods.findViewById(R.id.low_stocks_bt).performClick();
		goods.findViewById(R.id.send_message_bt).performClick();
		TestServer.await(() -> !rows("immessages", "GROUPID", "609").isEmpty());
		assertEquals(true, rows("immessages", "GROUPID", "609").get(0).get("CONTENT").contains("矿泉水 (G001)"));
	}
}
