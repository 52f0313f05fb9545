/*
 * Closes the activity when the "broastcast_time_out_event" broadcast arrives. The receiver is
 * registered in onCreate and removed in onDestroy, so the activity only listens while it exists.
 */
package com.welmerex.kcool.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welmerex.kcool.util.Global;

public class MyBaseActivity extends Activity {
	
	/**
	 * Shared app-wide object, taken from the application context in onCreate so subclasses can use
	 * it.
	 */
	protected Global global;

	private BroadcastReceiver notificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		global = Global.getGlobal(getApplicationContext());
		notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("broastcast_time_out_event"
						.equalsIgnoreCase(intent.getAction())) {
					if (notificationReceiver != null)
						finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter(
				"broastcast_time_out_event");
		registerReceiver(notificationReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		if (notificationReceiver != null) {
			// Registered in onCreate, so onCreate must have run before this is called.
			unregisterReceiver(notificationReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
