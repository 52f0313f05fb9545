/*
 * Walks the reminder setup from the settings screen to a fired notification. The repeat picker's
 * result is handed back to the reminder screen by hand. Saving stores the alarm in AlarmDatabase
 * and schedules it with AlarmManager. Sending the scheduled PendingIntent then makes
 * AlarmAlertBroadcastReciever post the notification. There are no @Before or @After hooks, so the
 * test logs in itself.
 */
package com.welmerex.kcool.extend.alarm;

import com.welmerex.kcool.KcoolTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.TestServer;
import com.welmerex.kcool.activity.MyRemindActivity;
import com.welmerex.kcool.activity.MyRemindRepeatSettingActivity;
import com.welmerex.kcool.activity.MySettingActivity;

@RunWith(KcoolTestRunner.class)
public class AlarmReminderTest {

	@Test
	public void savedReminderFiresNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login();
		Activity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		settings.findViewById(R.id.kcool_remind_layout).performClick();
		Activity remind = Robolectric.buildActivity(MyRemindActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		remind.findViewById(R.id.kcool_remind_repeat).performClick();
		Intent pick = shadowOf(remind).getNextStartedActivity();
		Activity repeat = Robolectric.buildActivity(MyRemindRepeatSettingActivity.class, pick).setup().get();
		ListView week = (ListView) repeat.findViewById(R.id.mWeekListView);
		// Unchecks week-list positions 0 and 6, which leaves the five days that the label
		// assertion lists.
		for (int day : new int[] {0, 6}) {
			((CheckBox) week.getAdapter().getView(day, null, week).findViewById(R.id.cbCheck)).setChecked(false);
		}
		repeat.findViewById(R.id.kcool_title_image).performClick();
		// Built activities do not pass results to each other, so the picker's result code and
		// intent are delivered to the reminder screen manually.
		shadowOf(remind).receiveResult(pick, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
		assertEquals("周一,周二,周三,周四,周五", ((TextView) remind.findViewById(R.id.days_tv)).getText().toString());
		remind.findViewById(R.id.kcool_title_image).performClick();
		// Runs the posted work so that the save and the alarm scheduling complete before the
		// database and AlarmManager are read.
		ShadowLooper.idleMainLooper();
		assertEquals(5, AlarmDatabase.getAll().get(0).getDays().length);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Sending the alarm's PendingIntent stands in for the alarm going off. The next idle lets
		// the receiver post its notification.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(AlarmAlertBroadcastReciever.KCOOL_NOTIFICATION_ID);
		assertEquals("记得完成巡检和整改工作哦", shadowOf(n).getContentText().toString());
	}
}
