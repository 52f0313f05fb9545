/*
 * Handles two kinds of broadcast on one receiver. A reminder alarm pokes the alarm service
 * receiver, takes a wake lock and posts a notification with a fixed ID. A tap on that notification
 * comes back here with a private action, cancels the notification and may launch the app. Nothing
 * happens unless the global isXJMEM flag is set.
 */
package com.welmerex.kcool.extend.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

	/**
	 * Shared by notify and cancel, so each new reminder replaces the previous one and a tap
	 * removes it.
	 */
	public static final int KCOOL_NOTIFICATION_ID = 123456;
	private static final String ACTION = "com.notifi.clicked";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Global global = Global.getGlobal(context);
		if (!global.isXJMEM()) {
			return;
		}
		// 如果点击通知进入应用
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(ACTION)) {
			clicked(context);
		} else {
			Intent mathAlarmServiceIntent = new Intent(context,
					AlarmServiceBroadcastReciever.class);
			context.sendBroadcast(mathAlarmServiceIntent, null);

			StaticWakeLock.lockOn(context);
			Bundle bundle = intent.getExtras();
			Alarm alarm = (Alarm) bundle.getSerializable("alarm");
			sendNotification(context);
		}
	}

	// 发送通知
	@SuppressLint("InlinedApi")
	private void sendNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		// The tap intent targets this same receiver with ACTION, so a tap returns to onReceive and
		// reaches clicked rather than opening an activity directly.
		Intent intent = new Intent(context, AlarmAlertBroadcastReciever.class);
		intent.setAction(ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		mBuilder.setContentTitle("K-CooL") // 设置通知栏标题
				.setContentText("记得完成巡检和整改工作哦")
				.setTicker("K-CooL") // 通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
				.setDefaults(Notification.DEFAULT_VIBRATE)// 使用默认振动效果，需要 VIBRATE 权限
				.setSmallIcon(R.drawable.kcool_app_icon)
				.setContentIntent(pendingIntent);
		Notification notification = mBuilder.getNotification();
		// The ongoing flag keeps the notification from being swiped away, while auto-cancel
		// removes it when it is tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(KCOOL_NOTIFICATION_ID, notification);
	}

	// 处理通知点击事件：取消通知，应用未在后台运行时启动应用
	public void clicked(final Context context) {
		boolean run = ActivityUtil.IsAppRun(context);
		boolean back = ActivityUtil.isApplicationBroughtToBackground(context);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(KCOOL_NOTIFICATION_ID);
		// The launcher intent is started unless both checks return true, that is, unless the app
		// is running and also reported as brought to the background.
		if (!run || !back) {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(intent);
		}
	}
}
