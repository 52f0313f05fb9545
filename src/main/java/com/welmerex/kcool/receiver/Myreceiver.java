/*
 * Reacts to the app's session time-out broadcast by logging the user out and reopening the login
 * screen, and logs network connectivity changes.
 */
package com.welmerex.kcool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyLogInActivity;
import com.welmerex.kcool.util.Global;

public class Myreceiver extends BroadcastReceiver{

	/**
	 * 连接动作
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action=intent.getAction();
		if("broastcast_time_out_event".equalsIgnoreCase(action)){
			// type 0, which is also the default when the extra is missing, shows the time-out
			// toast and logs out; 1 logs out silently; 2 does nothing.
			int type = intent.getIntExtra("type", 0);
			
			if(type != 1 && type !=2){
				Toast.makeText(context,context.getResources().getString(R.string.kcool_time_out_tip),Toast.LENGTH_LONG).show();;
			}
			if(type != 2){
				Global.exit(context);
				Intent toLogin = new Intent(context, MyLogInActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity.
				toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toLogin.putExtra("is_from_logout", true);
				context.startActivity(toLogin);
			}
			
		}
		//网络发生变化
		if(CONNECTIVITY_CHANGE_ACTION.equals(action)){
			System.out.println("网络连接变化!");
		}
	}

}
