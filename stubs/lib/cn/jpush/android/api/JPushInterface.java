// Stand-in for JPush's JPushInterface: the push service's state kept in memory; it talks to no server.
package cn.jpush.android.api;

import java.util.Locale;
import java.util.Random;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static String registrationId;
	private static boolean stopped;

	/** Registers once per process and tells the app's receiver the registration id. */
	public static synchronized void init(Context context) {
		if (registrationId != null)
			return;
		Random r = new Random();
		// The registration id is made up locally from random numbers here. In JPush, the id is
		// assigned by its server once the device has registered.
		registrationId = String.format(Locale.US, "%08x%011x", r.nextInt(), r.nextLong() >>> 20);
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	public static synchronized String getRegistrationID(Context context) {
		return registrationId == null ? "" : registrationId;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/**
	 * This is true once init has run and push is not stopped. JPush instead reports whether its
	 * connection to its server is up.
	 */
	public static synchronized boolean getConnectionState(Context context) {
		return registrationId != null && !stopped;
	}

	/** No notification is shown by the stand-in itself, so these settings shape nothing. */
	public static void setDebugMode(boolean debugMode) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void setPushNotificationBuilder(Integer notificationBuilderId, BasicPushNotificationBuilder builder) {
	}

	/**
	 * This cancels every notification of the app, including ones JPush did not show. JPush clears
	 * only the notifications it showed itself.
	 */
	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** Page statistics: there is no server to report them to. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
