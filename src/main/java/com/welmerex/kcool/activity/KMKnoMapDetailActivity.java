/*
 * Shows a knowledge map as an HTML page in a WebView: the cached map image with clickable hot
 * areas, plus praise and comment counts and controls for orientation and sharing. onCreate reads
 * the map id and image path from the intent, builds the image tag, and calls initData. initData
 * downloads the image if it is not cached, shows any hot-area markup saved in preferences, and
 * always asks the server for fresh hot data. Replies come back to mHandler, which rewrites the
 * page through refreshView and updates the counters. Clicks on the page reach the app through the
 * "responseApp" JavaScript bridge.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpConfig;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindMapDetailEvent;
import com.welmerex.kcool.http.event.ReqGetFileBase64Event;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSavePraiseForMap;
import com.welmerex.kcool.http.event.RspFindMapDetailEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSavePraiseForDiscussionEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 地图详情页
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
public class KMKnoMapDetailActivity extends Activity{
	/**
	 * 上下文对象  
	 */
    private Context mContext = this;
    
    private WebView mWebView;
    private ImageView rotate;
    private ImageView share;
    // Tracks the orientation last requested by the rotate button, not the device's real
    // orientation; it starts as true because the activity opens in portrait.
    private boolean isPortrait = true;
    private String imgPath;
    private String htmlPath;
    private String mapID;
    
    private String imgter = "";
    // Holds the page prefix, which begins with a byte-order mark and fixes the content div at
    // 900px, the same width given to the map image in imgter.
    private String header = "\ufeff<html><head><style>.material-design {position: relative;}.material-design canvas {opacity: 0.25;position: absolute;top: 0;left: 0;}" +
    		"</style></head><body class=\"material-design\"><center><DIV id=\"content\" style=\"WIDTH: 900px; FLOAT: left; OVERFLOW: hidden;\">";
    // Closes the MAP element that imgter opens. loadMainData calls press from index.js and then
    // getNextData on the bridge registered as "responseApp", so that bridge must be added before
    // the page loads.
    private String footer = "</MAP></DIV></center><script src=\"file:///android_asset/index.js\"></script><script type=\"text/javascript\">function loadMainData(id,type){press(window.event);window.responseApp.getNextData(id,type);}</script></body></html>";

	private LinearLayout commentCountlayout;
	private TextView commentCountTxt;
	private TextView kcool_discussdetaill_priase_count;
	private CheckBox praiseCb;
	private LinearLayout praiseLayout;
	private View line;
	
	/**
	 * 加载进度条对象
	 */
	private AlertDialog mLoadingDialog;
	
	/**
	 * 用来处理消息的Handler对象
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// Runs on the thread that created the activity, since the Handler is built in a field
		// initializer with no Looper argument; every HTTP reply ends up here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null mWebView means onDestroy has already run, so late replies are dropped without
			// touching the views.
			if(mWebView == null)
				return;
			/** 关闭加载进度条提示框 */
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			switch (msg.what) {
				case ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT:
					if(msg.obj != null && msg.obj instanceof RspGetFileBase64Event){
						RspGetFileBase64Event rsp = (RspGetFileBase64Event)msg.obj;
					if(rsp != null && rsp.isValidResult()){
						// Once the download succeeds the image file exists, so this second
						// initData call takes the cached-file branch instead of downloading again.
						initData();
					}else{
						mWebView.loadUrl("javascript:addImageContent('数据加载失败')");
						Toast.makeText(KMKnoMapDetailActivity.this, getResources().getString(R.string.kcool_no_affixcontent), Toast.LENGTH_LONG).show();
					}
					}
					break;
				case ReqKCoolEvent.REQ_findMapDetail_EVENT:
					if(msg.obj != null && msg.obj instanceof RspFindMapDetailEvent){
						RspFindMapDetailEvent rspEvt = (RspFindMapDetailEvent)msg.obj;
						if(rspEvt != null && rspEvt.isValidResult()){
							refreshView(rspEvt.getMapDetail());
							// Saves the hot-area markup under the key userId_mapID so the next
							// initData can draw the map before the network replies.
							ActivityUtil.setPreference(KMKnoMapDetailActivity.this.mContext, ActivityUtil.KMMAPHOTINFO,
									"" + Global.getGlobal(mContext).getUserId()+"_"+mapID, rspEvt.getMapDetail());
							if("minus".equals(rspEvt.getOPERATETYPE())){
								//已点赞 
								praiseCb.setChecked(true);
							}else{
								//未点赞 
								praiseCb.setChecked(false);
							}
							
							kcool_discussdetaill_priase_count.setText(rspEvt.getPRAISECOUNT());
							String commentCountStr="0";
							// The server count is shown only when it is non-empty and above zero;
							// an empty value, "0" or a negative value all show "0".
							if(!TextUtils.isEmpty(rspEvt.getCOMMMENTCOUNT()) && Integer.valueOf(rspEvt.getCOMMMENTCOUNT())>0){
								commentCountStr = rspEvt.getCOMMMENTCOUNT();
							}
							commentCountTxt.setText(commentCountStr);
							// An OPENMAP value of "1" hides the praise area and its separator
							// line; any other value, including null, shows them.
							if (rspEvt.getOPENMAP()!=null&&rspEvt.getOPENMAP().equals("1")) {
								praiseLayout.setVisibility(View.INVISIBLE);
								line.setVisibility(View.INVISIBLE);
								
							} else {
								praiseLayout.setVisibility(View.VISIBLE);
								line.setVisibility(View.VISIBLE);
							}
						}else{
							mWebView.loadUrl("javascript:addImageContent('数据加载失败')");
							Toast.makeText(KMKnoMapDetailActivity.this, getResources().getString(R.string.kcool_no_affixcontent), Toast.LENGTH_LONG).show();
						}
					}
					break;
				case ReqKCoolEvent.REQ_savePraiseForMap:
					// 点赞
					/** 关闭加载进度条提示框 */
					if(mLoadingDialog != null)
						mLoadingDialog.dismiss();
					
					if(msg.obj != null && msg.obj instanceof RspSavePraiseForDiscussionEvent){
						RspSavePraiseForDiscussionEvent rsp = (RspSavePraiseForDiscussionEvent)msg.obj;
						if(rsp != null && rsp.isValidResult()){
							
						}else{
							// 点赞失败
							setPraiseState(praiseCb.isChecked() ? false:true);
							Toast.makeText(KMKnoMapDetailActivity.this, R.string.kcool_wp_error_praise, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kcool_layout_activity_map_detail);
		TextView TxtBack = (TextView)findViewById(R.id.kcool_title_back);
		findViewById(R.id.kcool_back_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/** 关闭当前界面 */
				finish();
			}
		});
		
		TextView titleTv = (TextView)findViewById(R.id.kcool_title_text);
		// The back-button text shows the map name passed in the intent.
		TxtBack.setText(getIntent().getStringExtra(getString(R.string.kcool_common_key_imagename)));
		titleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//分享
		share = (ImageView)findViewById(R.id.share_image);
		findViewById(R.id.share_image_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.share_image_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The share screen receives the map id, the fixed type "D", the image path with
				// any leading slash already removed, and the map name.
				Intent intent = new Intent(mContext,WMDynamicCreateByShareActivity.class);
				intent.putExtra("id", mapID);
				intent.putExtra("type", "D");
				intent.putExtra("image", imgPath);
				intent.putExtra("title", getIntent().getStringExtra(getString(R.string.kcool_common_key_imagename)));
				startActivity(intent);
			}
		});
		rotate = (ImageView)findViewById(R.id.kcool_title_image);
		rotate.setVisibility(View.VISIBLE);
		rotate.setImageResource(R.drawable.img_rotate);
		findViewById(R.id.title_image_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Landscape hides the title bar and shows iv_full_screen, which lets the user
				// bring the title bar back; portrait reverses both changes.
				if (isPortrait) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					findViewById(R.id.kcool_kno_map_title).setVisibility(View.GONE);
					findViewById(R.id.iv_full_screen).setVisibility(View.VISIBLE);
					isPortrait = false;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					findViewById(R.id.kcool_kno_map_title).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_full_screen).setVisibility(View.GONE);
					isPortrait = true;
				}
			}
		});
		
		findViewById(R.id.iv_full_screen).setOnClickListener(new OnClickListener() {
			
			//全屏时切换标题栏显示
			@Override
			public void onClick(View arg0) {
				// Toggling the title bar has effect only in landscape, because in portrait the
				// title bar stays visible.
				if(!isPortrait){
					View view = findViewById(R.id.kcool_kno_map_title);
					if(view.getVisibility()!=View.VISIBLE){
						view.setVisibility(View.VISIBLE);
					}else{
						view.setVisibility(View.GONE);
					}	
				}
			}
		});
		
		mWebView = (WebView)findViewById(R.id.web);
		
	    mWebView.getSettings().setUseWideViewPort(true);     
	    mWebView.getSettings().setLoadWithOverviewMode(true); 
	    mWebView.getSettings().setDisplayZoomControls(false); 
	    mWebView.getSettings().setBuiltInZoomControls(true); 
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Registers the name that the footer script calls as window.responseApp; getNextData is
		// the only method exposed to it.
		mWebView.addJavascriptInterface(new MapJavaScriptInterface(), "responseApp");
		mapID = getIntent().getStringExtra(getString(R.string.kcool_common_key_mapid));
		imgPath = getIntent().getStringExtra(getString(R.string.kcool_common_key_imagepath));
		// The image-path extra is required, since indexOf runs on it without a null check. A
		// leading slash is removed because the path is appended directly to the storage directory.
		if(imgPath.indexOf("/")==0){
			imgPath=imgPath.substring(1);
		}
		htmlPath = mContext.getFilesDir().getAbsolutePath();
		// The map id is placed in two contexts: as an HTML attribute, where htmlEncode is enough,
		// and inside a single-quoted JavaScript string within an onClick attribute. The second use
		// is first JS-escaped and then HTML-encoded.
		String mapIdAttr = TextUtils.htmlEncode(String.valueOf(mapID));
		String mapIdScript = TextUtils.htmlEncode(escapeJsString(String.valueOf(mapID)));
		String imgSrc = TextUtils.htmlEncode(Global.External_Storage_Directory_KnoMapFilePath+imgPath+".icache");
		// Tying useMap to "#knoMap_" plus the id connects the image to the AREA elements that the
		// server markup places inside this MAP.
		imgter = "<IMG id=\"knoMapImg\" alt=\"\" src=\"file://"+imgSrc+"\" width=\"900\" useMap=\"#knoMap_"+mapIdAttr+"\" onClick=\"loadMainData('"+mapIdScript+"','D');\">" +
				"<MAP id=\"knoMap_"+mapIdAttr+"\" name=\"knoMap_"+mapIdAttr+"\">";
		initCommentView();
		initData();
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 初始化评论
	 */
	private void initCommentView() {
		kcool_discussdetaill_priase_count = (TextView) findViewById(R.id.kcool_discussdetaill_priase_count);
		commentCountlayout = (LinearLayout) findViewById(R.id.kcool_discussdetail_layout_commentcount);
		commentCountlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KMKnoMapDetailActivity.this, KMKnoMapDetailCommentActivity.class);
				intent.putExtra("mapId", mapID);
				startActivityForResult(intent, 0);
			}
		});

		commentCountTxt = (TextView) findViewById(R.id.kcool_discussdetaill_txt_commentcount);
		// Reads the checkbox after the click has already toggled it, sends that state to the
		// server, and updates the shown count at once without waiting for the reply.
		onPraiseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isPraise = praiseCb.isChecked() ;
				praiseDetail(mapID, isPraise);
				setPraiseState(isPraise);
			}
		};
		
		praiseLayout = (LinearLayout) findViewById(R.id.kcool_discussdetail_layout_praise);
		line=findViewById(R.id.line);
		// The praise area stays hidden until a hot-data reply arrives and OPENMAP decides whether
		// it should be shown.
		praiseLayout.setVisibility(View.INVISIBLE);
		line.setVisibility(View.INVISIBLE);
		//对点赞区域设置监听，防止误点不到的.
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the checkbox by hand and then reuses the checkbox listener, so a tap
				// anywhere in the area acts like a tap on the box.
				praiseCb.setChecked(!praiseCb.isChecked());
				onPraiseClickListener.onClick(v);
			}
		});
		
		//对复选框设置点监听.
		praiseCb = (CheckBox) findViewById(R.id.kcool_discussdetail_ck_praise);
		praiseCb.setOnClickListener(onPraiseClickListener);
	}
	/**
	 * 点赞
	 */
	private void praiseDetail(String disId, boolean isPraise) {
		/** 点赞操作类型 */
		if(!TextUtils.isEmpty(disId)){
			// A checked box is sent as "N" and an unchecked one as "Y"; the reply is checked in
			// mHandler under REQ_savePraiseForMap.
			ReqSavePraiseForMap mEvent = new ReqSavePraiseForMap(disId, isPraise ? "N":"Y");
			HttpThread httpThread = new HttpThread(mHandler, mEvent, this);
			httpThread.start();
		}
		
	}
	private View.OnClickListener onPraiseClickListener;
	
	private void setPraiseState(boolean praiseState){
		// Parses the shown count, adds one or removes one, and never lets it drop below zero; " 3"
		// with true becomes " 4", while "0" with false stays "0". trim is needed because the text
		// written below starts with a space.
		int praiseCount = Integer.valueOf(kcool_discussdetaill_priase_count.getText().toString().trim());
		if(praiseState){
			praiseCount = praiseCount + 1;
		}else{
			if(praiseCount > 0){
				praiseCount = praiseCount - 1;
			}
		}
		kcool_discussdetaill_priase_count.setText(" "+String.valueOf(praiseCount));
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		// Nothing is loaded unless both the map id and the image path are non-empty.
		if (!TextUtils.isEmpty(mapID) &&
				!TextUtils.isEmpty(imgPath)) {
			File file = new File(Global.External_Storage_Directory_KnoMapFilePath+imgPath+".icache");	//若文件不存在，则需要从服务端下载文件			
			if(!file.exists()){
				getMapImage();
			}else{
				Bitmap bitmap=ActivityUtil.getBitmap(Global.External_Storage_Directory_KnoMapFilePath+imgPath+".icache");
				// Only a cached image that is wider than it is tall leads to isPortrait being
				// reset and a click being performed on rotate.
				if(bitmap!=null&&bitmap.getWidth()>bitmap.getHeight()){
					isPortrait = true;
					rotate.performClick();
				}
			}
			String mapinfo= ActivityUtil.getPreference(mContext,ActivityUtil.KMMAPHOTINFO ,"" + Global.getGlobal(mContext).getUserId()+"_"+mapID ,"");
			if (!TextUtils.isEmpty(mapinfo)) {
				refreshView(mapinfo);
			}
			// Fresh hot data is always requested, even when cached markup has just been shown, so
			// the page and counters end up matching the server.
			getHotData();
		}
	}
	
	/** 到服务器上下载地图文件 */
	private void getMapImage() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.kcool_error_network, Toast.LENGTH_LONG).show();
		}else {
			mLoadingDialog = ActivityUtil.ShowCustTextDialog(mContext,"知识地图下载中");
			mLoadingDialog.show();
			
			ReqGetFileBase64Event reqEvt = new ReqGetFileBase64Event(imgPath, true);
			final String exists = HttpConfig.getHttp(reqEvt.getEventRul());
			// The request is started only when HttpConfig.getHttp returns null or empty for the
			// event URL; after starting it, that URL is passed to putHttp. If the request is
			// skipped, the loading dialog stays open until a later reply dismisses it.
			if(exists == null || "".equals(exists))
			{
				HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
				httpThread.start();
				HttpConfig.putHttp(reqEvt.getEventRul());
			}
			
		}
	}
	/** 到服务器上获取地图的热点信息 */
	private void getHotData() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.kcool_error_network, Toast.LENGTH_LONG).show();
		}else {
			ReqFindMapDetailEvent reqEvt = new ReqFindMapDetailEvent(mapID);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}
	
	/**
	 * 处理地图请求返回的热点信息
	 * @param map
	 */
	private void refreshView(String map) {
		File file;
		try {
			file = ActivityUtil.createFile(htmlPath+"knomap.html");
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			// The server markup is placed between the opening MAP tag from imgter and the closing
			// tag in footer, so it is expected to be AREA elements. Every call rewrites the same
			// file in full.
			String html= header+imgter+map+footer;
			Log.d("knomap_debug", "html="+html);
			// getBytes uses the platform default charset.
			os.write(html.getBytes());
			os.flush();
			os.close();
			mWebView.loadUrl("file://"+htmlPath+"knomap.html");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class MapJavaScriptInterface {
		@JavascriptInterface
		public void getNextData(final String id,final String type) {
			// The page's click handler runs press first, and the 500 ms delay leaves time for that
			// before a new screen opens.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("knomap_debug", "getNextData---getNextData");
					// Hot areas that send no type, or the text "undefined", open the document list
					// for this map and hot area. Any other type, such as the "D" sent by the image
					// itself, opens the message detail for that id.
					if(TextUtils.isEmpty(type)||"undefined".equals(type)){
						Intent intent = new Intent(KMKnoMapDetailActivity.this, KMKnoMapKnoListActivity.class);
						intent.putExtra("mapid", mapID);
						intent.putExtra("hotdocid", id);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,WPMsgDetailActivity.class);
						intent.putExtra("data_tag_discuss_name","");
						intent.putExtra("data_tag_item_id", id);
						intent.putExtra("data_tag_discuss_id", "" );
						mContext.startActivity(intent);
					}
				}
			}, 500);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView!=null) {
			// The WebView is destroyed and set to null, which the guard in mHandler checks.
			mWebView.destroy();
			mWebView=null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a cancelled result from the comment screen, such as leaving it with back, reloads
		// the map and counters; any other result code is ignored.
		if(resultCode == RESULT_CANCELED){
			// 更新热点详情
			initData();
		}
	}

}
