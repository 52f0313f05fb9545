/*
 * Splash screen that decides where the app goes after launch, either from the launcher or from a
 * crckcool link. onCreate reads share parameters from the intent's data URI, finishes at once when
 * brought to the front without a share link, and otherwise shows a full-screen layout. It then
 * registers a push notification style and schedules message 1000 two seconds later. That message
 * runs isToLogIn, which picks a route from the tokens and share fields present, starts the login
 * or main activity with them, and finishes. isFromShare and FromStudyForWhat classify the same
 * fields, so getDataFromUrl must fill them first.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

public class MyWelcomeActivity extends Activity {
	
	/**
	 * Delay in seconds before routing; 2 becomes 2000 ms when the message is scheduled.
	 */
	private int MAXTIMEOUT = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so isToLogIn can start activities directly.
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				isToLogIn();
			}
		}
	};
	
	/**
	 * Share fields start empty and are overwritten from the URI; an absent query parameter leaves
	 * them null, which TextUtils.isEmpty treats as empty.
	 */
	private String bookid  = "";
	private String metaid = "";
	private String bookDisid = "";
	private String type = "";
	
	private String pmid = "";
	private String disid = "";
	private String pmname = "";
	private String kmType = "";
	
	/**
	 * Tokens filled by isToLogIn and handed on to the next screen.
	 */
	String access_token;
	String navType;
	String rtp_token;
	String study_token;
	String work_token;
	String Token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the brought-to-front check below relies on the share fields it
		// fills.
		getDataFromUrl();
		
		//被带到前台时，若不是分享链接则直接结束
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
 			Log.i("boolean", isFromShare()+"");
 			// A relaunch that only brings the existing task forward is dropped unless it carries a
 			// book or pm share.
 			if(!isFromShare()){
 				finish();
 				return;
 			}
		}
		
		//设置无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.kcool_layout_activity_welcom);
		
		setStyleBasic(this);
		
		// Routing waits for this message; onDestroy removes it if the screen closes first.
		mHandler.sendEmptyMessageDelayed(1000, MAXTIMEOUT * 1000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending routing message so isToLogIn never runs after the activity is gone.
		mHandler.removeMessages(1000);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Push is resumed only when the stored isOpenPush preference is "true", which is also the
		// default; onPause always calls JPush's pause.
		String flag = ActivityUtil.getPreference(this, "isOpenPush", "true");
		Log.d("devtrace", "flag="+flag);
		//调用JPush API
        if(flag.equalsIgnoreCase("true")){
        	JPushInterface.onResume(this);
        }
	}
     

	private void isToLogIn(){
		// Stored credentials; all four must be non-empty for a share link to skip the login
		// screen.
		String userCode = ActivityUtil.getPreference(this, "USERCODE", "");
		String password = ActivityUtil.getPreference(this, "PASSWORD", "");
		String userId = ActivityUtil.getPreference(this, "USERID", "");
		String sessionId = ActivityUtil.getPreference(this, "SESSIONID", "");
		Intent intentMian = getIntent();
		final Uri uri = getIntent().getData();
		if(uri != null){
			String str = uri.toString();
			String pre = "crckcool://android? ";
			String last = "crckcool://android?";
			str = str.replace(pre,last);
			Uri uri2 = Uri.parse(str);
			Log.d("devtrace", "uri="+uri2.getScheme()+"://"+uri2.getHost());
			// access_token and navType come from the intent extras, not from the URI.
			access_token = intentMian.getStringExtra("access_token");
			navType = intentMian.getStringExtra("navType");
			Log.i("0000",!TextUtils.isEmpty(uri2.getQueryParameter("study_token"))+"");
			study_token = uri2.getQueryParameter("study_token");
			work_token = uri2.getQueryParameter("work_token");
			String work_user = uri2.getQueryParameter("work_user");
			Log.i("1111",!TextUtils.isEmpty(study_token)+"");
			// Records on every link launch whether a study_token was present.
			if(!TextUtils.isEmpty(study_token)){
				Global.launchFrommLearning = true;
			}else{
				Global.launchFrommLearning = false;
			}
			Token = uri2.getQueryParameter("Token");
			rtp_token = uri2.getQueryParameter("rtp_token");
			Log.i("2222","access_token："+!TextUtils.isEmpty(access_token)+",navType："+navType+",rtp_token:"+!TextUtils.isEmpty(rtp_token)+"study_token:"+!TextUtils.isEmpty(study_token));
			// The branches are tried in order and the first match wins: access_token, rtp_token,
			// work_token, Token, a bare study_token, book share, pm share, kmType, then the rest.
			// The token branches clear the saved user code and password, mark the launch as not
			// from the app itself, and fall through to the login screen.
			if(!TextUtils.isEmpty(access_token)){
				Global.launchFromSelf = false;
				Global.navType = navType;
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				
			}else if(!TextUtils.isEmpty(rtp_token)){
				//跳转到登录界面自动登录
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				Global.launchFromSelf = false;		
			}else if (!TextUtils.isEmpty(work_token)){
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				// Example: work_user "u1" and work_token "abc" become "u1#abc".
				work_token = work_user+"#"+work_token;
				Log.d("devtrace", "work_token received");
				Global.launchFromSelf = false;	
			}else if(!TextUtils.isEmpty(Token)){
				
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				Log.d("devtrace", "Token received");
				Global.launchFromSelf = false;	
			}else if(FromStudyForWhat()==0&&!TextUtils.isEmpty(study_token)){
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				Global.launchFromSelf = false;
			}else if(!TextUtils.isEmpty(bookid) && !TextUtils.isEmpty(metaid) && !TextUtils.isEmpty(type)){
				Global.launchFromSelf = true;
				// With full stored credentials the share opens straight in the main activity and
				// the method returns; otherwise control falls through to the login screen.
				if(!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)){
					Intent intent = new Intent(MyWelcomeActivity.this, TwoGenerMainActivity.class);
					intent.putExtra("isFromLogin", true);
					intent.putExtra("bookid", bookid);
					intent.putExtra("metaid",metaid);
					intent.putExtra("type", type);
					intent.putExtra("bookDisid", bookDisid);
					startActivity(intent);
					finish();
					return;
				}
			}else if(!TextUtils.isEmpty(pmid) && !TextUtils.isEmpty(disid) && !TextUtils.isEmpty(type)){
				Global.launchFromSelf = true;
				if(!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)){
					Intent intent = new Intent(MyWelcomeActivity.this, TwoGenerMainActivity.class);
					intent.putExtra("pmid", pmid);
					intent.putExtra("pmname",pmname);
					intent.putExtra("disid", disid);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
					return;
				}
			}else if(!TextUtils.isEmpty(kmType)){
				Global.launchFromSelf = true;
				
				if(!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)){
					Intent intent = new Intent(MyWelcomeActivity.this, TwoGenerMainActivity.class);
					intent.putExtra("kmType", kmType);
					addKmTypeValue(intent, kmType,uri2);
					startActivity(intent);
					finish();
					
					return;
				}
			}else{
				ActivityUtil.setPreference(this, "USERCODE", "");
				ActivityUtil.setPreference(this, "PASSWORD", "");
				Global.launchFromSelf = true;
			}
			// Reached by every link branch that did not return; the login screen gets all tokens,
			// the space-fixed URI string and every share field.
			Intent intent = new Intent(getApplicationContext(), MyLogInActivity.class);
			intent.putExtra("rtp_token", rtp_token);
			intent.putExtra("access_token", access_token);
			intent.putExtra("navType", navType);
			intent.putExtra("study_token", study_token);
			// op_type is sent only for results 0 and 1, so a pm share (2) sends none; since 0 is
			// also the default, links without study_token still send op_type 0.
			if(FromStudyForWhat()==0){
				intent.putExtra("op_type", 0);//阅读学习
			}else if(FromStudyForWhat()==1){
				intent.putExtra("op_type", 1);//考试练习
			}
			
			intent.putExtra("bookid", bookid);
			intent.putExtra("metaid", metaid);
			intent.putExtra("type", type);
			intent.putExtra("work_token", work_token);
			intent.putExtra("bookDisid", bookDisid);
			intent.putExtra("Token", Token);
			intent.putExtra("typeName", uri2.getQueryParameter("typeName"));
			intent.putExtra("URI_DATA", str);
			intent.putExtra("pmid", pmid);
			intent.putExtra("pmname", pmname);
			intent.putExtra("disid", disid);
			intent.putExtra("kmType", kmType);
			addKmTypeValue(intent, kmType, uri2);
			startActivity(intent);
			finish();
		}else{
			// No link, so this is a plain launch from the app icon.
			Global.launchFromSelf = true;
			String isFirstLogin = ActivityUtil.getPreference(this, "isFirstLogin", "true");
			
			// isFirstLogin defaults to "true" when unset, so a fresh install always goes to the
			// login screen.
			if("true".equalsIgnoreCase(isFirstLogin)){//首次登陆
				Intent intent = new Intent(getApplicationContext(), MyLogInActivity.class);
				intent.putExtra("isFromLogin", true);
				intent.putExtra("bookid", bookid);
				intent.putExtra("metaid",metaid);
				intent.putExtra("type", type);
				intent.putExtra("bookDisid", bookDisid);
				startActivity(intent);	
				finish();
			}else{//非首次登陆
				if(!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)){
					Intent intent = new Intent(this, TwoGenerMainActivity.class);
					intent.putExtra("isFromLogin", true);
					intent.putExtra("bookid", bookid);
					intent.putExtra("metaid",metaid);
					intent.putExtra("type", type);
					intent.putExtra("bookDisid", bookDisid);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), MyLogInActivity.class);
					intent.putExtra("rtp_token", rtp_token);
					intent.putExtra("access_token", access_token);
					intent.putExtra("navType", navType);
					intent.putExtra("bookid", bookid);
					intent.putExtra("metaid",metaid);
					intent.putExtra("type", type);
					intent.putExtra("bookDisid", bookDisid);
					startActivity(intent);
				}
				// Finishes after either start so the splash does not stay on the back stack.
				finish();
			}
		}
	
	}

	private void addKmTypeValue(Intent intent, String kmType,
			Uri uri) {
		if(!TextUtils.isEmpty(kmType)){
			// kmId and kmTask are copied for any non-empty kmType, whatever its value.
			String kmId = uri.getQueryParameter("kmId");
			String kmTask = uri.getQueryParameter("kmTask");
			intent.putExtra("kmId", kmId);
			intent.putExtra("kmTask", kmTask);
			if(kmType.equals("knowledge") || kmType.equals("publicNumber")){
			}else if(kmType.equals("kmTask")){
				
			}else{
			}
		}
	}
	/**
	 * 从链接处获取数据
	 */
	private void getDataFromUrl(){
		Uri uri = getIntent().getData();
		if(uri != null){
			bookid  = uri.getQueryParameter("bookid");
			metaid = uri.getQueryParameter("metaid");	
			if(!TextUtils.isEmpty(bookid)){
				// bookDisid takes the disid parameter only for book links, while disid below takes
				// it in every case, so a link with both bookid and pmid fills both.
				bookDisid = uri.getQueryParameter("disid");
			}
			type = uri.getQueryParameter("type");
			
			
			pmid  = uri.getQueryParameter("pmid");
			disid  = uri.getQueryParameter("disid");
			// pmname comes from the dissubject parameter.
			pmname  = uri.getQueryParameter("dissubject");
			kmType = uri.getQueryParameter("kmType");
		}
		
	}
	
	/**
	 * 是否为分享，其中涵盖图书和exam分享
	 * @return
	 */
	private boolean isFromShare(){
		// True for a book share (bookid, metaid, type) or a pm share (pmid, disid, type); both
		// kinds need type.
		if((!TextUtils.isEmpty(bookid) && !TextUtils.isEmpty(metaid) && !TextUtils.isEmpty(type)) || (!TextUtils.isEmpty(pmid) && !TextUtils.isEmpty(disid) && !TextUtils.isEmpty(type))){
			return true;
		}
		return false;
	}
	
	private void setStyleBasic(Context applicationContext) {  
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(applicationContext);  
        builder.statusBarDrawable = R.drawable.kcool_app_icon;  
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失  
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  //设置为震动  
        // Registered under builder ID 1, with the app icon, auto-cancel on tap and vibration.
        JPushInterface.setPushNotificationBuilder(1, builder);  
          
    }

	private int FromStudyForWhat(){
		int op_type = 0;              //0表示阅读学习
		// The checks run in order: study_token with no book fields gives 0, study_token with
		// metaid, bookid and type gives 1, a pm share with pmname gives 2, and anything else keeps
		// the default 0.
		if(!TextUtils.isEmpty(study_token) && TextUtils.isEmpty(metaid)&&TextUtils.isEmpty(bookid)&&TextUtils.isEmpty(type)){
			op_type = 0;
		}else if(!TextUtils.isEmpty(study_token)&&!TextUtils.isEmpty(metaid)&&!TextUtils.isEmpty(bookid)&&!TextUtils.isEmpty(type)){
			op_type = 1;            //1表示考试练习
		}else if(!TextUtils.isEmpty(pmid)&&!TextUtils.isEmpty(disid)&&!TextUtils.isEmpty(pmname)&&!TextUtils.isEmpty(type)){
			op_type = 2;      //如果是评估练习则op_type=2
		}
		return op_type;        
	}
}
