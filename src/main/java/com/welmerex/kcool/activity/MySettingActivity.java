/*
 * Settings screen that wires each row of its layout to an action: opening other screens, the
 * remember-password and push toggles, cache clearing, logout or closing the app, and version
 * dialogs. initView runs once from onCreate after the layout is set; it looks up every view, loads
 * stored preferences into the toggles and registers UpgradReceiver, which onDestroy unregisters.
 * HTTP results reach mHandler on the main thread, and update results go to checkVersion, which
 * decides through isNewUpdate and compareVersion whether to offer an update. Cache clearing
 * empties image caches on the UI thread, then deletes folders on a worker thread that reports to
 * handler.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqUpdateEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspUpdateEvent;
import com.welmerex.kcool.model.ResponseDate;
import com.welmerex.kcool.reading.util.PathUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.DataCleanManager;
import com.welmerex.kcool.util.Global;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class MySettingActivity extends MyBaseActivity2 {
	
	/**
	 * Preference key whose stored value is "true" or "false"; initView treats a missing value as
	 * "true".
	 */
	public static final String IS_REMEMBER_PASSWORD="is_remember_password";
	public static final String IS_AUTO_LOGIN="is_auto_login";
	/**
	 * The activity itself, used as the Context for dialogs, intents, preferences and Global
	 * lookups.
	 */
	private  Context mContext = this;
	/**
	 * Push toggle, kept in step with the "isOpenPush" preference.
	 */
	private ToggleButton startset;
	/**
	 * Remember-password toggle, kept in step with IS_REMEMBER_PASSWORD and hidden when
	 * Global.launchFromSelf is false.
	 */
	private ToggleButton password_start_switch;

	private ImageView mClearImageView;
	private TextView mClearTextView;
	private RelativeLayout kcool_remind_layout;

	/**
	 * Avatar view, loaded from the user's face URL in initView and replaced when a file-base64
	 * response succeeds.
	 */
	private ImageView mUserFaceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_fragment_setting);
		initView();
	}
	
	/**
	 * Target of the cache-deletion thread, which sends what = 1 when every delete finished and -1
	 * when any of them threw.
	 */
	final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Action that makes UpgradReceiver close the loading dialog and show the "already latest"
     * dialog.
     */
    public static final String SHOW_NOT_UPGRADE_DIALOG="MYSETTINGACTIVITY_SHOW_NOT_UPGRADE_DIALOG";
     
	/**
	 * Created and registered at the end of initView; onDestroy unregisters it only when it is not
	 * null.
	 */
	private UpgradReceiver mReceiver = null;
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!ActivityUtil.isActivityFinishing(MySettingActivity.this)){
				if (msg.what == ReqKCoolEvent.REQ_UPDATE_EVENT) {
					if (msg.obj != null
							&& msg.obj instanceof RspUpdateEvent) {
						RspUpdateEvent rspEvent = (RspUpdateEvent) msg.obj;
						if (rspEvent != null
								&& rspEvent.isValidResult()) {
							ResponseDate mResponseDate = rspEvent.getmResponseDate();
							// Server version, download URL and force flag all come from the
							// response and go unchanged to checkVersion.
							String serverVersion = mResponseDate.mAppversion;
							String downUrl = mResponseDate.mUrl;
							String ForceToUpdate = mResponseDate.mForceToUpdate;
							try {
								checkVersion(serverVersion, downUrl,
										ForceToUpdate);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}	
				} else if(msg.what == ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT){
					if (msg.obj != null
							&& msg.obj instanceof RspGetFileBase64Event) {
						RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
						if (rsp != null
								&& rsp.isValidResult()) {
							Global global = Global.getGlobal(mContext);
							// Sets the stored face image to null before reading it back through
							// getUserFaceImage, and the bitmap returned goes straight into the
							// avatar view.
							global.setUserFaceImage(null);
							Bitmap Bitheadphoto = global.getUserFaceImage(mContext);
							mUserFaceView.setImageBitmap(Bitheadphoto);
						}
					}
				}
			}
		}
	};

	/**
	 * Acts only when push is stopped or not connected, so calling it on a running, connected
	 * service does nothing. Keeps at most one latest notification.
	 */
	private void openPush() {
		if(JPushInterface.isPushStopped(getApplicationContext())||!JPushInterface.getConnectionState(getApplicationContext())){
			JPushInterface.init(getApplicationContext());
			JPushInterface.resumePush(getApplicationContext());
			JPushInterface.setDebugMode(true);
			JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
		}
	}
	
	private void closePush() {
		JPushInterface.stopPush(getApplicationContext());
	}
	
	private void initView() {
		Global global = Global.getGlobal(mContext);
		setLeftBtnText(R.string.kcool_setting_fragment_title);
		setIsbtFunVisibility(View.INVISIBLE);
		TextView Username = (TextView) findViewById(R.id.kcool_settingfragment_username);
		Username.setText(global.getUserName());
		RelativeLayout setting_userinfo = (RelativeLayout)findViewById(R.id.kcool_setting_userinfo);
		mUserFaceView = (ImageView)findViewById(R.id.kcool_publishdiscuss_pick_attachment_head);
		// Avatar is loaded by URL from Global; the file-base64 branch of mHandler later replaces
		// it with a bitmap.
		ActivityUtil.setImageByUrl(mUserFaceView, global.getUserFace());
		setting_userinfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyFindUserInfoActivity.class);
				// Passes the current user's own id as "friendId", so the profile screen opens on
				// this user.
				intent.putExtra("friendId", global.getUserId());
				startActivity(intent);
			}
		});
		
		password_start_switch = (ToggleButton) findViewById(R.id.password_start_switch);
		if(!Global.launchFromSelf){
			password_start_switch.setVisibility(View.INVISIBLE);
		}
		// A missing preference reads as "true", so the toggle starts checked until the user turns
		// it off.
		password_start_switch.setChecked(ActivityUtil.getPreference(mContext, IS_REMEMBER_PASSWORD, "true").equalsIgnoreCase("true"));
		password_start_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				// Turning on saves the current Global user code and password; turning off blanks
				// only the stored password and leaves USERCODE in place.
				if(ischecked){
					ActivityUtil.setPreference(mContext, "USERCODE", Global.userCode);
					ActivityUtil.setPreference(mContext, "PASSWORD", Global.password);
					ActivityUtil.setPreference(mContext, IS_REMEMBER_PASSWORD, "true");			
				}else{
					ActivityUtil.setPreference(mContext, "PASSWORD", "");
					ActivityUtil.setPreference(mContext, IS_REMEMBER_PASSWORD, "false");
				}
			}
			
		});

		
		mClearImageView = (ImageView) findViewById(R.id.kcool_setting_clearcache_image);
		mClearTextView = (TextView) findViewById(R.id.kcool_setting_clearcache_text);
		try {
			// Shows the size of the external storage root; if measuring throws, the error is
			// logged and the text keeps its layout value.
			mClearTextView.setText(getString(R.string.kcool_setting_clearcache_desc, DataCleanManager.getCacheSize(new File(Global.External_Storage_Directory_Root))));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RelativeLayout cacheLayout = (RelativeLayout) findViewById(R.id.kcool_setting_clearcache_layout);
		cacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The spin animation on the clear icon gives feedback while the caches are
				// deleted.
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.kcool_cycle_anim);
				mClearImageView.startAnimation(anim);
				//清理头像
				ActivityUtil.clearUserPhotoCache();
				//清理附件  
				ActivityUtil.clearAttachmentCache();
				//清理列表缓存
				ActivityUtil.clearXmlCache(mContext);
				// Image loader memory and disc caches are cleared on the UI thread; only the
				// folder deletion below is moved off it.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				//删除已下载离线资源包及其他本地文件
			    new Thread(){
			        public void run() {
			            Message msg = new Message();
			            try {

			            	String path = PathUtil.APP_ROOT + "/" + "Cache" + "/books";
			            	DataCleanManager.deleteFolderFile(path, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_LogPath, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_FilePath, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_KnoMapFilePath, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_DownLoadFilePath, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_PicPath, false);
			            	DataCleanManager.deleteFolderFile(Global.External_Storage_Directory_CrashFilePath, false);
			                msg.what = 1;
			            } catch (Exception e) {
			                e.printStackTrace();
			                msg.what = -1;
			            }
			            handler.sendMessage(msg);
			        }
			    }.start();
				// The size label is reset to "0.0" right away, before the worker thread has
				// finished deleting.
				mClearTextView.setText(getString(R.string.kcool_setting_clearcache_desc, "0.0"));
			}
		});

		RelativeLayout download_files_layout = (RelativeLayout)findViewById(R.id.kcool_download_files_layout);
		download_files_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MODownloadListActivity.class));
			}
		});
		
		RelativeLayout draftbox_layout = (RelativeLayout) findViewById(R.id.kcool_draftbox_layout);
		draftbox_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MODraftBoxListActivity.class));
			}
		});
		
		TextView mVersion=(TextView) findViewById(R.id.kcool_setting_version_text);
		mVersion.setText(ActivityUtil.getSoftwareVersion(mContext));
		RelativeLayout version_layout=(RelativeLayout) findViewById(R.id.kcool_setting_version_layout);
		version_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
			// Shows the loading dialog after calling ActivityUtil.appOnForeground; the dialog is
			// closed by showNotUpgradeDialog when SHOW_NOT_UPGRADE_DIALOG is received.
			private void checkUpdate() {
				ActivityUtil.appOnForeground(MySettingActivity.this, true);
				showLoadingDialog();
			}
		}); 
		
		RelativeLayout feedback_layout = (RelativeLayout) findViewById(R.id.kcool_setting_feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MOFeedbackActivity.class));
			}
		});
		
		RelativeLayout download_app_layout = (RelativeLayout) findViewById(R.id.kcool_download_app_layout);
		download_app_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MOQuickCodeActivity.class));
			}
		});
		
		
		
		RelativeLayout gesture_lock_layout=(RelativeLayout)findViewById(R.id.kcool_gesture_lock_layout);
		gesture_lock_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MOGestureLockActivity.class));
				
			}
		});
		
		TextView  setting_logout = (TextView) findViewById(R.id.kcool_setting_logout);
		setting_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item 0 logs out and item 1 closes the app.
				new AlertDialog.Builder(mContext) 
				.setItems(new String[] {"注销","关闭K-CooL"},new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Logout blanks the password both in Global and in preferences before
						// Global.exit, so the stored credentials no longer hold it. It then
						// broadcasts the time-out event with type 1.
						if(which == 0){
							Global.password="";
							ActivityUtil.setPreference(MySettingActivity.this, "PASSWORD", "");
							Global.exit(mContext);
                            
					        Intent mIntent=new Intent("broastcast_time_out_event");
					        mIntent.putExtra("type", 1);
							Global.context.sendBroadcast(mIntent);
						}else{
                            // CLOSEAPP is broadcast before the quit dialog is shown.
                            Intent mIntent=new Intent("CLOSEAPP");
                            Global.context.sendBroadcast(mIntent);
							ActivityUtil.quitAppDialog(mContext);
						}
					}
					
				})
				.show();
			}
		});
		kcool_remind_layout = (RelativeLayout) findViewById(R.id.kcool_remind_layout);
		kcool_remind_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MyRemindActivity.class));
			}
		});
		// The reminder row appears only when Global reports isXJMEM; otherwise it is GONE and
		// takes no space.
		if(global.isXJMEM()){
			kcool_remind_layout.setVisibility(View.VISIBLE);
		}else{
			kcool_remind_layout.setVisibility(View.GONE);
		}
		
		// When the app was not launched by itself, the gesture lock and logout entries are
		// removed, just as the password toggle was hidden above.
		if(!Global.launchFromSelf){
			gesture_lock_layout.setVisibility(View.GONE);
			setting_logout.setVisibility(View.GONE);
		}
		
		startset = (ToggleButton) findViewById(R.id.gesturelock_start_switch);
		// Any stored value other than "false", including a missing one, means push on. The push
		// service is started or stopped to match the preference every time the screen is created.
		if(ActivityUtil.getPreference(this, "isOpenPush", "true").equalsIgnoreCase("false")) {
			closePush();
			startset.setChecked(false);
		}else{
			openPush();
			startset.setChecked(true);
		}
		// The listener is attached only after the initial setChecked, so loading the saved state
		// does not write the preference back or toggle push again.
		startset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				if(ischecked) {
					ActivityUtil.setPreference(MySettingActivity.this, "isOpenPush", "true");
					openPush();
				}else{
					ActivityUtil.setPreference(MySettingActivity.this, "isOpenPush", "false");
					closePush();
				}
			}
		});
		//注册广播
	    mReceiver=new UpgradReceiver();
	    // Registered with the activity context, so it hears SHOW_NOT_UPGRADE_DIALOG only while
	    // this screen is alive.
	    IntentFilter filter = new IntentFilter(SHOW_NOT_UPGRADE_DIALOG);
        registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Compares the installed versionName with serverVersion. When the server is newer, it shows an
	 * update dialog whose positive button starts MyUpdateService with downUrl under
	 * "data_tag_update_url". Otherwise it tells the user the installed version is current. Nothing
	 * is shown once the activity is finishing.
	 */
	public void checkVersion(String serverVersion, String downUrl,
			String ForceToUpdate) throws PackageManager.NameNotFoundException {
		if(!ActivityUtil.isActivityFinishing(this)){
			PackageManager pm = mContext.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			String localName = packageInfo.versionName;
			if (isNewUpdate(localName, serverVersion)) { // 需要更新客户端
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				// ForceToUpdate "1" gives a dialog with no cancel button; any other value,
				// including null, adds a cancel button that only dismisses.
				if (ForceToUpdate != null
						&& ForceToUpdate.equals("1")) {
					// 强制需要更新
					alert
							.setTitle(
									getResources().getString(
											R.string.client_latest))
							.setMessage(
									getResources().getString(
											R.string.client_latest_tip1))
							.setPositiveButton(
									getResources().getString(
											R.string.client_latest_upd),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Intent intent = new Intent(
													"android.intent.action.RUN");
											intent.setClass(mContext,
													MyUpdateService.class);
											intent.putExtra(
													"data_tag_update_url",
													downUrl);
											mContext.startService(intent);
										}
									});
				} else {
					alert
							.setTitle(
									getResources().getString(
											R.string.client_latest))
							.setMessage(
									getResources().getString(
											R.string.client_latest_tip1))
									
							.setPositiveButton(
									getResources().getString(
											R.string.client_latest_upd),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {
											Intent intent = new Intent(
													"android.intent.action.RUN");
											intent.setClass(mContext,
													MyUpdateService.class);
											intent.putExtra(
													"data_tag_update_url",
													downUrl);
											mContext.startService(intent);
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.sys_cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
				}
				alert.create().show();
			} else { // 不需要更新客户端
				// The message is client_latest_tip2 followed by a space, the local version and a
				// closing parenthesis.
				new AlertDialog.Builder(mContext).setTitle(
						getResources().getString(R.string.sys_tip)).setMessage(
						getResources().getString(R.string.client_latest_tip2)
								+ " " + localName+")").setPositiveButton(
						getResources().getString(R.string.sys_sure), null)
						.show();
			}
		}
	
		
	}
	
	/**
	 * 是否需要更新客户端
	 * 
	 * @param localVersion
	 * @param serverVersion
	 * @return
	 */
	public boolean isNewUpdate(String localVersion, String serverVersion) {
		// 判断当前版本是否存在更新
		boolean isUpdate = false; // 是否要更新: true 更新; false 不更新
		// Null or empty on either side means no update. Otherwise an update is needed only when
		// local is strictly lower, e.g. local "1.2" vs server "1.10": compareVersion returns -1,
		// so the result is true.
		if (!"".equals(localVersion) && localVersion != null
				&& !"".equals(serverVersion) && serverVersion != null) {
			int compareValue = compareVersion(localVersion, serverVersion);
			if (compareValue < 0) {
				isUpdate = true;
			}
		}
		return isUpdate;
	}

	/**
	 * Compares dot-separated parts left to right and pads the shorter version with "0", so "1.2"
	 * equals "1.2.0". It returns the first nonzero difference, and only its sign matters.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			// For all-digit parts, leading zeros are stripped while keeping one digit, then the
			// longer string wins and equal lengths compare by character. This gives "10" vs "9" →
			// 1 and "007" vs "7" → 0, with no integer parsing that could overflow.
			if (p.matches("\\d+") && q.matches("\\d+")) {
				p = p.replaceFirst("^0+(?=\\d)", "");
				q = q.replaceFirst("^0+(?=\\d)", "");
				c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			} else {
				// If either part has a non-digit, the two are compared as plain strings, e.g. "2a"
				// vs "2" gives 1, so "1.2a" sorts after "1.2".
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * Shows a toast when there is no network. Otherwise it sends ReqUpdateEvent on an HttpThread
	 * whose result is posted to mHandler as REQ_UPDATE_EVENT.
	 */
	private void findClientLatest() {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		}else {
			ReqUpdateEvent reqEvt = new ReqUpdateEvent();
			HttpThread httpThread = new HttpThread(mHandler, reqEvt,mContext);
			httpThread.start();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where initView never reached registration.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}
	class UpgradReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Reads the version name from the application context's package manager; a lookup
           // failure is only logged and no dialog appears.
           if(intent.getAction().equals(MySettingActivity.SHOW_NOT_UPGRADE_DIALOG)){
               try {
               	PackageInfo packageInfo = mContext.getApplicationContext()
							.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0);
				String localName = packageInfo.versionName;
            	   showNotUpgradeDialog(localName);
               } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
           }
        }
    }
	
	/**
	 * Closes the loading dialog opened by the version row before showing the same "already latest"
	 * message that checkVersion shows.
	 */
	private void showNotUpgradeDialog(final String localName) {
		dissLoadingDialog();
		new AlertDialog.Builder(mContext).setTitle(
				mContext.getResources().getString(R.string.sys_tip)).setMessage(
				mContext.getResources().getString(R.string.client_latest_tip2)
						+ " " + localName+")").setPositiveButton(
				mContext.getResources().getString(R.string.sys_sure), null)
				.show();
	}
}
