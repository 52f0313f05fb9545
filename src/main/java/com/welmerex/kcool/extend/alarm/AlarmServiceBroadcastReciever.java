/*
 * Picks the alarm whose next occurrence is earliest and sets a single one-shot wakeup for it
 * carrying that alarm. When no alarm has a next time, it cancels the pending alert instead.
 */
package com.welmerex.kcool.extend.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 按数据库中的提醒安排下一次提醒（到时由AlarmAlertBroadcastReciever接收，附带"alarm"）；没有提醒时取消
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmDatabase.init(context);
		Alarm nextAlarm = null;
		Calendar nextTime = null;
		for (Alarm alarm : AlarmDatabase.getAll()) {
			Calendar time = alarm.getNextAlarmTime();
			// Strict before keeps the first of equal times, which is the lowest _id because getAll
			// orders by _id.
			if (time != null && (nextTime == null || time.before(nextTime))) {
				nextTime = time;
				nextAlarm = alarm;
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alertIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
		if (nextAlarm == null) {
			// PendingIntent matching ignores extras, so this intent with the same target class and
			// request code 0 finds the scheduled alert.
			am.cancel(PendingIntent.getBroadcast(context, 0, alertIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		alertIntent.putExtra("alarm", nextAlarm);
		// FLAG_CANCEL_CURRENT discards any earlier PendingIntent so the new "alarm" extra takes
		// effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.set(AlarmManager.RTC_WAKEUP, nextTime.getTimeInMillis(), pendingIntent);
	}
}
