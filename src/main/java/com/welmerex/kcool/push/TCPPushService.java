/*
 * Starts the push timer when the service is created and turns each start intent into a handler
 * message. The "com.welmerex.timer" extra acquires a partial wake lock and hands it to the handler
 * in EVENT_CHECK_MSG. The net-change extra sends EVENT_CONNECTION_RESET. Both paths first point
 * the shared handler's context at this service.
 */
package com.welmerex.kcool.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.kcool.util.Logger;

public class TCPPushService extends Service{
	
	
	/** Flag for stating the thread for socket conn**/

	private boolean istarttcp = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debugMessage("TCPPushService.onCreate(): ===========> 定时连接创建");
		//开始连接
		istarttcp = true;
		
		//开启定时
		TCPPushEventHandler.getInstance().setTimer(this,
				TCPPushConfig.RECEIVE_TIMEOUT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		TCPPushEventHandler tcpPushEventHandler = TCPPushEventHandler
		.getInstance();
		if (intent != null) {
			if (intent.getBooleanExtra("com.welmerex.timer", false)) {
				Logger
						.debugMessage("TCPPushService.onStart(): EVENT_CHECK_MSG ");
				// Create a new partial wake lock to prevent processor to halt.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, TCPPushService.class
								.getName());

				// The handler's worker thread releases this lock in its finally block once the
				// check ends.
				wl.acquire();
				// Set the context for this event.
				
				tcpPushEventHandler.setmContext(TCPPushService.this);
				// Send the message.
				Message msg = Message.obtain();
				msg.what = TCPPushEventHandler.EVENT_CHECK_MSG;
				msg.obj = wl;
				
				if (istarttcp) {
					TCPPushEventHandler.getInstance().sendMessage(msg);
				} else {
					stopSelf();
				}
				
			}
		}
		if (intent != null) {
			if (intent.getBooleanExtra("com.welmerex.tcppush.net.change",
					false)) {
				Logger
						.debugMessage("TCPPushService.onStart(): com.welmerex.tcppush.net.change! ");
				tcpPushEventHandler.setmContext(TCPPushService.this);
				tcpPushEventHandler
						.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);

			}
		}

		super.onStart(intent, startId);
	}
}
