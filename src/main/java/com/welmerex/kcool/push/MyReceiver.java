/*
 * Handles JPush broadcasts by their action. Registration ids and rich-push callbacks are only
 * logged. Custom messages post a local notification. Tray notifications are cleared shortly after
 * arrival while the app is in the foreground. Opened notifications start a screen directly. Custom
 * messages and opened notifications are acted on only when Global holds a non-empty session id.
 * Both sendNotify and sendIfNotify read the push's extra JSON through the getter methods, turn
 * pushType into a routing flag with getPushType, send an in-app broadcast limited to this package,
 * then pick the activity to show. Connection changes start or stop the MyPushService alarm for
 * users whose push type is "0".
 */
package com.welmerex.kcool.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welmerex.ebookdrift.DriftRecordActivity;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.activity.PublicWebViewActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WPActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.homes.TwoGenerMainActivity;
import com.welmerex.kcool.skydrive.newpag.SkydriveFileListActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Compared case-insensitively against the routing flag in sendNotify: the two book types lead
	 * to DriftRecordActivity and the file type to SkydriveFileListActivity.
	 */
	public static final String PUSH_TYPE_SEND_BOOK_A = "9_A";
	public static final String PUSH_TYPE_SEND_BOOK_B = "9_B";
	public static final String PUSH_TYPE_SEND_FILE = "8_A";
	/**
	 * Action of the in-app broadcast sent by both sendNotify and sendIfNotify; sendNotify swaps it
	 * for ACTION_QR_CODE_BOOKS on the two book push types.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_RECEIVED_ACTION_5 = "MESSAGE_RECEIVED_ACTION_5";
	public static final String MESSAGE_RECEIVED_ACTION_3_A = "MESSAGE_RECEIVED_ACTION_3_A";
	public static final String MESSAGE_RECEIVED_ACTION_6_R = "MESSAGE_RECEIVED_ACTION_6_R";
	public static final String MESSAGE_RECEIVED_ACTION_6_S = "MESSAGE_RECEIVED_ACTION_6_S";
	public static final String MESSAGE_RECEIVED_ACTION_0_T = "MESSAGE_RECEIVED_ACTION_0_T";
	public static final String MESSAGE_RECEIVED_ACTION_0_D = "MESSAGE_RECEIVED_ACTION_0_D";
	public static final String MESSAGE_RECEIVED_ACTION_0_A = "MESSAGE_RECEIVED_ACTION_0_A";
	public static final String MESSAGE_RECEIVED_ACTION_0_F = "MESSAGE_RECEIVED_ACTION_0_F";
	public static final String MESSAGE_RECEIVED_ACTION_0_RD = "MESSAGE_RECEIVED_ACTION_0_RD";
	public static final String MESSAGE_RECEIVED_ACTION_0_RT = "MESSAGE_RECEIVED_ACTION_0_RT";
	public static final String MESSAGE_RECEIVED_ACTION_0_RF = "MESSAGE_RECEIVED_ACTION_0_RF";
	public static final String GALLERY_RECEIVED_ACTION = "GALLERY_RECEIVED_ACTION";
	public static final String REFRESH_RECEIVED_ACTION= "REFRESH_RECEIVED_ACTION";
	public static final String DOWNLOADCOMPLETE= "DOWNLOADCOMPLETE";
	public static final String PUSH_TYPE_SEND_RANKING_LIST = "10";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is only logged; nothing is stored here.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
					
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("jdoe", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			// TextUtils.isEmpty treats null and "" alike, so a message that arrives with no
			// session id is dropped: no notification and no broadcast.
			String sessionid = Global.getGlobal(context).getSessionId();
			System.out.println("sessionid---->" + sessionid);
			if(!TextUtils.isEmpty(sessionid)){
				//发送广播，给登陆后的各个页面
				sendNotify(context,bundle);
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			// In the background the SDK's tray notification is left in place. In the foreground
			// every JPush notification is cleared 100 ms later, on a Handler bound to the current
			// thread's Looper.
			if (ActivityUtil.isAppOnBackground2(context)) {
				Logger.e("应用" + context.getApplicationContext().getPackageName() + "退入后台，显示任务栏推送通知");
			} else {
				Logger.e("应用" + context.getApplicationContext().getPackageName() + "前台显示，隐藏任务栏推送通知");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//强制取消任务栏消息推送
						System.out.println("JPushInterface.clearAllNotifications(context);");
						JPushInterface.clearAllNotifications(context);
					}
				}, 100);
			}
			
			// getInt yields 0 when the extra is missing; the id is only logged.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			 // Same session gate as for custom messages: with no session id, tapping the
			 // notification opens nothing.
			 String sessionid = Global.getGlobal(context).getSessionId();
			 System.out.println("sessionid---->" + sessionid);
			 if(!TextUtils.isEmpty(sessionid)){
				 //打开自定义的Activity
				 sendIfNotify(context, bundle);
			 }
			 
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			// A missing extra counts as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.i("connected", connected+"");
			// For push type "0", the alarm runs only while the push connection is down. Losing the
			// connection starts the MyPushService alarm with 3000, and regaining it stops the
			// alarm. Other users get only the log line.
			if (Global.getGlobal(context).getUserPushType().equals("0")) {
				Logger.e("#####################是万家用户，启动轮循");
				if(connected == true){
					MyPushService.toStopAlarm(context);
				}else{
					MyPushService.toStartAlarm(context, 3000);
				}
			}
			Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Reads "pushType" from the extra JSON. Non-numeric values such as "5_K" or "OPEN" are
	 * returned unchanged, and so are "1", "2", "3" and "5". Bad JSON or a missing key makes
	 * getString throw; the exception is caught and the method returns "".
	 */
	private String getPushType(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null) {
				String pushType = jObj.getString("pushType");
				if (pushType != null) {
					if (ActivityUtil.isInteger(pushType) && !"5".equalsIgnoreCase(pushType)
							&& !"1".equalsIgnoreCase(pushType) && !"2".equalsIgnoreCase(pushType)
							&& !"3".equalsIgnoreCase(pushType)) {
						// Other numbers are remapped. For example, "0" stays "0", "4" becomes
						// "20", and "7" falls to the default and becomes "100000".
						int flag = Integer.valueOf(pushType);
						switch (flag) {
						case 0:
							flag = 0;
							break;
						case 1:
							flag = 0;
							break;
						case 2:
							flag = 10;
							break;
						case 3:
							flag = 11;
							break;
						case 4:
							flag = 20;
							break;
						default:
							flag = 100000;
							break;
						}
						pushType = flag + "";
					}
					return pushType;
				} else {
					return "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 打印所有的 intent extra 数据
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Each key is read with its own type. Bundle.getString returns null for a value of
			// another type, so without this the notification id and the connection flag would
			// print as null.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the "ID" field, or "" when it is absent or the JSON cannot be parsed. The knowledge
	 * detail screen is opened only for a non-empty id.
	 */
	private String getKnId(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null && jObj.has("ID")) {
				return jObj.getString("ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns "customFlag"; the value "Y" routes list pushes to RecommendListActivity. Only
	 * JSONException is caught here.
	 */
	private String getType(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null && jObj.has("customFlag")) {
				return jObj.getString("customFlag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns "userName", which is sent along with the book broadcast.
	 */
	private String getUserName(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null && jObj.has("userName")) {
				return jObj.getString("userName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * There is no has() check, so a missing "openUrl" makes getString throw; the catch turns that
	 * into "".
	 */
	private String getOpenUrl(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);

		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null) {
				return jObj.getString("openUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The value "O" opens the URL outside the app with ACTION_VIEW, and "I" opens it in
	 * PublicWebViewActivity. A missing key gives "".
	 */
	private String getOpenType(Bundle bundle) {

		String params = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject jObj = new JSONObject(params);
			if (jObj != null) {
				return jObj.getString("openType");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Builds two intents. mIntent is broadcast to this app's own receivers; intent is the activity
	 * started when the posted notification is tapped. A numeric flag is split into its tens digit,
	 * which picks the screen, and its units digit, passed on as the "flag" extra. For "20" that
	 * gives WPActivity with flag 0. For "100000" the tens value is 10000, which falls to
	 * NewsCenterListActivity.
	 */
	private void sendNotify(Context mContext, Bundle bundle) {

		Intent mIntent = new Intent();
		Intent intent = null;
		String flag = getPushType(bundle);
		String type = getType(bundle);
		String knId = getKnId(bundle);

		Log.i("kcool", "flag:" + flag + ",type:" + type + ",knId:" + knId);
		mIntent.setAction(MESSAGE_RECEIVED_ACTION);



		if (ActivityUtil.isInteger(flag) && !"5".equalsIgnoreCase(flag) && !"3".equalsIgnoreCase(flag)
				&& !"1".equalsIgnoreCase(flag) && !"2".equalsIgnoreCase(flag)) {
			int newflag = Integer.parseInt(flag);
			// Only when the tens digit is 1 does the broadcast carry the units digit as well.
			if (newflag / 10 == 1)
				mIntent.putExtra("flag", newflag % 10);
			switch (newflag / 10) {
			case 0:
				intent = new Intent(mContext, TwoGenerMainActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			case 1:
				intent = new Intent(mContext, WMActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			case 2:
				intent = new Intent(mContext, WPActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			default:
				intent = new Intent(mContext, NewsCenterListActivity.class);
				break;
			}
			intent.putExtra("flag", newflag % 10);

		} else if ("3".equalsIgnoreCase(flag) || "2".equalsIgnoreCase(flag) || "1".equalsIgnoreCase(flag)
				|| "5".equalsIgnoreCase(flag) || "5_EB".equalsIgnoreCase(flag) || "5_M".equalsIgnoreCase(flag)
				|| "5_P".equalsIgnoreCase(flag)) {
			// List pushes go to the recommendation list when customFlag is "Y", and otherwise to
			// the news center.
			if (!TextUtils.isEmpty(type) && "Y".equalsIgnoreCase(type)) {
				intent = new Intent(mContext, RecommendListActivity.class);
			} else {
				intent = new Intent(mContext, NewsCenterListActivity.class);
			}

		} else if ("5_K".equalsIgnoreCase(flag)) {
			// A knowledge id takes priority over customFlag; the id is read again from the bundle
			// for the extra.
			if (!TextUtils.isEmpty(knId)) {// 知识详情界面
				intent = new Intent(mContext, KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", getKnId(bundle));
			} else if (!TextUtils.isEmpty(type) && "Y".equalsIgnoreCase(type)) {
				// 推荐列表项
				intent = new Intent(mContext, RecommendListActivity.class);
			} else {
				// 新闻中心列表项
				intent = new Intent(mContext, NewsCenterListActivity.class);
			}
		}else if ("OPEN".equalsIgnoreCase(flag)) {
			// 外网或者内网
			if (!TextUtils.isEmpty(getOpenType(bundle))&&!TextUtils.isEmpty(getOpenUrl(bundle))) {
				// Both openType and openUrl must be non-empty, and openType must be "O" or "I".
				// Otherwise intent stays null and the fallback below opens the news center.
				if ("O".equalsIgnoreCase(getOpenType(bundle))) {// 外网
					intent = new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse(getOpenUrl(bundle));
					intent.setData(mUri);
				} else if ("I".equalsIgnoreCase(getOpenType(bundle))) {// 内网
					intent = new Intent(mContext, PublicWebViewActivity.class);
					intent.putExtra("openUrl", getOpenUrl(bundle));
				}
			}
		} else 
			
		
		if (flag.equalsIgnoreCase(PUSH_TYPE_SEND_BOOK_A)||flag.equalsIgnoreCase(PUSH_TYPE_SEND_BOOK_B)) {
			// For the book types the broadcast action itself changes, so receivers listening for
			// MESSAGE_RECEIVED_ACTION are not told. The type and the userName field ride along.
			mIntent.setAction("ACTION_QR_CODE_BOOKS");
		    mIntent.putExtra("TYPE_BOOK", flag);
		    mIntent.putExtra("userName", getUserName(bundle));
		    intent = new Intent(mContext, DriftRecordActivity.class);
		} else if(flag.equalsIgnoreCase(PUSH_TYPE_SEND_FILE)) {
		    intent = new Intent(mContext, SkydriveFileListActivity.class);
		    intent.putExtra("TYPE", 3);
		    intent.putExtra("TITLE", "分享给我的");
		} else{
			intent = new Intent(mContext, NewsCenterListActivity.class);

		}
		if(mIntent!=null){
			// setPackage limits delivery to receivers inside this app.
			mIntent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(mIntent);
		}
		
		// Reached when the OPEN branch built nothing.
		if (intent == null)
			intent = new Intent(mContext, NewsCenterListActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP reuses an
		// existing instance of the target by finishing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later push aimed at the same activity
		// overwrites the extras of the earlier pending intent.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification;
		// A full notification with icon, title and text is built when the app is in the background
		// or the push is a file share. In the foreground, only the tap action, defaults and time
		// are set.
		if(ActivityUtil.isAppOnBackground2(mContext) || accident(flag)){
			// This only changes the case of the brand text in the title. A null title is left
			// as it is.
			if (title != null)
				title = title.replace("K-COOL", "K-Cool");
			Logger.e("应用" + mContext.getApplicationContext().getPackageName() + "退入后台，显示任务栏推送通知");
			mNotification = new Notification.Builder(mContext).setSmallIcon(R.drawable.kcool_app_icon).setContentTitle(title).setContentText(message).setContentIntent(pi).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).build();
		}else{
			Logger.e("应用" + mContext.getApplicationContext().getPackageName() + "前台显示，隐藏任务栏推送通知");
			mNotification = new Notification.Builder(mContext).setContentIntent(pi).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).build();
		}
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知唯一标识
		int id = 0;
		// With the fixed id 0, each new notification replaces the one before it in the tray.
		nm.notify(id, mNotification);
	}
	
	/**
	 * 处理推送的特殊模块，挑出来，用通知的方式推送
	 * @param flag 推送类型
	 */
	private boolean accident(String flag){
		// True only for the file-share type, which then gets a full notification even while the
		// app is in the foreground.
		if(flag.equalsIgnoreCase(PUSH_TYPE_SEND_FILE)){
			return true;
		}else{
			return false;
		}
	}
	


	/**
	 * Uses the same routing as sendNotify, but for a tapped notification: it starts the chosen
	 * activity at once instead of posting a notification. It also accepts "7_M", which opens the
	 * news center. It has no book or file-share cases, so those types fall to the news center. The
	 * broadcast action here is always MESSAGE_RECEIVED_ACTION.
	 */
	private void sendIfNotify(Context mContext, Bundle bundle) {

		Intent mIntent = new Intent();
		Intent intent = null;
		String flag = getPushType(bundle);
		String type = getType(bundle);
		String knId = getKnId(bundle);

		Log.i("kcool", "flag:" + flag + ",type:" + type + ",knId:" + knId);
		mIntent.setAction(MESSAGE_RECEIVED_ACTION);
		if (ActivityUtil.isInteger(flag) && !"5".equalsIgnoreCase(flag) && !"3".equalsIgnoreCase(flag)
				&& !"1".equalsIgnoreCase(flag) && !"2".equalsIgnoreCase(flag)) {
			int newflag = Integer.parseInt(flag);
			if (newflag / 10 == 1)
				mIntent.putExtra("flag", newflag % 10);
			switch (newflag / 10) {
			case 0:
				intent = new Intent(mContext, TwoGenerMainActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			case 1:
				intent = new Intent(mContext, WMActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			case 2:
				intent = new Intent(mContext, WPActivity.class);
				intent.putExtra("isFromTaskBar", "1");
				break;
			default:
				intent = new Intent(mContext, NewsCenterListActivity.class);
				break;
			}
			intent.putExtra("flag", newflag % 10);

		} else if ("3".equalsIgnoreCase(flag) || "2".equalsIgnoreCase(flag) || "1".equalsIgnoreCase(flag)
				|| "5".equalsIgnoreCase(flag) || "5_EB".equalsIgnoreCase(flag) || "5_M".equalsIgnoreCase(flag) ||"5_P".equalsIgnoreCase(flag) || "7_M".equalsIgnoreCase(flag)) {
			if("7_M".equalsIgnoreCase(flag)){
				intent = new Intent(mContext, NewsCenterListActivity.class); 
			}else if (!TextUtils.isEmpty(type) && "Y".equalsIgnoreCase(type)) {
				intent = new Intent(mContext, RecommendListActivity.class);
			} else {
				intent = new Intent(mContext, NewsCenterListActivity.class);
			}
		} else if ("5_K".equalsIgnoreCase(flag)) {
			if (!TextUtils.isEmpty(knId)) {// 知识详情界面
				intent = new Intent(mContext, KMKnoInfoDetailActivity.class);
				intent.putExtra("KnoId", getKnId(bundle));
			} else if (!TextUtils.isEmpty(type) && "Y".equalsIgnoreCase(type)) {
				// 推荐列表项
				intent = new Intent(mContext, RecommendListActivity.class);
			} else {
				// 新闻中心列表项
				intent = new Intent(mContext, NewsCenterListActivity.class);
			}
		}else if ("OPEN".equalsIgnoreCase(flag)) {
			// 外网或者内网
			if (!TextUtils.isEmpty(getOpenType(bundle))&&!TextUtils.isEmpty(getOpenUrl(bundle))) {
				if ("O".equalsIgnoreCase(getOpenType(bundle))) {// 外网
					intent = new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse(getOpenUrl(bundle));
					intent.setData(mUri);
				} else if ("I".equalsIgnoreCase(getOpenType(bundle))) {// 内网
					intent = new Intent(mContext, PublicWebViewActivity.class);
					intent.putExtra("openUrl", getOpenUrl(bundle));
				}
			}
		}else {
			intent = new Intent(mContext, NewsCenterListActivity.class);
		}
		// The broadcast goes out before the activity starts, and only to this package.
		mIntent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(mIntent);
		if (intent == null)
			intent = new Intent(mContext, NewsCenterListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
}
