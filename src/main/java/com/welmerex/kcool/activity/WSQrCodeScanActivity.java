/*
 * Runs a live camera preview through the zbar ImageScanner and, on the first frame that yields any
 * symbol, stops capture, beeps and vibrates, and opens CommodityDetailsActivity with the decoded
 * text. A bottom dialog lets the user type a code instead, which leads to the same screen.
 * Returning from that screen restarts the preview and can reopen the input dialog. A receiver that
 * only takes this app's broadcasts collects per-item check flags into five lists guarded by mLook
 * and counts scans. On request it formats them into a summary message posted through HttpThread,
 * and a valid reply shows ScanDialog.
 */
package com.welmerex.kcool.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.dialog.ScanDialog;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveIMGroupMessageExpaEvent;
import com.welmerex.kcool.http.event.RspSaveIMGroupMessageExpaEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CameraConfigurationManager;
import com.welmerex.kcool.view.FinderView;

import java.io.IOException;
import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class WSQrCodeScanActivity extends MyBaseActivity2 implements
		SurfaceHolder.Callback {
	/**
	 * Result code a launched detail screen can return so that onActivityResult reopens the manual
	 * input dialog.
	 */
	public static final int SINPUTCODE = 10000;
	/**
	 * Action the receiver is registered for in onCreate; a broadcast must carry exactly this
	 * action to reach ScanStatisticsReceiver.
	 */
	public static final String RECEIVER = "ScanStatisticsReceiver";
	static {
		// Runs once when the class is first loaded, so the native library is present before init()
		// builds the ImageScanner.
		System.loadLibrary("iconv");
	}
	/**
	 * Opened in surfaceCreated and set to null on release or when opening fails; doAutoFocus and
	 * checkNumber check for null before using it.
	 */
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private SurfaceView surface_view;
	private FinderView finder_view;
	private ImageScanner scanner;
	private static String TAG = "scan_log";
	/**
	 * Drives the repeating autofocus loop; its pending doAutoFocus is removed whenever capture
	 * stops after a hit or a typed code.
	 */
	private Handler autoFocusHandler;
	private MediaPlayer mediaPlayer;
	/**
	 * False when the ringer was not in normal mode at init; in that case no MediaPlayer is created
	 * and no beep plays, while vibration still happens.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private static final float BEEP_VOLUME = 0.50f;
	private static final long VIBRATE_DURATION = 200L;
	private InputMethodManager inputManager;

	private String mSHOPID;

	private CameraConfigurationManager configManager;
	/**
	 * Makes initFromCameraParameters run only on the first surfaceCreated; later reopenings only
	 * reapply the desired parameters.
	 */
	private boolean initialized;
	private Dialog mInputDialog;
	private EditText mInputedit;
	private Button mInputBt = null;

	private ScanStatisticsReceiver mRecceiver;
	private String mGroupID;

	// 低库存集合
	private ArrayList<String> mLowStocksList = new ArrayList<String>();

	// 无陈列集合
	private ArrayList<String> mNoDisplayList = new ArrayList<String>();

	// 价签不符集合
	private ArrayList<String> mDoesNotMatchList = new ArrayList<String>();

	// 低标高结 集合
	private ArrayList<String> mLowElevationList = new ArrayList<String>();

	// 价格版本错误集合
	private ArrayList<String> mVersionErrorList = new ArrayList<String>();

	/**
	 * Lock held by both worker runnables while they add to, read or clear the five lists and the
	 * scan count.
	 */
	private Object mLook = new Object();

	/**
	 * Raised by each broadcast with CODE_TYPE 100003; reported and reset to 0 by SendMsgThread.
	 */
	private int ScanSunm = 0;

	/**
	 * Created on the first valid save reply and reused afterwards.
	 */
	private ScanDialog mScanDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_scan);
		Intent i = getIntent();
		// SHOPID is forwarded to every detail screen; the group id is the target of the summary
		// message.
		mSHOPID = i.getStringExtra("SHOPID");
		mGroupID = i.getStringExtra("data_tag_group_id");
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		configManager = new CameraConfigurationManager(this);

		mRecceiver = new ScanStatisticsReceiver();
		IntentFilter mRecceiverFilter = new IntentFilter();
		mRecceiverFilter.addAction(RECEIVER);
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mRecceiver, mRecceiverFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRecceiver, mRecceiverFilter);
		}
		init();
	}

	private void init() {
		setLeftBtnText("二维码/条码");
		setIsbtFunVisibility(View.INVISIBLE);
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		finder_view = (FinderView) findViewById(R.id.finder_view);
		finder_view.setTopSize(250);
		mHolder = surface_view.getHolder();
		mHolder.addCallback(this);
		// Preview surfaces on old Android releases need push buffers; newer releases set this type
		// themselves.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		scanner = new ImageScanner();
		// Config target 0 applies to all symbologies; a density of 3 makes zbar scan every third
		// row and column, which is faster but can miss very small codes.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		autoFocusHandler = new Handler();
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		mInputBt = (Button) findViewById(R.id.bg_input_edit);
		mInputBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crateInputDailog();
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Reads the field mHolder rather than the parameter, so the direct call from
		// onActivityResult with a null holder still works.
		if (mHolder.getSurface() == null) {
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception e) {

		}

		try {
			// Rotation affects only the on-screen display; frames given to previewCallback keep
			// the sensor's orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			// The callback must be set again on every restart because scan and checkNumber clear
			// it; the autoFocus call starts the loop that autoFocusCallback keeps going.
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("DBG", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or configuring fails, mCamera stays null and the later surfaceChanged
			// calls fail inside their catch blocks.
			mCamera = Camera.open();
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(mCamera);
			}
			configManager.setDesiredCameraParameters(mCamera);
		} catch (Exception e) {
			mCamera = null;
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is 8-bit grayscale, so zbar reads the first width×height bytes, which are the
			// luminance plane of the preview frame; at 640×480 that is 307200 bytes.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// scanImage returns the number of symbols found; on any hit the callback is removed
			// and preview stopped at once so later frames cannot open the detail screen twice.
			if (result != 0) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				autoFocusHandler.removeCallbacks(doAutoFocus);
				scan(barcode);
			} 
		}
	};

	/**
	 * Joins the data of every symbol with no separator, so symbols "123" and "ABC" give "123ABC";
	 * the type branches differ only in their log label. Request code 0 makes onActivityResult
	 * restart the preview on return.
	 */
	private void scan(Image img) {
		StringBuilder res = new StringBuilder();

		SymbolSet syms = scanner.getResults();
		for (Symbol sym : syms) {
			String result = "";
			switch (sym.getType()) {

			case Symbol.CODABAR:
				result = "条形码  ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;
			case Symbol.CODE128:
				result = "128编码格式二维码:  ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;
			case Symbol.ISBN13:
				result = "ISBN13图书查询   : ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;
			case Symbol.ISBN10:
				result = "ISBN10图书查询  :  ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;

			case Symbol.QRCODE:
				result = "QR码二维码  :";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;
			case Symbol.NONE:
				result = "未知   : ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
				break;
			default:
				result = "其他:   ";
				Log.d(TAG, result + sym.getData());
				res.append(sym.getData());
			}
		}
		String code = res.toString();
		playBeepSoundAndVibrate();
		Intent intent = new Intent(this, CommodityDetailsActivity.class);
		intent.putExtra("CODE", code);
		intent.putExtra("SHOPID", mSHOPID);
		setIntentData(intent);
		startActivityForResult(intent, 0);

		// Closes the input dialog if the camera found a code while it was open.
		if (mInputDialog != null && mInputDialog.isShowing()) {
			mInputDialog.dismiss();
		}
		finder_view.stop();
	}

	private void playBeepSoundAndVibrate() {
		// mediaPlayer is null when the ringer was silent at init or the beep resource failed to
		// load.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// play the beep on the music stream
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The player keeps its own reference, so the descriptor can be closed as soon as
				// setDataSource returns.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed load silently disables the beep; playBeepSoundAndVibrate checks for
				// null.
				mediaPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Schedules the next focus 1 s after each attempt, success or not; the loop ends when
			// the callback is removed or mCamera is null.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mCamera != null && autoFocusCallback != null) {
				mCamera.autoFocus(autoFocusCallback);
			}
		}
	};

	/**
	 * Receives the HttpThread reply to the summary message; only a RspSaveIMGroupMessageExpaEvent
	 * with a valid result shows the dialog. It also runs requestInput's delayed task.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReqKCoolEvent.REQ_saveIMGroupMessage_EVENT:
				if (!(msg.obj instanceof RspSaveIMGroupMessageExpaEvent)) {
					return;
				}
				RspSaveIMGroupMessageExpaEvent mReq = (RspSaveIMGroupMessageExpaEvent) msg.obj;
				if (mReq != null) {
					if (!mReq.isValidResult()) {
						return;
					} else {
						showScanDialog();
					}
				}

				break;
			}
		}
	};

	/**
	 * Builds the dialog once at full screen width at the bottom of the screen, and reuses it on
	 * later calls; every call shows it and requests the keyboard.
	 */
	private void crateInputDailog() {
		if (mInputDialog == null) {
			mInputDialog = new Dialog(this);
			mInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInputDialog.setContentView(R.layout.scan_input_dialog_layout);
			mInputDialog.getWindow().getDecorView()
					.setPadding(0, 0, 0, 0);
			mInputedit = (EditText) mInputDialog
					.findViewById(R.id.kcool_edittext_search);
			Button button = (Button) mInputDialog
					.findViewById(R.id.kcool_button_search);
			WindowManager.LayoutParams lp = mInputDialog.getWindow()
					.getAttributes();
			lp.width = ActivityUtil.getScreenWidth(this);
			mInputDialog.getWindow().setAttributes(lp);
			mInputDialog.getWindow().setGravity(Gravity.BOTTOM);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkNumber(mInputedit.getText().toString());
				}
			});
		}
		mInputDialog.show();
		requestInput();
	}

	public void requestInput() {
		// The 100 ms delay lets the dialog window appear before the edit text asks for focus and
		// the keyboard.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mInputedit.requestFocus();
				inputManager
						.showSoftInput(mInputedit, 0);
			}
		}, 100);
	}

	/**
	 * Empty or null input only shows a "number can't be empty" toast; otherwise it opens the same
	 * detail screen as a scan, clears the field and stops capture the way a hit does.
	 */
	private void checkNumber(String number) {
		if (!TextUtils.isEmpty(number)) {
			Intent intent = new Intent(this,
					CommodityDetailsActivity.class);
			if (mInputDialog.isShowing()) {
				mInputDialog.dismiss();
			}
			intent.putExtra("CODE", number);
			intent.putExtra("SHOPID", mSHOPID);
			setIntentData(intent);
			startActivityForResult(intent, 0);
			mInputedit.setText("");
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				autoFocusHandler.removeCallbacks(doAutoFocus);
			}
			finder_view.stop();
		} else {
			Toast.makeText(getApplicationContext(), "编号不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be unregistered here, or the activity leaks it.
		releaseCamera();
		unregisterReceiver(mRecceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SINPUTCODE reopens manual input; any result code restarts the finder animation and
		// the preview.
		if (resultCode == SINPUTCODE) {
			if (mInputDialog != null) {
				mInputDialog.show();
				requestInput();
			} else {
				crateInputDailog();
			}

		}
		finder_view.start();
		surfaceChanged(null, 0, 0, 0);
	};

	/**
	 * Dispatches on CODE_TYPE: 100001 records one item's flags on a new thread, 100002 sends the
	 * summary on a new thread, 100003 counts a scan; a missing extra gives -1, and -1 or any other
	 * value is ignored.
	 */
	class ScanStatisticsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("CODE_TYPE", -1);
			if (type == 100001) {
				ScanStatisticsThread mScanStatisticsThread = new ScanStatisticsThread(
						intent);
				new Thread(mScanStatisticsThread).start();
			} else if (type == 100002) {
				SendMsgThread mSendMsgThread = new SendMsgThread();
				mSendMsgThread.start();
			} else if (type == 100003) {
				ScanSunm++;
			}
		}

	}

	class ScanStatisticsThread implements Runnable {

		Intent intent = null;

		public ScanStatisticsThread(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			synchronized (mLook) {
				// Items without GOODSNO are skipped. Each flag equal to exactly 1 adds "name
				// (goodsno)" to its list, so CODENAME "Milk" and GOODSNO "A12" with LOWSTOCKS 1
				// and NODISPLAY 1 add "Milk (A12)" to both lists; repeats are not filtered.
				String goodsno = intent.getStringExtra("GOODSNO");
				String codeName = intent.getStringExtra("CODENAME");
				if (!TextUtils.isEmpty(goodsno)) {
					int lowStocks = intent.getIntExtra("LOWSTOCKS", 0);
					if (lowStocks == 1) {
						mLowStocksList.add(codeName + " (" + goodsno + ")");
					}
					int NoDisplay = intent.getIntExtra("NODISPLAY", 0);
					if (NoDisplay == 1) {
						mNoDisplayList.add(codeName + " (" + goodsno + ")");
					}
					int DoesNotMatch = intent.getIntExtra("DOESNOTMATCH", 0);
					if (DoesNotMatch == 1) {
						mDoesNotMatchList.add(codeName + " (" + goodsno + ")");
					}
					int LowElevation = intent.getIntExtra("LOWELEVATION", 0);
					if (LowElevation == 1) {
						mLowElevationList.add(codeName + " (" + goodsno + ")");
					}
					int VersionError = intent.getIntExtra("VERSIONERROR", 0);
					if (VersionError == 1) {
						mVersionErrorList.add(codeName + " (" + goodsno + ")");
					}
				}
			}
		}

	}

	/**
	 * Sends only if at least one scan was counted and one of the first three lists is non-empty.
	 * After sending, the scan count and all five lists are reset.
	 */
	class SendMsgThread extends Thread {

		/**
		 * Builds a header, the scan count, then for each non-empty list a title with its size and
		 * its entries one per line; with a count of 4 and low stock ["Milk (A12)"] it adds "扫描次数
		 * : 4\n库存不足 : 1\nMilk (A12)\n".
		 */
		@Override
		public void run() {
			synchronized (mLook) {
				if (ScanSunm != 0) {
					if (mLowStocksList.size() == 0 && mNoDisplayList.size() == 0
							&& mDoesNotMatchList.size() == 0) {
						return;
					}
					StringBuffer buff = new StringBuffer();
					buff.append("商品扫描结果统计\n");
					buff.append("扫描次数  : " + ScanSunm + "\n");
					if (mLowStocksList.size() > 0) {
						buff.append("库存不足 : " + (mLowStocksList.size()) + "\n"
								+ getStr(mLowStocksList) + "\n");
					}
					if (mNoDisplayList.size() > 0) {
						buff.append("有库存无陈列 : " + (mNoDisplayList.size()) + "\n"
								+ getStr(mNoDisplayList) + "\n");
					}
					if (mDoesNotMatchList.size() > 0) {
						buff.append("价签不符 : " + (mDoesNotMatchList.size()) + "\n"
								+ getStr(mDoesNotMatchList) + "\n");
					}
					if (mLowElevationList.size() > 0) {
						buff.append("低标高结 : " + (mLowElevationList.size()) + "\n"
								+ getStr(mLowElevationList) + "\n");
					}
					if (mVersionErrorList.size() > 0) {
						buff.append("价格版本错误 : " + (mVersionErrorList.size())
								+ "\n" + getStr(mVersionErrorList));
					}
					// The lists and count are cleared right after the request thread starts, not
					// when the reply arrives.
					sendAndSaveOfflineChatMsg(buff.toString(), "N", "",
							System.currentTimeMillis());
					ScanSunm = 0;
					mLowStocksList.clear();
					mNoDisplayList.clear();
					mDoesNotMatchList.clear();
					mLowElevationList.clear();
					mVersionErrorList.clear();

				}
			}
		}

	}

	/**
	 * Joins entries with newlines and no trailing one, so ["a","b","c"] gives "a\nb\nc"; an empty
	 * list returns null, and SendMsgThread only passes non-empty lists.
	 */
	private String getStr(ArrayList<String> oList) {
		if (!oList.isEmpty()) {
			StringBuffer buff = new StringBuffer();
			int size = oList.size();
			for (int i = 0; i < size; i++) {

				buff.append(oList.get(i));
				if (i != size - 1) {
					buff.append("\n");
				}
			}
			return buff.toString();
		}
		return null;
	}

	/**
	 * Builds the save request for group mGroupID and runs it on its own HttpThread, which reports
	 * back to mHandler.
	 */
	private void sendAndSaveOfflineChatMsg(String chatMsg, String vcoice_reg,
			String voiceUrl, long mCurrentTime) {
		ReqSaveIMGroupMessageExpaEvent mReq = new ReqSaveIMGroupMessageExpaEvent(
				mGroupID, chatMsg, vcoice_reg, voiceUrl, mCurrentTime);
		HttpThread mHttpThread = new HttpThread(mHandler,
				mReq, this);
		mHttpThread.start();
	}

	/**
	 * Puts the current size of each list as an int extra, under the same keys the receiver reads
	 * as flags.
	 */
	private void setIntentData(Intent intent) {
		intent.putExtra("LOWSTOCKS", mLowStocksList.size());
		intent.putExtra("NODISPLAY", mNoDisplayList.size());
		intent.putExtra("DOESNOTMATCH", mDoesNotMatchList.size());
		intent.putExtra("LOWELEVATION", mLowElevationList.size());
		intent.putExtra("VERSIONERROR", mVersionErrorList.size());
	}

	/**
	 * Created once at 80% of screen width, so 1080 px gives 864. Confirm only dismisses; the check
	 * button returns result code 200 with CHECK = "CHECK_TAG" to the caller and finishes.
	 */
	private void showScanDialog() {
		if (mScanDialog == null) {
			mScanDialog = new ScanDialog(this);
			int dis_width = (int) (ActivityUtil.getScreenWidth(this) * 0.8f);
			mScanDialog.setWidth(dis_width);
			mScanDialog.setDetermineTvListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mScanDialog.dismiss();
				}
			});

			mScanDialog.setChecTv(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mScanDialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("CHECK", "CHECK_TAG");
					setResult(200, intent);
					finish();
				}
			});
		}
		mScanDialog.show();
	}

}
