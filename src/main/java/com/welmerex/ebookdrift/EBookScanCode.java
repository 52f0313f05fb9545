/*
 * Runs a camera preview on a surface, decodes each preview frame with a ZBar ImageScanner, and
 * once the decoded text contains a colon sends the part before it to the server as a book
 * delivery. The SurfaceHolder callbacks own the camera's lifetime: surfaceCreated opens and
 * configures it, surfaceChanged starts the preview, the frame callback and a self-repeating
 * autofocus loop, and surfaceDestroyed releases it. A successful scan stops the preview, beeps and
 * vibrates, then either restarts scanning on a network error or hands the server reply to
 * mHandler, which reports it by broadcast or activity result and finishes.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqSaveDeliver;
import com.welmerex.ebookdrift.event.RspSaveDeliver;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CameraConfigurationManager;

import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class EBookScanCode extends MyBaseActivity2 implements SurfaceHolder.Callback {
	private ViewfinderView finder_view;

	private SurfaceView surface_view;

	private SurfaceHolder mHolder;

	private Camera mCamera;

	private ImageScanner scanner;

	private Handler autoFocusHandler;

	private boolean vibrate;

	private boolean playBeep;

	/**
	 * Set on the first surfaceCreated so the camera's base parameters are read only once per
	 * activity, while the desired parameters are applied to every newly opened camera.
	 */
	private boolean initialized;

	/**
	 * True while the preview runs; doAutoFocus checks it, so the focus loop stops re-arming once a
	 * scan has stopped the preview.
	 */
	private boolean previewing;

	private CameraConfigurationManager configManager;

	private MediaPlayer mediaPlayer;

	/** 震动时长设置 */
	private static final long VIBRATE_DURATION = 200L;

	/** BEEP提示音量 */
	private static final float BEEP_VOLUME = 0.5f;

	private static String TAG = "scanner_dev";

	static {
		// Loaded once when the class is initialized, so the native library is in place before
		// init() builds the ImageScanner.
		System.loadLibrary("iconv");
	}
	/**
	 * Taken from the starting intent's "CODE" extra, default 0; 0 sends the outcome as a
	 * broadcast, any other value returns it through setResult.
	 */
	private int CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_scan_code_layout);
		configManager = new CameraConfigurationManager(this);
		init();
		CODE = getIntent().getIntExtra("CODE", 0);
	}

	private void init() {
		setLeftBtnText("图书漂流扫码");
		setIsbtFunVisibility(View.INVISIBLE);

		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		finder_view = (ViewfinderView) findViewById(R.id.finder_view);

		mHolder = surface_view.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		scanner = new ImageScanner();
		// Symbol type 0 applies the setting to all symbologies; a density of 3 scans every third
		// pixel row and column, trading some accuracy for speed per frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		autoFocusHandler = new Handler();

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// In silent or vibrate ringer mode playBeep stays false, so initBeepSound creates no
		// player and a scan only vibrates.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If the camera can't be opened, the catch clears mCamera and closes the activity,
			// since nothing else here can work without it.
			mCamera = Camera.open();
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(mCamera);
			}
			configManager.setDesiredCameraParameters(mCamera);
		} catch (Exception e) {
			mCamera = null;
			finish();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null) {
			return;

		}
		// 停止camera的预览
		try {
			// The preview is stopped before the display is reconfigured; the error is ignored
			// because on the first call the preview may not have started yet.
			mCamera.stopPreview();
		} catch (Exception e) {

		}
		try {
			// Rotates only what is shown for portrait use; the bytes handed to onPreviewFrame keep
			// the sensor's orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			previewing = true;
			// Starts the focus loop: each autofocus completion schedules doAutoFocus, which
			// focuses again.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("DBG", "Error starting camera preview: " + e.getMessage());

		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The frame callback is cleared before release so no frame arrives for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/** 预览显示 */
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The preview size is read for every frame so the Image matches the buffer's actual
			// dimensions.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// "Y800" makes ZBar read the buffer as one byte of luminance per pixel, so only the
			// first width*height bytes of the frame are used.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// scanImage returns the number of symbols found; 0 means nothing decoded and the frame
			// is dropped.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				scan(barcode);
			}

		}

	};

	/** 获取二维码解析的字符串 */
	private void scan(Image img) {
		String resultStr = "";

		StringBuilder sb = new StringBuilder();
		SymbolSet syms = scanner.getResults();
		// Every symbol type is handled the same way except for its log label, and results are
		// appended without a separator: symbols "A" and "B:1" give "AB:1".
		for (Symbol sym : syms) {

			switch (sym.getType()) {
			case Symbol.NONE:
				Log.d(TAG, "未知   : " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.ISBN10:
				Log.d(TAG, "ISBN10图书查询  :   " + sym.getData());
				sb.append(sym.getData());
				break;

			case Symbol.ISBN13:
				Log.d(TAG, "ISBN13图书查询   : " + sym.getData());
				sb.append(sym.getData());
				break;
			case Symbol.QRCODE:
				Log.d(TAG, "QR码二维码  :" + sym.getData());
				sb.append(sym.getData());
				break;

			case Symbol.CODE128:
				Log.d(TAG, "128编码格式二维码:  " + sym.getData());

				sb.append(sym.getData());
				break;
			case Symbol.CODABAR:
				Log.d(TAG, "条形码  " + sym.getData());
				sb.append(sym.getData());
				break;
			default:
				Log.d(TAG, "其他:   " + sym.getData());
				sb.append(sym.getData());
			}

		}
		resultStr = sb.toString();
		Log.d("scanner_dev", "str=" + resultStr);

		// 识别结果
		String[] strs = resultStr.split(":");
		if (strs != null && strs.length >= 2) {
			playBeepSoundAndVibrate();
			// The frame callback is removed and the preview stopped before the request, so later
			// frames can't trigger a second delivery while this one is pending.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			previewing = false;
			finder_view.stop();
			saveDeliver(strs[0]);
		}

	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Checked on each run so the loop ends quietly after the camera is released or the
			// preview stopped.
			if (mCamera != null && previewing && autoFocusCallback != null) {
				mCamera.autoFocus(autoFocusCallback);
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Re-arms after one second whether or not focusing succeeded, keeping the focus loop
			// going.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/** 播放beep声音提示并震动 */
	private void playBeepSoundAndVibrate() {
		// mediaPlayer is null when the ringer was not normal at start or preparing the sound
		// failed; in both cases only the vibration runs.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private void initBeepSound() {
		// Builds and prepares the player only once; the volume keys are pointed at the music
		// stream the beep uses.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a read or prepare failure the player is dropped, which turns the beep off for
				// this activity.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 释放Camera资源 */
	private void releaseCamera() {
		// Does nothing if surfaceDestroyed has already released the camera.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private void saveDeliver(String BookId) {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			// With no network the request is skipped and scanning resumes: frame callback, preview
			// and focus loop are all restarted.
			finder_view.start();
			if (mCamera != null) {
				mCamera.setPreviewCallback(previewCallback);
				mCamera.startPreview();
				previewing = true;
				// Any pending doAutoFocus is removed first so only one focus loop runs after the
				// restart.
				autoFocusHandler.removeCallbacks(doAutoFocus);
				mCamera.autoFocus(autoFocusCallback);
			}
		} else {
			showLoadingDialog();
			ReqSaveDeliver rep = new ReqSaveDeliver(BookId);
			// The reply is expected back on mHandler as a REQ_SAVEDELIVER message.
			HttpThread thread = new HttpThread(mHandler, rep, this);
			thread.start();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog shown in saveDeliver is dismissed for every message before it is
			// handled.
			dissLoadingDialog();
			switch (msg.what) {
			case ReqKCoolEvent.REQ_SAVEDELIVER:
				if (msg.obj instanceof RspSaveDeliver) {
					RspSaveDeliver rsp = (RspSaveDeliver) msg.obj;
					// On success the book name and photo from the reply go out in a
					// "CAST_ACTION_BOOK_HAND" intent, either broadcast or returned with result
					// code 1002, and the activity finishes.
					if (rsp.isSuccess()) {
						Intent intent = new Intent("CAST_ACTION_BOOK_HAND");
						String  BOOKNAME = rsp.getBOOKNAME();
						String BOOKPHOTO =rsp.getBOOKPHOTO();
						intent.putExtra("BOOKNAME", BOOKNAME);
						intent.putExtra("BOOKPHOTO", BOOKPHOTO);
						if (CODE == 0) {
							sendBroadcast(intent);
						} else {
							setResult(1002, intent);
						}
						finish();
					} else {
						// On failure the intent carries TYPE "NOT_RECEIVE"; when CODE is nonzero
						// the plain setResult(1002) is replaced by the one with the intent.
						setResult(1002);
						Intent intent = new Intent("CAST_ACTION_BOOK_HAND");
						intent.putExtra("TYPE", "NOT_RECEIVE");
						if (CODE == 0) {
							sendBroadcast(intent);
						} else {
							setResult(1002, intent);
						}
						finish();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera in case the surface callbacks did not already do so.
		releaseCamera();
	}
}
