/*
 * Drives BookCodeScanActivity with a camera frame built in the test that holds a QR code. The test
 * checks that the decoded book code starts BookDetailActivity with KnoId 3002, and that the detail
 * then loads its title from the server. The surface callbacks are called by hand to open the
 * camera preview before the frame is passed to the activity's previewCallback.
 */
package com.welmerex.kcool.reading.bookshelf;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;

@RunWith(KcoolTestRunner.class)
public class BookCodeScanActivityTest {

	@Test
	public void scannedBookCodeOpensItsDetail() throws Exception {
		TestServer.login();
		// 设备能播放扫描提示音
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		BookCodeScanActivity a = Robolectric.buildActivity(BookCodeScanActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
		// Calling surfaceCreated on every registered callback lets the activity start its camera
		// preview as it would once a real surface exists.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		// 相机送来一帧（NV21，前 w*h 字节为亮度）：拍到的是书的二维码
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the preview size, so each matrix cell maps to one luminance byte.
		// Its first field, 3002, is the value expected later as KnoId.
		BitMatrix qr = new QRCodeWriter().encode("3002:m3002:E", BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame is w*h luminance bytes followed by w*h/2 chroma bytes. For example, a
		// 640×480 preview needs 460800 bytes, and only the first 307200 are written below.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
		// The frame goes straight to the activity's preview callback, as the camera would deliver
		// it.
		a.previewCallback.onPreviewFrame(frame, camera);

		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("3002", detail.getStringExtra("KnoId"));
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		TextView title = (TextView) d.findViewById(R.id.tv_bookTitle);
		TestServer.await(() -> "人月神话".equals(title.getText().toString()));
	}
}
