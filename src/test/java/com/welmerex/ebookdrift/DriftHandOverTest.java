/*
 * Drives the drift-book screens end to end against the stub server: each test builds activities
 * with Robolectric, taps their views, and feeds them camera frames, sensor events or push
 * broadcasts. It then checks both what the screens show and the rows of the server's driftbooks
 * table. Results pass between screens by hand through receiveResult, because Robolectric does not
 * deliver them itself. Since KcoolTestRunner keeps the server in the JVM's own class loader,
 * book() reads the same rows the app's requests changed. setUp logs the default account in, and a
 * test that acts as another account logs in again, which replaces the session.
 */
package com.welmerex.ebookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import cn.jpush.android.api.JPushInterface;

import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.kcool.KcoolTestRunner;
import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.http.HttpManager;

@RunWith(KcoolTestRunner.class)
public class DriftHandOverTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login();
	}

	/**
	 * Returns the driftbooks row whose key is id, read straight from the running server's store
	 * rather than through the app, so a test can check what a request changed.
	 */
	private static Map<String, String> book(String id) {
		return stubserver.KcoolServer.get().getStore().table("driftbooks").byKey(id);
	}

	/** The row of a record list whose first line (the book name) is name, once the list shows it. */
	private static View row(DriftRecordActivity a, int page, String name) throws Exception {
		// Each page of the view pager holds its own list, and page picks the tab's page by child
		// index.
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.kcool_discuss_viewpager);
		AbsListView list = (AbsListView) pages.getChildAt(page).findViewById(R.id.list_view);
		// texts puts a "|" after every row, so this only proves that some row's text ends with
		// name; the loop below then looks for an exact match.
		TestServer.await(() -> TestServer.texts(list, R.id.record_text_one).contains(name + "|"));
		int i = 1; // 第 0 行是下拉刷新头
		// The await above ensures a matching row exists, so the loop stops there; each step builds
		// a fresh row view through the adapter.
		while (!name.equals(((TextView) TestServer.row(list, i).findViewById(R.id.record_text_one)).getText().toString()))
			i++;
		return TestServer.row(list, i);
	}

	/** Opens the scan screen and shows its camera one NV21 frame: white, with the picture px (w wide, grey 0–255) at the top left. */
	private static EBookScanCode scan(Intent in, int[] px, int w) {
		// Gives every MediaPlayer source empty media info, so a player the scan screen prepares is
		// not refused by Robolectric for an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		EBookScanCode scan = Robolectric.buildActivity(EBookScanCode.class, in).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
		// Plays the surface's arrival to every callback the screen registered, as a real
		// SurfaceView would once its surface exists.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		// The shadow camera's preview size sets the frame dimensions the screen's decoder expects.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is a full-size luma plane followed by a half-size chroma plane, hence
		// width × height × 3 / 2 bytes; filling with 255 makes every pixel the picture does not
		// cover white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		for (int i = 0; i < px.length; i++)
			frame[i / w * size.width + i % w] = (byte) px[i];
		// Calls the screen's preview callback directly with the frame, so its decoding runs as it
		// would for a live camera.
		scan.previewCallback.onPreviewFrame(frame, camera);
		return scan;
	}

	private static boolean listed(String mode, String id) {
		// manageDatas holds one cached list per mode key; the check passes when any entry in that
		// list has the book's ID.
		return DriftRecordFragment.manageDatas.get(mode).datas.stream().anyMatch(d -> id.equals(d.ID));
	}

	@Test
	public void scanTheOwnersQrToReceiveTheBook() throws Exception {
		// A record screen opened with TYPE 1005; clicking one of its book rows starts the scan
		// screen, whose intent is captured next.
		DriftRecordActivity rec = Robolectric.buildActivity(DriftRecordActivity.class, new Intent().putExtra("TYPE", 1005)).setup().get();
		row(rec, 0, "三体").performClick();
		Intent scanIntent = shadowOf(rec).getNextStartedActivity();
		// 相机拍到漂书人出示的交书二维码
		BitMatrix qr = new QRCodeWriter().encode("9003:1002", BarcodeFormat.QR_CODE, 200, 200);
		// Renders the QR matrix as a 200 × 200 grey picture in row-major order, the layout scan()
		// expects with w = 200.
		int[] px = new int[200 * 200];
		// Index i maps to x = i % 200 and y = i / 200; set modules become black (0) and the rest
		// white (255).
		for (int i = 0; i < px.length; i++)
			px[i] = qr.get(i % 200, i / 200) ? 0 : 255;
		// Decoding this frame makes the screen send the hand-over request and then finish.
		EBookScanCode scan = scan(scanIntent, px, 200);
		TestServer.await(() -> scan.isFinishing());
		// After the scan the book row holds STATE 3 and THEUSER 1001, the account setUp logged in.
		assertEquals("3|1001", book("9003").get("STATE") + "|" + book("9003").get("THEUSER"));

		// Hands the scan screen's result back to the record screen, which then shows its dialog
		// and moves the book from mode 6's list to mode 7's.
		shadowOf(rec).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("您已成功领取图书", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_one)).getText().toString());
		assertTrue(listed("7", "9003") && !listed("6", "9003"));

		// 漂书人（李四）的漂书记录与已交图书都写领取人
		TestServer.login("lisi", "123456");
		// A record screen with no TYPE extra, for the account that handed the book over; the await
		// checks that its drift list names the receiver.
		AbsListView drifted = (AbsListView) Robolectric.buildActivity(DriftRecordActivity.class).setup().get().findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(drifted, R.id.record_text_two).contains("领取人：张三|"));
		DriftRecordActivity hand = Robolectric.buildActivity(DriftRecordActivity.class, new Intent().putExtra("TYPE", 1004)).setup().get();
		// Switching to the second tab fills page 1 of the pager, which row() then reads.
		hand.findViewById(R.id.kcool_discuss_rb2).performClick();
		assertEquals("领取人：张三", ((TextView) row(hand, 1, "三体").findViewById(R.id.record_text_two)).getText().toString());
	}

	/**
	 * Native graphics gives real bitmap pixels, which getPixels and the QR decoder below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showMyQrThenTheReceiversScanArrives() throws Exception {
		DriftRecordActivity rec = Robolectric.buildActivity(DriftRecordActivity.class, new Intent().putExtra("TYPE", 1004)).setup().get();
		row(rec, 0, "活着").performClick();
		Intent qrIntent = shadowOf(rec).getNextStartedActivity();
		HandBookQRCode qr = Robolectric.buildActivity(HandBookQRCode.class, qrIntent).setup().get();
		ImageView img = (ImageView) qr.findViewById(R.id.scann_img);
		// 服务器按记录生成的二维码图（200×200）已显示：书号:领书人
		TestServer.await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 200);
		// getPixels fills px with ARGB ints, which RGBLuminanceSource reads directly.
		int[] px = new int[200 * 200];
		((BitmapDrawable) img.getDrawable()).getBitmap().getPixels(px, 0, 200, 0, 0, 200, 200);
		assertEquals("9004:1002", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, px)))).getText());

		// 领书人（李四）用扫码页扫这张图：书交到他手里
		TestServer.login("lisi", "123456");
		// The same ARGB pixels serve as the camera picture: the (byte) cast in scan() keeps the
		// low 8 bits, so opaque black 0xFF000000 gives 0 and white 0xFFFFFFFF gives 0xFF.
		EBookScanCode scan = scan(new Intent().putExtra("CODE", 1), px, 200);
		TestServer.await(() -> scan.isFinishing());
		assertEquals("3|1002", book("9004").get("STATE") + "|" + book("9004").get("THEUSER"));

		// 领书人扫码后，推送送到漂书人
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "K-Cool").putExtra(JPushInterface.EXTRA_MESSAGE, "李四已领取《活着》")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushType\":\"9_A\",\"userName\":\"李四\"}"));
		// Delivers the push broadcast on the main looper, so its receiver shows the "received"
		// dialog before the next line reads it.
		ShadowLooper.idleMainLooper();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("李四已成功领取图书", ((TextView) done.findViewById(R.id.text_one)).getText().toString());
		// Confirming the dialog finishes the QR screen after a delay, so the looper is advanced
		// 200 ms before the check.
		done.findViewById(R.id.confirm_bt).performClick();
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		assertTrue(qr.isFinishing());
		// Passing the QR screen's result back moves the book from mode 4's list to mode 5's.
		shadowOf(rec).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertTrue(listed("5", "9004") && !listed("4", "9004"));
	}

	/**
	 * Checks that the plain record list loads, then that a book put back to the sea changes only
	 * its own row and the server state.
	 */
	@Test
	public void recordsThenPutABookBackToTheSea() throws Exception {
		DriftRecordActivity mine = Robolectric.buildActivity(DriftRecordActivity.class).setup().get();
		AbsListView drifted = (AbsListView) mine.findViewById(R.id.list_view);
		TestServer.await(() -> TestServer.texts(drifted, R.id.record_text_one).contains("漂流中|"));

		DriftRecordActivity rec = Robolectric.buildActivity(DriftRecordActivity.class, new Intent().putExtra("TYPE", 1005)).setup().get();
		rec.findViewById(R.id.kcool_discuss_rb2).performClick();
		View row = row(rec, 1, "追风筝的人");
		// Before the put-back, the row shows a countdown of 7 days.
		assertEquals("距离放归书海还有7天", ((TextView) row.findViewById(R.id.record_text_two)).getText().toString());
		// Builds another row after the first one, so the click on the earlier row must still act
		// on its own book even though the adapter has built a later one since.
		row(rec, 1, "百年孤独"); // 另一本在读的书，后绘出
		row.performClick();
		// Submitting the dialog sends the put-back request, which sets the book's STATE to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		TestServer.await(() -> "1".equals(book("9005").get("STATE")));
		TestServer.await(() -> "放归书海成功".equals(ShadowToast.getTextOfLatestToast()));
		// A row rebuilt after the reply shows the shake count instead of the countdown, while the
		// other book's row still shows its countdown.
		assertEquals("被1个人摇到过", ((TextView) row(rec, 1, "追风筝的人").findViewById(R.id.record_text_two)).getText().toString());
		assertEquals("距离放归书海还有7天", ((TextView) row(rec, 1, "百年孤独").findViewById(R.id.record_text_two)).getText().toString());
	}

	/**
	 * Shakes the phone, claims the book found and checks the call intent aimed at its holder.
	 */
	@Test
	public void shakeClaimAndContactTheOwner() throws Exception {
		// 主页启动时已取我的漂流信息（TwoGenerHomeActivity.findUserCommand）
		MyApplication.myApp.sDriftPassInfo = ((RspFindUserCommand) HttpManager.doPostWebServiceEvent(new ReqFindUserCommand(),
				RuntimeEnvironment.getApplication())).getInfo();
		// Registers an accelerometer with the shadow SensorManager, so the shake screen's listener
		// has a sensor and later receives the events sent to it.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		DriftEBookShake a = Robolectric.buildActivity(DriftEBookShake.class).setup().get();
		// Opening the place picker and choosing its first entry sets the hand-over place shown in
		// hand_book_tv.
		a.findViewById(R.id.hand_book_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("总部一楼大厅", ((TextView) a.findViewById(R.id.hand_book_tv)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.shake_no_chance_img).getVisibility()); // 还有摇书机会
		// Runs the main-looper tasks due in the first 2 seconds before any shake is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 摇手机：两次加速度读数相隔 150 毫秒
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 0 }).build());
		// Moves both the looper clock and the wall clock forward 150 ms between the readings, so
		// the gap holds whichever clock the listener measures.
		ShadowLooper.idleMainLooper(150, MILLISECONDS);
		Thread.sleep(150);
		// A jump from 0 to 30 on every axis within that gap is the movement the test counts as a
		// shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 30, 30, 30 }).build());
		// The search answers on a request thread, so each poll advances the looper 100 ms until
		// the screen starts its result activity.
		TestServer.await(() -> {
			ShadowLooper.idleMainLooper(100, MILLISECONDS);
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		Intent found = shadowOf(a).getNextStartedActivity();
		// The started intent carries the shake count text the result screen shows.
		assertEquals("2次", found.getStringExtra("NUMBER"));

		DriftEBookShakeResult r = Robolectric.buildActivity(DriftEBookShakeResult.class, found).setup().get();
		assertEquals("李四", ((TextView) r.findViewById(R.id.hand_book_info)).getText().toString());
		r.findViewById(R.id.submit).performClick();
		// Claiming sets the book's STATE to 2 and records the claiming account, 1001, as
		// THERECUSER.
		TestServer.await(() -> "2".equals(book("9001").get("STATE")));
		assertEquals("1001", book("9001").get("THERECUSER"));
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DriftShowDialog);
		// Confirming the success dialog opens the contact dialog, whose call button starts a dial
		// intent with the holder's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_now).performClick();
		assertEquals("tel:13800000002", shadowOf(r).getNextStartedActivity().getDataString());
		// The result screen finishes after a delay, so the looper runs 200 ms before the check.
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		assertTrue(r.isFinishing());
	}

	@Test
	public void claimThenSaveTheOwnerToContacts() throws Exception {
		// Fetches and caches the drift info as the home screen would, since the result screen
		// reads it from MyApplication.
		MyApplication.myApp.sDriftPassInfo = ((RspFindUserCommand) HttpManager.doPostWebServiceEvent(new ReqFindUserCommand(),
				RuntimeEnvironment.getApplication())).getInfo();
		// 摇到李四的《人类简史》，摇一摇页把摇到的书交给结果页
		ShakeEBookInfo info = new ShakeEBookInfo();
		// Builds by hand the found-book info the shake screen would pass on.
		info.ID = "9006";
		info.BOOKNAME = "人类简史";
		info.THEUSER = "1002";
		info.THEUSERANDORG = "李四";
		info.THEUSERPHONE = "13800000002";
		DriftEBookShakeResult r = Robolectric.buildActivity(DriftEBookShakeResult.class,
				new Intent().putExtra("INFO", info).putExtra("NUMBER", "2次")).setup().get();
		r.findViewById(R.id.submit).performClick();
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DriftShowDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
		// After the success dialog is confirmed, the latest dialog is the contact one, which names
		// the holder.
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("联系人：李四", ((TextView) contact.findViewById(R.id.contacts_tv)).getText().toString());
		contact.findViewById(R.id.save_communication).performClick();
		// Among the content provider inserts made by saving the contact, picks the one with the
		// structured-name MIME type; its data2 column holds the given name.
		ContentValues name = shadowOf(r.getContentResolver()).getInsertStatements().stream().map(i -> i.getContentValues())
				.filter(v -> "vnd.android.cursor.item/name".equals(v.getAsString("mimetype"))).findFirst().get();
		assertEquals("李四", name.getAsString("data2"));
	}

	/** The result screen opened before any screen cached the drift info fetches it; a tap on claim then asks the server (for a book claimed meanwhile). */
	@Test
	public void claimBeforeTheDriftInfoIsCached() throws Exception {
		// Logs in as the second account and clears the cached drift info, so the result screen
		// must fetch it on opening.
		TestServer.login("lisi", "123456");
		MyApplication.myApp.sDriftPassInfo = null;
		ShakeEBookInfo info = new ShakeEBookInfo();
		info.ID = "9003";
		info.THEUSERANDORG = "李四";
		// Opening the result screen starts that fetch in the background.
		DriftEBookShakeResult r = Robolectric.buildActivity(DriftEBookShakeResult.class,
				new Intent().putExtra("INFO", info).putExtra("NUMBER", "3次")).setup().get();
		// Lets the fetch answer before the tap, so the tap's own request is the only one in
		// flight.
		TestServer.settle();
		r.findViewById(R.id.submit).performClick();
		// The server's reply to the claim shows up as a toast with the text "ok".
		TestServer.await(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
	}
}
