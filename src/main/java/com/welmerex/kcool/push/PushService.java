/*
 * Runs push registration as an Android service. onCreate takes a partial wake lock and sends a
 * direct-push registration over an HttpThread, and the reply arrives on mHandler. A successful
 * reply starts a second request that registers TCP push with the push server. When that reply is
 * also valid, poll starts TCPPushService and drops the wake lock; a failed or invalid reply at
 * either stage stops the service instead. The public alarm methods schedule or cancel repeating
 * broadcasts and stop TCPPushService, separately from that chain.
 */
package com.welmerex.kcool.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqRegistDirectPushEvent;
import com.welmerex.kcool.http.event.RspRegistDirectPushEvent;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;

public class PushService extends Service {
	public int mFrequency = 2*60*1000;
	private PowerManager.WakeLock mWakeLock = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqKCoolEvent.REGPUSHSERVER_EVENT:
				if (msg.obj == null || !(msg.obj instanceof RspRegPushEvt)) {
					break;
				}
				RspRegPushEvt registrspEvt = (RspRegPushEvt) msg.obj;
				// An unparseable registration reply ends the service; only a valid one reaches
				// poll, which is the step that releases the wake lock.
				if (registrspEvt == null || !registrspEvt.isValidResult()) {
					stopSelf();
				} else {
					//注册成功后 调用一次poll
					poll();
				}
				break;
				
			case ReqKCoolEvent.REQ_REGISTDIRECTPUSH_EVENT:
				if (msg.obj == null || !(msg.obj instanceof RspRegistDirectPushEvent)) {
					break;
				}
				RspRegistDirectPushEvent registrspEvt1 = (RspRegistDirectPushEvent) msg.obj;
				// Direct registration must be valid and also report mISuccess; otherwise the
				// second stage never starts.
				if (registrspEvt1 == null || !registrspEvt1.isValidResult() || !registrspEvt1.mISuccess) {
					stopSelf();
				} else {
					//直连注册成功后 注册TCP推送
					try {
						// Second stage registers with the push server as type TCP; the reply
						// returns under REGPUSHSERVER_EVENT as an RspRegPushEvt, because that is
						// what RepRegpushServerEvt hands back as its response.
						RepRegpushServerEvt pollevent = new RepRegpushServerEvt();
						pollevent.pushtype = "TCP";
						HttpThread autoThread = new HttpThread(mHandler, pollevent, PushService.this);
						autoThread.start();
					} catch (Exception e) {
						Logger.debugMessage("PushService.handleMessage(): "
								+ e.getMessage());
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the user id, the IMEI and two URLs built from the kcool_push_server resource; mHandler
	 * handles the reply under REQ_REGISTDIRECTPUSH_EVENT.
	 */
	private void registDirectPush() {
		Global global1 = Global.getGlobal(this);
		/*
		 * 直连推送服务注册
		 */
		String registUrl = getString(R.string.kcool_push_server) + "/process/notify/notifydemo/directRegist.jsp";
		String pushUrl = getString(R.string.kcool_push_server) + "/process/c";
		ReqRegistDirectPushEvent reqEvt = new ReqRegistDirectPushEvent(
				global1.getUserId(),global1.getImei_(), registUrl, pushUrl);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
		httpThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The wake lock is taken before the first request so the CPU stays awake until poll
		// releases it.
		acquireWakeLock();
		/**
		 *  直连推送先注册应用服务
		 */
		registDirectPush();
	}

	@Override
	public void onDestroy() {
		// Destroying the service kills the whole app process, not just this service.
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Starts TCPPushService with action osboot and the net.change extra set to true, then releases
	 * the wake lock, which ends the chain begun in onCreate.
	 */
	public void poll() {
		//启动TCP推送服务
		Intent itcpPush = new Intent(Intent.ACTION_RUN);
		itcpPush.setClass(this, TCPPushService.class);
		itcpPush.setAction("osboot");
		itcpPush.putExtra("com.welmerex.tcppush.net.change", true);
		startService(itcpPush);
		
		relesseWakeLock();
	}

	@Override
	public boolean stopService(Intent name) {
		boolean ret = false;
		try {
			// Stopping any service through this instance also kills the process.
			ret = super.stopService(name);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		} catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	/**
	 * 开启定时广播
	 */
	public void toStartAlarm(Context alramcontext, int pfrequency) {
		// toStartAlarm and toStopAlarm build the same action with request code 0. PendingIntent
		// matching ignores flags, so the cancel finds the alarm scheduled here.
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".pushmail.repeating");
		intent.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);
		long firstime = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(ALARM_SERVICE);
		// The first broadcast fires pfrequency milliseconds from now and then repeats every
		// pfrequency; RTC_WAKEUP wakes the device for it. For example, 120000 gives one broadcast
		// every two minutes.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime + pfrequency,
				pfrequency, sender);
	}

	/**
	 * 每隔5分钟发送一次服务器检查广播
	 */
	public void toStartAlarmCheckServer(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".pushserver");

		intent.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);
		// The first check fires 5 × 60 × 1000 = 300000 ms after this time and then repeats every
		// 300000 ms.
		long firstime = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(ALARM_SERVICE);
		// 5分钟
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime + 5 * 60 * 1000, 5
				* 60 * 1000, sender);
	}

	/**
	 * 取消服务器检查定时广播
	 */
	public void toStopAlarmCheckServer(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".pushserver");

		// Uses the same action and request code 0 as toStartAlarmCheckServer, so this
		// PendingIntent matches the scheduled one and cancel removes it.
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(ALARM_SERVICE);
		alrm.cancel(sender);
	}

	/**
	 * 取消TCP定时器，同时关闭TCP服务
	 */
	public void tostoptc(Context alramcontext) {
		// Cancels any alarm holding the .pushmail.tcp.timer broadcast with request code 0, then
		// stops TCPPushService through the given context.
		Intent it = new Intent();
		it.setAction(alramcontext.getPackageName()
				+ ".pushmail.tcp.timer");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0, it,
				0);
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(ALARM_SERVICE);
		alrm.cancel(sender);

		Intent tcpstop = new Intent(alramcontext, TCPPushService.class);
		alramcontext.stopService(tcpstop);

	}

	/**
	 * 取消定时广播
	 */
	public void toStopAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".pushmail.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(ALARM_SERVICE);
		alrm.cancel(sender);
	}

	private void acquireWakeLock() {
		// The first call creates a partial wake lock tagged with this class name; a later call
		// acquires the existing lock again.
		if (mWakeLock == null) {
			try {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							PushService.class.getName());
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
	 * Releases once and drops the reference, so the next acquireWakeLock creates a fresh lock.
	 */
	private void relesseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
