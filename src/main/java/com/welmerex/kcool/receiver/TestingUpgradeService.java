/*
 * Asks the server whether a newer app version exists and, if so, opens UpgradeActivity with the
 * download URL and force flag. findClientLatest sends a ReqCheckAppUpdate on an HttpThread, and
 * the reply comes back as a Message to mHandler on the main thread. The handler extracts the
 * version and URL and passes them to checkVersion. MyApplication.myApp.isUpgrade is shared with
 * UpgradeActivity and stops a second upgrade screen from opening. When the check was started from
 * settings, each no-update outcome broadcasts MYSETTINGACTIVITY_SHOW_NOT_UPGRADE_DIALOG.
 */
package com.welmerex.kcool.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.activity.MySettingActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqCheckAppUpdate;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspUpdateEvent;
import com.welmerex.kcool.http.event.RsqCheckAppUpdate;
import com.welmerex.kcool.model.ResponseDate;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

public class TestingUpgradeService{
	
	private Context mContext;
	
	public TestingUpgradeService(Context c) {
		// The application context lets the instance outlive the caller's activity; starting an
		// activity from it needs FLAG_ACTIVITY_NEW_TASK.
		this.mContext = c.getApplicationContext();
	}

	/**
	 * Filled on first use by checkVersion or findClientLatest and reused after that.
	 */
	private PackageInfo packageInfo;
	/**
	 * Set by each findClientLatest call and read when the reply arrives, so overlapping checks
	 * share the last value.
	 */
	private boolean isSettings;
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Reply to the older update request: the cookie is cleared and the server's own
				// force flag is passed on.
				if (msg.what == ReqKCoolEvent.REQ_UPDATE_EVENT) {
					if (msg.obj != null && msg.obj instanceof RspUpdateEvent) {
						Global.getGlobal(mContext).setCookie(null);
						RspUpdateEvent rspEvent = (RspUpdateEvent) msg.obj;
						if(rspEvent != null && rspEvent.isValidResult() && rspEvent.getmResponseDate() != null){
							ResponseDate mResponseDate = rspEvent.getmResponseDate();
							String serverVersion = mResponseDate.mAppversion;
							String downUrl = mResponseDate.mUrl;
							String ForceToUpdate = mResponseDate.mForceToUpdate;
							if(!TextUtils.isEmpty(serverVersion)
									&& !TextUtils.isEmpty(downUrl)){
								System.out.println("服务器版本信息:"+serverVersion+"\n"+downUrl+"\n"+ForceToUpdate);
								checkVersion(serverVersion,downUrl,ForceToUpdate);
							}
						}else{
							if(isSettings){
								mContext.sendBroadcast(new Intent("MYSETTINGACTIVITY_SHOW_NOT_UPGRADE_DIALOG"));
							}
						}
					}
				}else if(msg.what == ReqKCoolEvent.REQ_CHECKAPPUPDATE){
					if (msg.obj != null && msg.obj instanceof RsqCheckAppUpdate) {
						RsqCheckAppUpdate rsp = (RsqCheckAppUpdate) msg.obj;
						// Reply to ReqCheckAppUpdate: the update is always treated as forced, so
						// ForceToUpdate is "1".
						if(rsp.isValidResult() && !rsp.IS_APP_NOT_NEED()){
							String serverVersion = rsp.getAppVersion();
							String downUrl = rsp.getUrl();
							String ForceToUpdate = "1";
							if(!TextUtils.isEmpty(serverVersion)
									&& !TextUtils.isEmpty(downUrl)){
								System.out.println("服务器版本信息:"+serverVersion+"\n"+downUrl+"\n"+ForceToUpdate);
								checkVersion(serverVersion,downUrl,ForceToUpdate);
							}
						}else{
							if(isSettings){
								mContext.sendBroadcast(new Intent("MYSETTINGACTIVITY_SHOW_NOT_UPGRADE_DIALOG"));
							}
						}
					}
				}
			}
		};

	public final static String CODE = "UPGRADE";
	@SuppressWarnings("deprecation")
	private void checkVersion(String serverVersion,String downUrl,String ForceToUpdate) {
		try {
			if(packageInfo == null)
				packageInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			if (isNewUpdate(packageInfo.versionName,serverVersion)) {
				//发现新版本 
				if(!MyApplication.myApp.isUpgrade){
					MyApplication.myApp.isUpgrade = true;
					Intent intent = new Intent(mContext, UpgradeActivity.class);
					intent.putExtra("ForceToUpdate", ForceToUpdate);
					intent.putExtra("downUrl", downUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} else {
				//已经是最新版本
				if(isSettings){
					mContext.sendBroadcast(new Intent("MYSETTINGACTIVITY_SHOW_NOT_UPGRADE_DIALOG"));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否新版本
	 * 
	 * @param localVersion
	 * @param serverVersion
	 * @return
	 */
	public boolean isNewUpdate(String localVersion, String serverVersion) {
		boolean isUpdate = false;

		// An empty or null version on either side never counts as newer.
		if ("".equals(localVersion) || localVersion == null
				|| "".equals(serverVersion) || serverVersion == null)
			return isUpdate;

		// A negative compareVersion result is taken to mean the local version is older than the
		// server's.
		int compareValue = MySettingActivity.compareVersion(localVersion, serverVersion);
		if (compareValue < 0) {
			isUpdate = true;
		}
		return isUpdate;
	} 
	
	/**
	 * 通过更新服务检查新版本
	 * 
	 * @param isSeetengs
	 */
	public void findClientLatest(boolean isSeetengs) {
		// Without a network, the check is skipped only when an upgrade is already running;
		// otherwise the request is still sent.
		if(!ActivityUtil.isNetworkAvailable(mContext)){
			if(MyApplication.myApp.isUpgrade)
				return;
		}
		isSettings = isSeetengs;
		Log.d("devuser", "findClientLatest---findClientLatest");
		try {
			if(packageInfo == null)
				packageInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			ReqCheckAppUpdate event = new ReqCheckAppUpdate(packageInfo.versionName);
			HttpThread httpThread = new HttpThread(mHandler, event, mContext);
			httpThread.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
