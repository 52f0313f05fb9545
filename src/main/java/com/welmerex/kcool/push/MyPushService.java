/*
 * Polls a push URL over HTTP POST each time the service is started, and turns a successful reply
 * into a JPush "message received" broadcast. The reply's PUSHTYPE is mapped to a title, for
 * example 1 becomes "您有新的消息！", and the extra carries {"pushType":"1"}. toStartAlarm starts the
 * service repeatedly through AlarmManager. toStopAlarm cancels that alarm by rebuilding an equal
 * PendingIntent. The wake-lock helpers share the mWakeLock field.
 */
package com.welmerex.kcool.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.kcool.util.ActivityUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushService extends Service {
	private PowerManager.WakeLock mWakeLock = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("调用MyPushService");
		HttpUtils httpUtils = new HttpUtils();
		String url = ActivityUtil.getPushUrl();
		
		System.out.println("推送URL---->" + url);
		
		// The request runs asynchronously, so onStart returns before either callback fires.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("推送服务连接失败！");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("推送返回---->" + responseInfo.result);
				
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Any RETURNCODE other than 1 only logs RETURNDESC; a missing key throws
						// JSONException, which the catch below prints.
						if (jsonObject.getInt("RETURNCODE") == 1) {
							int pushtype = jsonObject.getInt("PUSHTYPE");
							String pushmsg = "";
							// A PUSHTYPE outside 0 to 4 leaves pushmsg empty.
							switch (pushtype) {
							case 0:
								pushmsg = "协作空间有更新";
								break;
							case 1:
								pushmsg = "您有新的消息";
								break;
							case 2:
								pushmsg = "同事圈动态有更新";
								break;
							case 3:
								pushmsg = "同事圈好友有更新";
								break;
							case 4:
								pushmsg = "公众号有更新";
								break;
							default:
								break;
							} 
							
							//如果没有的推送类型就不操作
							if(pushtype != -1){
								Intent messageIntent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
								messageIntent.putExtra(JPushInterface.EXTRA_TITLE, pushmsg + "！");
								messageIntent.putExtra(JPushInterface.EXTRA_MESSAGE, "点击进入");
								messageIntent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushType\":\"" + pushtype + "\"}");
								sendBroadcast(messageIntent);
							}
							
							
						} else {
							System.out.println("错误信息---->" + jsonObject.getString("RETURNDESC"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	public static void toStartAlarm(Context context, int time) {
		Intent intent = new Intent(context, MyPushService.class);
		// Request code 0 and flags 0 are repeated in toStopAlarm, so both calls build matching
		// PendingIntents.
		PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first run is due right away, then one every `time` milliseconds, for example 60000
		// gives one a minute; ELAPSED_REALTIME_WAKEUP wakes the device for each run.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				time, sender);
	}

	public static void toStopAlarm(Context context) {
		Intent intent = new Intent(context, MyPushService.class);
		// The intent and request code match toStartAlarm, so cancel removes that alarm.
		PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alrm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
	}
	
	/***
	 * 获取设备电源锁
	 */
	private void acquireWakeLock() {
		// The first call creates a partial wake lock tagged with this class's name. Later calls
		// acquire the same lock again while it is held.
		if (null == mWakeLock) {
			try {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyPushService.class
							.getName());
				}
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mWakeLock.acquire();
		}

	}

	/**
	 * Nulling the field makes the next acquireWakeLock create a fresh lock.
	 */
	private void relesseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
}
