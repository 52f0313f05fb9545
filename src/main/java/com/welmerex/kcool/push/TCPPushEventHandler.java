/*
 * Drives a TCP push connection from alarm ticks as a single shared Handler. An EVENT_CHECK_MSG
 * message carries a held wake lock; its check runs on a new thread. That check builds the
 * connection if there is none, drains every buffered line and confirms each "P" push message.
 * Confirmed messages are broadcast inside the app's package and shown as a notification, and the
 * wake lock is then released and the next alarm armed through setTimer. The check,
 * EVENT_CONNECTION_RESET and setTimer share mConnection, the receive deadline, reLoginTime and
 * mContext, so setTimer or setmContext must supply a context before a check runs.
 */
package com.welmerex.kcool.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPPushEventHandler extends Handler {
	/**
	 * 收到消息的广播的标识
	 */
	public static final String BROADCAST_PUSH_MSG_TAG = "broadcast_push_msg_tag";
	/**
	 * Event Identifier for Timer Event.
	 */
	public static final int EVENT_CHECK_MSG = 1;

	/**
	 * Event Identifier for Connection Reset.
	 */
	public static final int EVENT_CONNECTION_RESET = 2;

	/**
	 * Event Identifier for getnewpushlist.
	 */
	public static final int EVENT_GET_PUSHLIST = 3;

	/**
	 * Wall-clock deadline in milliseconds for the next expected reply; zero is always in the past,
	 * so an open but silent connection is dropped on the next check.
	 */
	private long mShouldReceiveMsgTimestamp = 0;

	/**
	 * Seconds added to the deadline after each push message; each "A" or "L" reply replaces it
	 * with its parsed value plus 30.
	 */
	private int reLoginTime = 120;// 登录成功后服务器返回的长连接的间隔时间

	private static TCPPushEventHandler tcpPushEventHandler;
	private Context mContext;

	private TCPPushConnection mConnection;

	/**
	 * 设置上下文
	 * 
	 * @param mContext
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	private TCPPushEventHandler() {

	}

	public static TCPPushEventHandler getInstance() {
		if (tcpPushEventHandler == null) {
			tcpPushEventHandler = new TCPPushEventHandler();

		}
		return tcpPushEventHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EVENT_CHECK_MSG:
			// The caller acquired this lock; the finally block releases it whether the check
			// succeeds or throws.
			final PowerManager.WakeLock wakelock = (PowerManager.WakeLock) msg.obj;

			new Thread() {
				public void run() {
					try {

						handleTimerCheck();
					} catch (Exception e) {
						Logger
								.debugMessage("TCPPushEventHandler.handleMessage(): "
										+ e.getMessage());
					} finally {
						wakelock.release();
						// Re-arms the one-shot alarm from the worker thread, so each check
						// schedules the next one.
						setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
					}
				}
			}.start();

			break;
		case EVENT_CONNECTION_RESET:
			// Only clears the reference, so the next timer check sees null and builds a fresh
			// connection.
			handleConnectionReset();
			setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
			break;

		case EVENT_GET_PUSHLIST:
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * 处理定时事件
	 */
	public void handleTimerCheck() {
		// 判断网络是否可用
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			mShouldReceiveMsgTimestamp = 0;
			Logger
					.e("TCPPushEventHandler.handleTimerCheck(): Network is NOT Available!");
		} else {
			if (mConnection == null) {
				mConnection = new TCPPushConnection(this);
				
				// On a failed build the field is left null and the method returns, so the next
				// tick retries.
				if (!mConnection.buildConnection(mContext)) {
					mConnection = null;
					return;
				}
				
				// Gives a new connection RETRY_LOGIN_INTERVAL milliseconds to send its first reply
				// before it counts as dead.
				mShouldReceiveMsgTimestamp = System.currentTimeMillis()
						+ TCPPushConfig.RETRY_LOGIN_INTERVAL;
			}

			try {
				String[] line;
				
				// With nothing buffered, the connection is kept until the deadline passes and then
				// released, so the next tick reconnects.
				if (mConnection.mInputStream.available() == 0) {
					if (System.currentTimeMillis() > mShouldReceiveMsgTimestamp) {
						mConnection.release();
						mConnection = null;
					}
					
					return;
				}

				do {
					// Element 0 is the payload and element 1 the type letter; the loop keeps
					// reading while bytes remain buffered.
					line = mConnection.receiveMsg();
					
					if (line[1].equalsIgnoreCase("P") && line[0].length() > 0) {
					
						// 获取接收到的消息的ID
						String[] pushMsg = line[0].split("##");
						String pushMsgType = "Notify";
				        String pushMsgID = pushMsg[1];
						if (mConnection!=null && mConnection.MessageConfirm(pushMsgID)) {
							// 弹出通知并广播消息
							if (pushMsgType.equalsIgnoreCase("Notify")
									|| pushMsgType.equalsIgnoreCase("App")) {
								// The action is the package name plus ".pns.push", and setPackage
								// limits delivery to this app's receivers.
								Intent derectPushIntent = new Intent(
										mContext.getApplicationInfo().packageName
												+ ".pns.push");
								derectPushIntent.setPackage(mContext
										.getPackageName());
								derectPushIntent.putExtra(
										BROADCAST_PUSH_MSG_TAG, pushMsg[0]);
								mContext.sendBroadcast(derectPushIntent);
								showNotification(pushMsg[0], mContext);
							}
						}
					}

					// The first character of the payload is dropped and the rest is parsed as
					// seconds, defaulting to 300. For example, if the text after the first
					// character is "120", the interval is 150 s and the deadline becomes now plus
					// 150000 ms.
					if ((line[1].equalsIgnoreCase("A") || line[1]
							.equalsIgnoreCase("L"))
							&& line[0].length() > 0) {
						// 获得登录成功的反馈，并根据反馈内容获得下次登录时间

						int nextInterval = ActivityUtil.parseToInt(line[0]
								.substring(1),
								300)
								+ 30;

						// 更新重新登录的时间
						reLoginTime = nextInterval;

						mShouldReceiveMsgTimestamp = 0;
						mShouldReceiveMsgTimestamp = System.currentTimeMillis()
								+ nextInterval * 1000;

					}

					// 是否有消息
					if (line[1].equalsIgnoreCase("P") && line[0].length() > 0) {
						// Each push message pushes the deadline out by reLoginTime seconds, for
						// example 150 s after a "120" login reply.
						mShouldReceiveMsgTimestamp = 0;
						mShouldReceiveMsgTimestamp = System.currentTimeMillis()
								+ reLoginTime
								* 1000;
					}

				} while (mConnection.mInputStream.available() > 0);

			} catch (Exception e) {
				// Any failure in reading, splitting or confirming drops the connection, so the
				// next tick starts over with a new one.
				Logger.debugMessage("TCPPushEventHandler.handleTimerCheck(): "
						+ e.getMessage());
				mConnection.release();
				mConnection = null;
			}
		}
	}

	/**
	 * 处理当前连接
	 */
	public void handleConnectionReset() {
		mConnection = null;
	}

	/**
	 * Arms a one-shot RTC alarm interval milliseconds from now that broadcasts to MessageReceiver.
	 * Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the pending alarm
	 * instead of adding a second one. The context is also stored for later checks.
	 */
	public void setTimer(Context context, int interval) {

		mContext = context;

		Intent serviceIntent = new Intent(context, MessageReceiver.class);
		serviceIntent.setAction(context.getApplicationInfo().packageName
				+ ".pushmail.tcp.timer");
		serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		long firstime = System.currentTimeMillis();
		long delaytime = interval;

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC, firstime + delaytime, pendingIntent);
	}

	/**
	 * Builds a custom-layout notification from a JSON payload, using "title" as the title and
	 * "titlehead" as the content. If the payload is not JSON, both stay empty and the notification
	 * is still posted. Tapping or dismissing it sends the package-name-based ".openmessage" or
	 * ".cleannotifymessage" broadcast. The notify id is a fixed resource id, so each new message
	 * replaces the previous notification.
	 */
	public static void showNotification(String messageinfo, Context context) {

		if (messageinfo == null || messageinfo.trim().length() == 0) {
			return;
		}
		String title = "";
		String content = "";
		try {
			JSONObject obj = new JSONObject(messageinfo);
			if (obj != null) {
				if (obj.has("title"))
					title = obj.getString("title");
				if (obj.has("titlehead"))
					content = obj.getString("titlehead");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NotificationManager mNotificationManager;
		Notification mNotification;

		mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.kcool_app_icon, title, when);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.kcool_layout_notify_msg);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		remoteViews.setTextViewText(R.id.msg_title, title);
		remoteViews.setTextViewText(R.id.msg_content, content);
		remoteViews.setTextViewText(R.id.msg_time, sdf.format(new Date(when)));

		mNotification.contentView = remoteViews;

		Intent todeleteIntent = new Intent(context.getPackageName()
				+ ".cleannotifymessage");
		
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
				todeleteIntent, 0);

		mNotification.deleteIntent = deleteIntent;

		Intent notificationIntent = new Intent(context.getPackageName()
				+ ".openmessage");

		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, 0);

		mNotification.flags = 402653200;
		mNotification.contentIntent = contentIntent;

		// 设置灯光提醒
		mNotification.ledOnMS = 1000; // Set led blink
		mNotification.ledOffMS = 1000; // 前一个时间亮灯的时间，后一个时间灭的时间
		mNotification.ledARGB = 0x00FF00; // Set led color.
		// The light blinks on for one second and off for one second, taking ledOnMS and ledOffMS
		// from above.
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

		mNotification.defaults |= Notification.DEFAULT_ALL;
		
		mNotificationManager.notify(R.drawable.kcool_app_icon, mNotification);

	}
}
