/*
 * Scans book codes from the camera preview with ZBar and opens the matching book detail screen.
 * Surface callbacks own the camera: surfaceCreated opens and configures it, surfaceChanged starts
 * the preview with a frame callback and autofocus, and surfaceDestroyed releases it. Each frame is
 * scanned as grayscale, the decoded texts are joined and split on ":", and a hit needs three
 * fields with the third containing "E". A hit stops the preview, beeps and vibrates, and passes
 * the first two fields on. Autofocus repeats every second through a handler loop.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.util.CameraConfigurationManager;
import com.welmerex.kcool.view.FinderView;

import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BookCodeScanActivity extends MyBaseActivity2 implements SurfaceHolder.Callback{

	private SurfaceView surface_view;
	private FinderView finder_view;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private ImageScanner scanner;
	private Handler autoFocusHandler;
	private CameraConfigurationManager configManager;
	private static String TAG = "BookScan";
	public static final String RECEIVER = "ScanStatisticsReceiver";
	private Toast mToast;
	public static final int SINPUTCODE = 10000;

	static {
		// Loads the native iconv library when the class loads, before any ImageScanner is created.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_code_scan_activity);
		configManager = new CameraConfigurationManager(this);

		init();
	}

	private void init() {
		setLeftBtnText("电子书二维码扫描");
		setIsbtFunVisibility(View.INVISIBLE);
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		finder_view = (FinderView) findViewById(R.id.finder_view);
		mHolder = surface_view.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third column and row, which trades some accuracy
		// for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		autoFocusHandler = new Handler();
		
		//是否播放声音
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn off the beep, but vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		
		//是否震动
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			// mCamera is null if opening failed; the failure is caught here and in the block
			// below.
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			if (finder_view != null) {
				finder_view.start();
			}

			// Rotates the preview 90 degrees for a portrait screen.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
			Log.d("BookScan", "surfaceChanged");
		} catch (Exception e) {
			Log.d("DBG", "Error starting camera preview: " + e.getMessage());
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// "Y800" reads the buffer as 8-bit luminance, which matches the leading plane of the
			// default NV21 preview frame.
			Image source = new Image(size.width, size.height, "Y800");
			source.setData(data);

			int result = scanner.scanImage(source);
			// scanImage returns the number of symbols found, so zero means this frame has no code.
			if (result != 0) {
				scan(source);

			}
		}
	};

	private void scan(Image img) {
		StringBuilder sb = new StringBuilder();

		SymbolSet syms = scanner.getResults();
		// Every symbol type is appended in the same way and the switch only changes the log label;
		// several symbols are joined with no separator.
		for (Symbol sym : syms) {
			switch (sym.getType()) {
			case Symbol.NONE:
				Log.d(TAG, "未知   : " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.CODABAR:
				Log.d(TAG, "条形码  " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.ISBN13:
				Log.d(TAG, "ISBN13图书查询   : " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.ISBN10:
				Log.d(TAG, "ISBN10图书查询  :   " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.CODE128:
				Log.d(TAG, "128编码格式二维码:  " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.QRCODE:
				Log.d(TAG, "QR码二维码  :" + sym.getData());
				sb.append(sym.getData());
				break;
			default:
				Log.d(TAG, "其他:   " + sym.getData());
				sb.append(sym.getData());
				break;
			}
		}

		// For example, "123:456:E01" gives bookID "123" and metaId "456", while "123:456" has too
		// few fields and shows the toast. The toast is reused, so repeated bad frames do not stack
		// up.
		String[] strs = sb.toString().split(":");
		if (strs == null || strs.length < 3
				|| !strs[2].contains("E")) {// 判断非电子书
			if (mToast == null) {
				mToast = Toast.makeText(this, "请扫描图书二维码", Toast.LENGTH_SHORT);
			}
			mToast.show();
		} else {
			// The frame callback is cleared and pending autofocus removed, so no further frames
			// are scanned after a hit.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			autoFocusHandler.removeCallbacks(doAutoFocus);
			playBeepSoundAndVibrate();
			finder_view.stop();
			startBookDetailActivity(strs[0], strs[1]);
		}

	}

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus completion schedules another one a second later, which makes a loop that
			// runs until the callbacks are removed or the camera is null.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (null == mCamera || null == autoFocusCallback) {
				return;
			}
			mCamera.autoFocus(autoFocusCallback);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();

			// Reads the camera's capabilities only once per activity, but applies the desired
			// parameters on every open.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(mCamera);
			}

			configManager.setDesiredCameraParameters(mCamera);
		} catch (Exception e) {
			// If opening fails, mCamera stays null; the later preview calls then fail inside their
			// try blocks.
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Clears the frame callback before releasing so no frame reaches a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	// 声音服务
	private boolean playBeep;
	private boolean vibrate;
	private static final float BEEP_VOLUME = 0.5f;
	private static final long VIBRATE_DURATION = 200L;
	private boolean initialized;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the beep so the next start plays it from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private MediaPlayer mediaPlayer;

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file
						.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A load failure leaves mediaPlayer null, which playBeepSoundAndVibrate treats as
				// beep off.
				mediaPlayer = null;
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the camera if the surface was never destroyed and dismisses any toast still
		// showing.
		releaseCamera();
		if (null != mToast) {
			mToast.cancel();
		}
	}

	private void startBookDetailActivity(String bookID, String metaId) {
		// For example, "::E" splits into "", "" and "E", which passes the check in scan but lands
		// here and restarts the preview.
		if (TextUtils.isEmpty(metaId) || TextUtils.isEmpty(bookID)) {
			resumeCamera();
		} else {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("metaId", metaId);
			intent.putExtra("KnoId", bookID);
			startActivity(intent);
		}
	}

	private void resumeCamera() {
		// Restores the frame callback, preview and autofocus that were stopped after the hit.
		finder_view.start();
		if (mCamera != null) {
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
		}
	}
}
