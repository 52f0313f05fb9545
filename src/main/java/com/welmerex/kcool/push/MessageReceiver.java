/*
 * Routes incoming broadcasts by their action string to one of four reactions. An ".openmessage"
 * action brings this app's running task to the front, or opens the login screen when no such task
 * is found. A timer action and a connectivity change both start TCPPushService, but a connectivity
 * change does so only if that service is already running. Boot, unlock and ".pushserver" actions
 * start PushService.
 */
package com.welmerex.kcool.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welmerex.kcool.activity.MyLogInActivity;

import java.util.List;

public class MessageReceiver extends BroadcastReceiver {
	
	public Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
			context.getPackageName() + ".openmessage")) {
			ActivityManager activityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfos = activityManager
			.getRunningTasks(100);
			ActivityManager.RunningTaskInfo taskInfo;
			Intent openmessageintent;
			boolean isSucss = false;
			int size = taskInfos.size();
			for(int i = 0; i < size; i++){
				taskInfo = taskInfos.get(i);	
				// A task belongs to this app when its root activity's package is this app's
				// package; the first match wins because of the break below.
				if(taskInfo.baseActivity.getPackageName().equals(context.getApplicationInfo().packageName) ){
					
					// With no top activity to resume, it falls back to the login screen, flagged
					// as coming from logout.
					if (taskInfo.topActivity == null) {
						openmessageintent = new Intent(context,
							MyLogInActivity.class);
						openmessageintent
							.putExtra("is_from_logout", true);
						openmessageintent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						// Relaunching the task's own top activity with NEW_TASK and
						// RESET_TASK_IF_NEEDED brings the existing task forward instead of
						// building a new screen.
						openmessageintent = new Intent();
						openmessageintent
						.setComponent(taskInfo.topActivity);
						openmessageintent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}
					// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK,
					// which both branches set.
					context.startActivity(openmessageintent);
					isSucss = true;
					break;
				}
			}
			
			if(!isSucss){
				openmessageintent = new Intent(context,
				MyLogInActivity.class);
				openmessageintent
				.putExtra("is_from_logout", true);
				openmessageintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(openmessageintent);
			}
		}else if((new StringBuilder()).append(context.getApplicationInfo().packageName)
			.append(".pushmail.tcp.timer").toString().equals(intent.getAction())){
			// The timer extra tells TCPPushService that this start came from the timer broadcast.
			Intent service = new Intent(Intent.ACTION_RUN);
            service.setClass(context, TCPPushService.class);
            service.putExtra("com.welmerex.timer", true);
            context.startService(service);
		}else if (intent.getAction().equals(
			ConnectivityManager.CONNECTIVITY_ACTION)) {
			ActivityManager mAm = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> lists = mAm
			.getRunningServices(100);
			int size = lists.size();
			ActivityManager.RunningServiceInfo info;
			boolean flag = false;
			for (int i = 0; i < size; i++) {
				info = lists.get(i);
				// Both the class name and the package must match, so a service with the same name
				// in another app does not count.
				if (info.service.getClassName().equals(TCPPushService.class.getName())
					&& info.service.getPackageName().equals(context.getPackageName())) {
					flag = true;
					break;
				}
			}
			if (flag) {
				Intent service = new Intent(Intent.ACTION_RUN);
				service.setClass(context, TCPPushService.class);
				// The "osboot" action replaces the ACTION_RUN set above.
				service.setAction("osboot");
				service.putExtra("com.welmerex.tcppush.net.change", true);
				context.startService(service);
			}
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
			|| intent.getAction().equals((new StringBuilder()).append(context.getPackageName())
					 .append(".pushserver").toString())
			|| intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			Intent service = new Intent(Intent.ACTION_RUN);
			service.setClass(context, PushService.class);
			context.startService(service);
		}
	}
	

}
