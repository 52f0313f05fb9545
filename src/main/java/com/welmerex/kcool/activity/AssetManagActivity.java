/*
 * Scans codes with the camera and acts on the first decoded symbol. When the surface is created,
 * the camera opens, and each preview frame goes to a ZBar ImageScanner while a repeating autofocus
 * loop runs on autoFocusHandler. A text of the form "id:FlOATBOOK" with no discussion id sends a
 * save-deliver request, an "assetid:tag" text sends an asset lookup, and any other text is opened
 * in a web view if it is a URL. Handled codes stop the preview, and network requests run on
 * HttpThread. Replies come back to mHandler, which opens the asset detail screen, shows an error
 * dialog, or broadcasts a book result, and then finishes.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.welmerex.ebookdrift.ViewfinderView;
import com.welmerex.ebookdrift.event.ReqSaveDeliver;
import com.welmerex.ebookdrift.event.RspSaveDeliver;
import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.eventnew.ReqFindTaskAssetByTag;
import com.welmerex.kcool.http.eventnew.RspFindTaskAssetByTag;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CameraConfigurationManager;

import java.io.IOException;
import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;
import com.welmerex.kcool.http.event.ReqKCoolEvent;

public class AssetManagActivity extends MyBaseActivity2 implements SurfaceHolder.Callback {
    /**
     * Milliseconds, passed straight to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L; // 震动时间
    
    /**
     * Range 0.0 to 1.0, applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.50f;
    private boolean vibrate;
    private boolean playBeep;
    private static String TAG = "AssetScan";

    private SurfaceView surface_view;
    private ViewfinderView finder_view;; // 扫描区域
    private ImageScanner scanner; // 扫描
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaPlayer mediaPlayer;
    private boolean initialized;
    private CameraConfigurationManager configManager;
    private Handler autoFocusHandler;
    private String mDisID;
    private String mXjlx;
    /**
     * Copied from the launching intent and forwarded unchanged to AssetByTagMsgActivity.
     */
    private boolean IS_SHOW_BUTTON = false;
    /**
     * Never reassigned in this class, so it stays 0 and the save-deliver reply is always sent as a
     * broadcast rather than through setResult.
     */
    private int CODE=0;

    static {
        // Runs once when the class is initialized, before any ImageScanner is created in init().
        System.loadLibrary("iconv");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_scan_code_layout);
        configManager = new CameraConfigurationManager(this);
        IS_SHOW_BUTTON = getIntent().getBooleanExtra("IS_SHOW_BUTTON", false);//是否显示
        // When this is null or empty, a "FlOATBOOK" code is treated as a book hand-off; otherwise
        // such a code falls through to the asset and URL checks.
        mDisID = getIntent().getStringExtra("data_tag_discuss_id");
        mXjlx = getIntent().getStringExtra("INSPECTION_TYPE");
        init();
    }

    private void init() {
    	setLeftBtnText("扫一扫");
    	setIsbtFunVisibility(View.INVISIBLE);
        surface_view = (SurfaceView) findViewById(R.id.surface_view);
        finder_view = (ViewfinderView) findViewById(R.id.finder_view);
        mHolder = surface_view.getHolder();
        mHolder.addCallback(this);
        // Older Android versions need this surface type to show a camera preview; newer versions
        // ignore it.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        scanner = new ImageScanner();
        // Symbology 0 applies the setting to all code types; a density of 3 makes ZBar scan every
        // third row and column, which trades some accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        autoFocusHandler = new Handler();
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is turned off for silent and vibrate modes, and this must be set before
        // initBeepSound() so that no player is built when it is not needed.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The stopPreview call is wrapped because the preview may not be running yet on the first
        // surface change. The restart then fixes portrait orientation, attaches the frame callback
        // and makes the first autoFocus call, which starts the focus loop.
        if (mHolder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }
        try {
        	mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // "Y800" makes ZBar read the buffer as 8-bit grayscale. The default NV21 preview frame
            // begins with width*height luminance bytes, so a 640x480 frame gives ZBar its first
            // 307200 bytes as the image.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found, so any nonzero count means
            // getResults() in scan() has data.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                scan(barcode);
            }
        }

    };

    /**
     * Each finished focus posts doAutoFocus one second later, and that calls autoFocus again.
     * Focus therefore repeats until scan() removes the pending runnable or mCamera becomes null.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (mCamera == null || autoFocusCallback == null) {
                return;
            }
            mCamera.autoFocus(autoFocusCallback);
        }
    };
    /**
     * Reattaches the frame callback and restarts preview, focus and the finder animation. Because
     * it is posted, not run directly, it executes after scan() has stopped the preview on the same
     * pass.
     */
    private final Runnable restartScan = new Runnable() {
        public void run() {
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
            finder_view.start();
        }
    };
    /**
     * Every branch of the switch appends the same sym.getData(); only the log label differs by
     * code type.
     */
    private void scan(Image img) {
        StringBuilder sb = new StringBuilder();
        SymbolSet syms = scanner.getResults();
        Iterator<Symbol> iterator = syms.iterator();
        // only the first decoded symbol is handled
        if (iterator.hasNext()) {
            Symbol sym = iterator.next();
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
            case Symbol.CODABAR:
                Log.d(TAG, "条形码  " + sym.getData());
                sb.append(sym.getData());
                break;
            case Symbol.QRCODE:
                Log.d(TAG, "QR码二维码  :" + sym.getData());
                sb.append(sym.getData());
                break;
            case Symbol.CODE128:// 128编码格式二维码
                Log.d(TAG, "128编码格式二维码:  " + sym.getData());
                sb.append(sym.getData());
                break;
            default:
                Log.d(TAG, "其他:   " + sym.getData());
                sb.append(sym.getData());
                break;
            }
            Toast.makeText(getApplicationContext(), sym.getData(), Toast.LENGTH_SHORT).show();
        }
        String str = sb.toString();
        Log.d("AssetScan", "str="+str);
        // The text is split on ':'. For example, "B12:FlOATBOOK" gives ["B12", "FlOATBOOK"] and
        // calls saveDeliver("B12"), and "assetid:A7" gives ["assetid", "A7"] and goes to
        // analysisAsset.
        String[] strs = str.split(":");
        if (!TextUtils.isEmpty(str)) {
        	
        	if((strs!=null && strs.length >=2 && strs[1].equals("FlOATBOOK") ) && TextUtils.isEmpty(mDisID)){
        	    saveDeliver(strs[0]);
        	}
        	else{
        	    if((strs!=null && strs.length >=2 && strs[0].equals("assetid") )){
        		analysisAsset(str);//固资扫描
        	    }
        	    else{
        		// When the text is not a URL, this returns early without stopping the preview, so
        		// later frames keep being decoded.
        		boolean isWebUrl = analysisData(str);//网络地址
        		if(!isWebUrl){
        		    return;
        		}
        	    }
        	}
            // Only handled codes get here. The callback is detached and pending focus is cancelled
            // so that no further frames are decoded while a request or a new screen is pending.
            playBeepSoundAndVibrate();
            
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            autoFocusHandler.removeCallbacks(doAutoFocus);
            finder_view.stop();
        }
    }

    /**
     * 分析数据
     * 
     * @param str
     */
    private boolean analysisData(String str) {
	// A text counts as an address if either the platform WEB_URL pattern or URLUtil accepts it.
	boolean isWebUrl = Patterns.WEB_URL.matcher(str).matches() || android.webkit.URLUtil.isValidUrl(str);//判断是不是是网址

        if(isWebUrl)
        {
            Intent intent = new Intent(this, PublicWebViewActivity.class);
            intent.putExtra("openUrl", str);
            intent.putExtra("WEBVIW_TITLE", "返回");
            startActivity(intent);
        }
        return isWebUrl;
    }

    /**
     * 分析扫描的资产二维码，进行资产的巡检操作
     * 
     * @param str
     */
    private void analysisAsset(String str) {
    	// Only the second ':' part is used as the tag, so "assetid:A7:x" looks up "A7". scan()
    	// only calls this after checking that there are at least two parts.
    	String[] strs = str.split(":");
    	String assettag = strs[1];
    	findTaskAssetByTag(assettag);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no arguments, Camera.open() opens the first back-facing camera. If that fails,
            // the activity finishes.
            mCamera = Camera.open();
            if (!initialized) {
                initialized = true;
            }
        } catch (Exception e) {
            mCamera = null;
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before release so that no frame reaches a released camera.
            // Setting the field to null makes doAutoFocus and restartScan return early.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void playBeepSoundAndVibrate() {
        // Sound plays only if initBeepSound() produced a prepared player.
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
            // Makes the volume keys adjust the music stream, which is the stream the beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails, mediaPlayer is dropped, so playBeepSoundAndVibrate() skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 铃声播完事件监听
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player so that the next start() plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };
    
    private void releaseCamera() {
        // The null check makes this safe to call after surfaceDestroyed() has already released the
        // camera.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }
    
    /**
     * When there is no network, a toast is shown and scanning resumes. Otherwise a loading dialog
     * is shown and the lookup runs on HttpThread, whose reply comes back to mHandler as
     * REQ_FINDTASKASSETBYTAG.
     */
    private void findTaskAssetByTag(String assetTag) {
		
		if (!ActivityUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			// 继续开启扫描
			autoFocusHandler.post(restartScan);
			return;
		}
		showLoadingDialog();

		ReqFindTaskAssetByTag req = new ReqFindTaskAssetByTag(assetTag,mDisID);
		HttpThread thread = new HttpThread(mHandler, req, this);
		thread.start();
		
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Runs on the main thread and dismisses the loading dialog before dispatching on msg.what. A
     * save-deliver message whose obj is not an RspSaveDeliver is ignored, and unknown what values
     * show a server error toast.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dissLoadingDialog();

			if (msg.what == ReqKCoolEvent.REQ_FINDTASKASSETBYTAG) {

                RspFindTaskAssetByTag rsp = (RspFindTaskAssetByTag) msg.obj;

                // A successful lookup opens the detail screen. A failed one shows the server's
                // description in a dialog, and that dialog finishes this activity.
                if (rsp.isRstCode()) {
			Log.d("AssetScan", "rsp.getTASKID()="+rsp.getTASKID());
                    startAssetByTagMsgActivity(rsp.getASSETDATA(),rsp.getTASKID());

                } else {

                    assetInfoFail(rsp.getRETUREDESC());
                }

            }
           else if (msg.what == ReqKCoolEvent.REQ_SAVEDELIVER)
            {
        	        if (msg.obj instanceof RspSaveDeliver) {

                    RspSaveDeliver rsp = (RspSaveDeliver) msg.obj;

                    if (rsp.isSuccess())
                    {
                        // Both success and failure send CAST_ACTION_BOOK_HAND: success carries
                        // BOOKNAME and BOOKPHOTO, failure carries TYPE=NOT_RECEIVE, and either way
                        // the scanner closes.
                        Intent intent = new Intent("CAST_ACTION_BOOK_HAND");

                        String bookName = rsp.getBOOKNAME();
                        String bookPhoto = rsp.getBOOKPHOTO();

                        intent.putExtra("BOOKNAME", bookName);
                        intent.putExtra("BOOKPHOTO", bookPhoto);
                        if(CODE ==0){
                            AssetManagActivity.this.sendBroadcast(intent);
                        }else{
                            setResult(1002,intent);
                        }
                        finish();
                    }
                    else
                    {
                        
                        setResult(1002);
                        Intent intent = new Intent("CAST_ACTION_BOOK_HAND");
                        intent.putExtra("TYPE", "NOT_RECEIVE");
                        if(CODE ==0){
                            AssetManagActivity.this.sendBroadcast(intent);
                        }else{
                            setResult(1002,intent);
                        }
                        finish();
                    }

                    
                }
            }
            else {
                Toast.makeText(AssetManagActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
            }
		}

	};
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		}
	 
	
	
    /**
     * Passes along the lookup result together with the three extras received in onCreate, then
     * finishes so that Back does not return to the stopped scanner.
     */
    private void startAssetByTagMsgActivity(String assetData,String taskid){
	    Intent intent = new Intent(this,AssetByTagMsgActivity.class);
	    
	    intent.putExtra("ASSETDATA", assetData);
	    intent.putExtra("TASKID",taskid);
	    intent.putExtra("IS_SHOW_BUTTON",IS_SHOW_BUTTON);
	    intent.putExtra("data_tag_discuss_id", mDisID);
	    intent.putExtra("INSPECTION_TYPE", mXjlx);
	    startActivity(intent);
	    finish();
    }
    
    private void saveDeliver(String BookId)
    {
	// Follows the same network check and HttpThread flow as findTaskAssetByTag; the reply arrives
	// as REQ_SAVEDELIVER.
	if (!ActivityUtil.isNetworkAvailable(this)) {
		Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		// 继续开启扫描
		autoFocusHandler.post(restartScan);
		return;
	}
	showLoadingDialog();

	ReqSaveDeliver req = new ReqSaveDeliver(BookId);
	HttpThread thread = new HttpThread(mHandler, req, this);
	thread.start();
    }
    
	private void assetInfoFail(String msg) {
    	
    	// The dialog's single button both dismisses it and finishes the activity.
    	new AlertDialog.Builder(this).setTitle("系统提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}
}
