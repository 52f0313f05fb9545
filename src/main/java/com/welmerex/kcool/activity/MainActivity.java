/*
 * Hosts the main CooperationFragment and decides when to bring up GestureLockActivity. On create
 * it uploads crash files from Global's crash path through HttpThread and then deletes the folder's
 * entries. It also registers a receiver that finishes the activity on the time-out broadcast, and
 * may open the lock screen straight away. onStop records Global.startDate and sets
 * gesture_lock_isset_type_time_isstart to "1" when the app went to the background. onRestart
 * compares the elapsed seconds with the timeout chosen in MOGestureLockActivity to decide whether
 * to lock again. The lock screen is skipped while gesture_lock_isset_type is "ignore".
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.CooperationFragment;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqUploadErrorLogEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

import java.io.File;
import java.util.Date;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements ICallListener {
	public static final String FRAGMENT_TAG_COOPERATION = "fragment_tag_cooperation";
	private FragmentTransaction mDisplayFragment;                               //fragment事务
	/**
	 * The activity itself, used as the context for preferences and for starting the lock screen.
	 */
	private Context mContext = this;
	private boolean isFromLogin = false;
	/**
	 * Passed to each upload HttpThread; handleMessage only calls super, so replies are not acted
	 * on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	/**
	 * Caps how many entries of the crash folder uploadErrorLog looks at in one launch.
	 */
	private static final int UPLOAD_ERROR_MAX_FILE = 5;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadErrorLog(); //上传错误日志
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);                        // 不显示标题栏
		setContentView(R.layout.main_layout);
		Intent mIntent = getIntent();
		String isFromTaskBar = mIntent.getStringExtra("isFromTaskBar");
		// Read before initTabs because the fragment is constructed with this flag.
		isFromLogin = mIntent.getBooleanExtra("isFromLogin", false);
		initTabs();		
		
		// The receiver unregisters itself before finish(). onDestroy then tries to unregister
		// again, and its catch absorbs the exception Android throws for a receiver that is no
		// longer registered.
		notificationReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("broastcast_time_out_event".equalsIgnoreCase(action)){
					Log.i("closedBroadcast", "onReceive  "+MainActivity.class.getName());
					
					unregisterReceiver(notificationReceiver);// 取消广播		
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter(
				"broastcast_time_out_event");
		registerReceiver(notificationReceiver, filter);
		
		// 若从任务栏进来，则直接标记为已开始计时
		if (isFromTaskBar != null && isFromTaskBar.trim().equals("1")) {
			ActivityUtil.setPreference(mContext,
					"gesture_lock_isset_type_time_isstart", "1");
			// 调用onRestart() checkOut是否需要弹出手势密码界面验证
			onRestart();
		} else {
			// Otherwise the lock screen opens on create only when Global.launchFromSelf is set.
			// The two-part test passes for any type other than "ignore", since "null" already
			// differs from it.
			if (Global.launchFromSelf) {

				if (ActivityUtil.getPreference(this,
						"gesture_lock_isset_type", "null").equalsIgnoreCase(
						"null")
						|| !ActivityUtil.getPreference(this,
								"gesture_lock_isset_type", "null")
								.equalsIgnoreCase("ignore")) {
					/*
					 * 手势密码在设置界面更改时为ignore类型，则不自动启动手势密码验证界面 在其他情况时自动启动手势密码
					 */
					Intent intent = new Intent(MainActivity.this,
							GestureLockActivity.class);
					intent.putExtra("isReset", false);
					startActivity(intent);
				}
			}
		}
		ActivityUtil.appOnForeground(this);

	}
	private BroadcastReceiver notificationReceiver;
	/**
	 * Only the first five entries are looked at, and directories count toward the five. Each file
	 * is read to bytes; when that succeeds and a session id exists, it is sent Base64-encoded in
	 * its own HttpThread along with its name and File. If the folder had any entries,
	 * clearErrorLogs runs right after, whether or not anything was sent.
	 */
	private void uploadErrorLog() {
		File file = new File(Global.External_Storage_Directory_CrashFilePath);
		// listFiles returns null when the path is missing or is not a directory, which the check
		// below covers.
		File[] files = file.listFiles();
		boolean isUploadFiles = false;
		if(file.exists()&&files!=null&& files.length > 0) {
			isUploadFiles = true;
			for(int i =0 ; i < files.length && i != UPLOAD_ERROR_MAX_FILE; i++) {
				if(!(files[i].isDirectory())){
					byte[] convert = ActivityUtil.fileToByteArrays(files[i]);
					
					if(convert!=null&&!TextUtils.isEmpty(Global.getGlobal(mContext).getSessionId())) {
						ReqUploadErrorLogEvent reqEvt = new ReqUploadErrorLogEvent(Base64.encodeToString(convert, Base64.DEFAULT), files[i].getName(),files[i]);
						HttpThread httpThread = new HttpThread(mHandler,reqEvt,this);
						httpThread.start();
					}
				
				}
			
			}
		}
		if(isUploadFiles) {
			clearErrorLogs();
		}
	}
	private void clearErrorLogs() {
		// Deletion runs on its own thread, started right after the upload threads, so the two run
		// at the same time.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = new File(Global.External_Storage_Directory_CrashFilePath);
				File[] files = file.listFiles();
				for(File f: files) {
					f.delete();
				}
			}
		}).start();
	}

	/**
	 * 方法描述：初始化tab切换
	 */
	public void initTabs() {
		FragmentManager fm=getSupportFragmentManager();                                       //获取fragment管理器
		mDisplayFragment = fm.beginTransaction();                                 //开启事物
		mCooperationFragment =  new CooperationFragment(isFromLogin);
		mDisplayFragment.add(R.id.realtabcontent,
				mCooperationFragment, FRAGMENT_TAG_COOPERATION);


		// commitAllowingStateLoss does not throw when the activity state has already been saved.
		mDisplayFragment.commitAllowingStateLoss();			
	}
	
	public static CooperationFragment mCooperationFragment;

	@Override
	public void transfermsg(int keyId) {

	}
	@Override
	public void onBackPressed(){
		// Back sends the user to the home screen instead of finishing this activity. onKeyDown has
		// already reset the relock timer for the same key press.
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		try {
			if (notificationReceiver != null) {
				unregisterReceiver(notificationReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	/**
	 * 
	 * 方法描述：获得从开始时间到现在的秒数
	 */
	public int getSeconds(Date beginDateTime) {

		// Breaks the gap into days, hours, minutes and seconds and sums them again. For example,
		// 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, so 3600 + 120 + 5 = 3725.
		Date endDateTime = new Date();
		long l = endDateTime.getTime() - beginDateTime.getTime();//做差
		
		long day = l / (24 * 60 * 60 * 1000); // 天
		
		long hour = (l / (60 * 60 * 1000) - day * 24); // 时
		
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60); // 分
		
		long second = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60); // 秒

		return (int) (second + min * 60 + hour * 3600 + day * 24 * 3600); // 返回总时间
	}

	
	@Override
	protected void onStop() {
		// isphoto defaults to "1" and is set back to "1" in onRestart and onKeyDown. Any other
		// value makes this stop count as not going to the background.
		String isphoto = ActivityUtil.getPreference(mContext,
				"gesture_lock_isset_type_isphoto", "1");
		if (ActivityUtil.isAppOnBackground(mContext)
				&& isphoto.trim().equals("1")) {
			// 切换到后台
			Global.startDate = new Date();
			// 已经开始计时
			ActivityUtil.setPreference(mContext,
					"gesture_lock_isset_type_time_isstart", "1");
		} else {
			// 取消上次数据，没有切换到后台
			Global.startDate = null;
			ActivityUtil.setPreference(mContext,
					"gesture_lock_isset_type_time_isstart", "2");
		}

		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		// 复原isphoto状态
		ActivityUtil.setPreference(mContext,
				"gesture_lock_isset_type_isphoto", "1");

		// startDate is set only by onStop when the app went to the background; onStop and
		// onKeyDown set it to null in every other case.
		if (Global.startDate != null) {
			// 已经切换到后台
			// 获取等待时间
			int totalsec = getSeconds(Global.startDate);
			// 获取timeout时间
			String time = ActivityUtil.getPreference(mContext,
					"gesture_lock_isset_type_time", "5");
			String time_isStart = ActivityUtil.getPreference(mContext,
					"gesture_lock_isset_type_time_isstart", "2");
			int seconds = 0;
			// Codes map to 0, 120, 300, 600 and 1800 seconds; an unknown code leaves 0. For
			// example, code "3" with 301 seconds elapsed gives 301 > 300, so the lock screen opens
			// if the timer was marked as started.
			if (time.equals("1")) {
				seconds = 0;
			} else if (time.equals("2")) {
				seconds = 60 * 2;
			} else if (time.equals("3")) {
				seconds = 60 * 5;
			} else if (time.equals("4")) {
				seconds = 60 * 10;
			} else if (time.equals("5")) {
				seconds = 60 * 30;
			}

			Logger.e("#################################等待秒数为：" + totalsec);

			// 若已经开始计时并且等待时间大于时间限制,direct to launch GestureLockActivity
			if (time_isStart.trim().equals("1") && totalsec > seconds) {
				// Same launchFromSelf and "not ignore" test as in onCreate.
				if (Global.launchFromSelf) {
					if (ActivityUtil.getPreference(mContext,
							"gesture_lock_isset_type", "null")
							.equalsIgnoreCase("null")
							|| !ActivityUtil.getPreference(mContext,
									"gesture_lock_isset_type", "null")
									.equalsIgnoreCase("ignore")) {
						/*
						 * 手势密码在设置界面更改时为ignore类型，则不自动启动手势密码验证界面 在其他情况时自动启动手势密码
						 */
						Intent intent = new Intent(mContext,
								GestureLockActivity.class);
						intent.putExtra("isReset", false);
						mContext.startActivity(intent);
					}
				}
			}
		}
		super.onRestart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back clears the stored start time and marks the timer as not started before the key is
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Global.startDate = null;
			ActivityUtil.setPreference(mContext,
					"gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(mContext,
					"gesture_lock_isset_type_isphoto", "1");// 复原isphoto状态
		}
		// The key is reported as handled only when super handled it.
		return super.onKeyDown(keyCode, event);
	}
}
