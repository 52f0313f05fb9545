/*
 * Lets the user pick a daily reminder time on two wheels and the weekdays it repeats on, then
 * stores it as the single alarm handled here. On start, the first alarm in AlarmDatabase, if any,
 * becomes mAlarm. Its time seeds the wheels and its days fill mDaysTv; with no alarm the wheels
 * default to the current time. The repeat row opens MyRemindRepeatSettingActivity, and
 * onActivityResult copies the chosen days back into mAlarm. Saving or cancelling writes the
 * database and then broadcasts to AlarmServiceBroadcastReciever.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.alarm.Alarm;
import com.welmerex.kcool.extend.alarm.AlarmDatabase;
import com.welmerex.kcool.extend.alarm.AlarmServiceBroadcastReciever;
import com.welmerex.kcool.extend.view.JPWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("CutPasteId")
public class MyRemindActivity extends MyBaseActivity2 {
	/**
	 * Intent extra key under which a serializable Alarm travels to and from
	 * MyRemindRepeatSettingActivity.
	 */
	public static final String ALARM_INFO = "Alarm";
	private static final int MAXHOURS = 24;
	private static final int MAXMINUTES = 60;

	public static final int SHOUR = 0;
	public static final int SMINUTE = 1;
	private JPWheelView mHoursJPWheelView;
	private JPWheelView mMinutesJPWheelView;
	private RelativeLayout mRemindRepeatLayout;
	private RelativeLayout mRemindCancleLayout;
	private TextView mDaysTv;
	/**
	 * The alarm being edited; null until one is loaded, saved or given days by the repeat screen,
	 * and reset to null after a successful cancel.
	 */
	private Alarm mAlarm;
	private List<Alarm> mAlarmList;
	private String selectedHour;
	private String selectedMinute;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_remind);
		// initView must run first, because initData fills the wheels and mDaysTv that initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		setLeftBtnText("设置提醒");
		mDaysTv = (TextView) findViewById(R.id.days_tv);
		setRightText("保存");
		setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedHour = mHoursJPWheelView.getSelectedText();
				selectedMinute = mMinutesJPWheelView.getSelectedText();
				// Wheel texts are zero-padded by initTimeRange, so hour 7 and minute 5 give
				// "07:05".
				String time = selectedHour + ":" + selectedMinute;
				if (null == mAlarm) {
					mAlarm = new Alarm();
				}
				mAlarm.setAlarmTime(time);
				// Only one alarm is kept: an empty table gets a new row, otherwise the stored
				// entry is updated with mAlarm.
				if (AlarmDatabase.getAll().isEmpty()) {
					AlarmDatabase.create(mAlarm);
				} else {
					AlarmDatabase.update(mAlarm);
				}
				Toast.makeText(
						MyRemindActivity.this,
						"提醒巡检的时间为:" + mHoursJPWheelView.getSelectedText() + "时:"
								+ mMinutesJPWheelView.getSelectedText() + "分",
						Toast.LENGTH_LONG).show();
				// The broadcast is sent only after the database write, so the receiver runs
				// against the saved alarm.
				callMathAlarmScheduleService();
				finish();
			}
		});
		mHoursJPWheelView = (JPWheelView) findViewById(R.id.score_jpwheelviewHours);
		mMinutesJPWheelView = (JPWheelView) findViewById(R.id.score_jpwheelviewMinutes);
		mRemindRepeatLayout = (RelativeLayout) findViewById(R.id.kcool_remind_repeat);
		mRemindCancleLayout = (RelativeLayout) findViewById(R.id.kcool_remind_cancle);
		mRemindRepeatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRemindActivity.this,
						MyRemindRepeatSettingActivity.class);
				// With no alarm yet no extra is sent, and the repeat screen then starts with every
				// day checked.
				if (null != mAlarm) {
					intent.putExtra(ALARM_INFO, mAlarm);
				}

				startActivityForResult(intent,
						MyRemindRepeatSettingActivity.REQUEST_CODE);
			}

		});

		mRemindCancleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancalAlarm();

			}
		});
	}

	private void initData() {

		mAlarmList = AlarmDatabase.getAll();

		if (!mAlarmList.isEmpty()) {
			/**
			 * 目前只处理一条闹钟
			 */
			mAlarm = mAlarmList.get(0);
		}
		// Rebuilding the lists also resets each wheel's default from mAlarm, so this must follow
		// the mAlarm assignment above.
		initTimeRange(MAXHOURS, MAXMINUTES);
		setTimeView(mAlarm);
	}

	private void setTimeView(Alarm alarm) {
		if (null == alarm) {
			mDaysTv.setText("");
			return;
		}
		StringBuffer buff = new StringBuffer();
		Alarm.Day[] days = alarm.getDays();
		// Seven days show as "every day"; otherwise names are read from R.array.week by each day's
		// ordinal and joined with commas, so two days give "name1,name2" with no trailing comma.
		if (days.length == 7) {
			buff.append("每天");
		} else {
			String[] strs = getResources().getStringArray(R.array.week);
			final int length = days.length;
			for (int i = 0; i < length; i++) {
				buff.append(strs[days[i].ordinal()]);
				if (i != length-1) {
					buff.append(",");
				}
			}
		}

		mDaysTv.setText(buff.toString());
	}

	public void initTimeRange(int MAXHOURS, int MAXMINUTES) {
		final ArrayList<String> listHours = new ArrayList<String>();
		// With 24 and 60 this yields "00" to "23" and "00" to "59", so each list index equals the
		// value it shows.
		for (int i = 0; i < MAXHOURS; i++) {
			listHours.add(String.format("%02d", i));
		}

		final ArrayList<String> listMinutes = new ArrayList<String>();
		for (int i = 0; i < MAXMINUTES; i++) {
			listMinutes.add(String.format("%02d", i));
		}
		setTimeData(listHours, SHOUR);
		setTimeData(listMinutes, SMINUTE);
	}

	private int getHour() {
		int hour = 0;
		if (null == mAlarm) {
			Time t = new Time();
			t.setToNow();
			hour = t.hour;
		} else {
			hour = mAlarm.getAlarmTime().get(Calendar.HOUR_OF_DAY);
		}

		// A value equal to MAXHOURS is mapped to 0 so the index stays inside the 24-entry list.
		return hour == MAXHOURS ? 0 : hour;
	}

	private int getMinutes() {
		int minute = 0;
		if (null == mAlarm) {
			Time t = new Time();
			t.setToNow();
			minute = t.minute;
		} else {
			minute = mAlarm.getAlarmTime().get(Calendar.MINUTE);
		}

		return minute == MAXMINUTES ? 0 : minute;
	}

	public void setTimeData(ArrayList<String> times, int type) {
		if (times == null || times.isEmpty()) {
			return;
		}
		if (type == SHOUR) {
			mHoursJPWheelView.setData(times);
			// setDefault takes an index; since entry i reads as i, the hour itself selects the
			// matching row.
			mHoursJPWheelView.setDefault(getHour());
		}
		if (type == SMINUTE) {
			mMinutesJPWheelView.setData(times);
			mMinutesJPWheelView.setDefault(getMinutes());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the result code and the "result" extra must equal REQUEST_CODE; a child closed
		// without a result returns no data and nothing changes.
		if (null != data) {
			int code = data.getIntExtra("result", 0);
			if (resultCode == MyRemindRepeatSettingActivity.REQUEST_CODE
					&& code == MyRemindRepeatSettingActivity.REQUEST_CODE) {
				Alarm info = (Alarm) data.getSerializableExtra(ALARM_INFO);
				if (null != info && null != info.getDays()) {
					if (null == mAlarm) {
						mAlarm = new Alarm();
					}
					// Only the days are copied. The time comes from the wheels on save, and
					// nothing reaches the database until then.
					mAlarm.setDays(info.getDays());
					setTimeView(mAlarm);
				}
			}
		}
	}

	/**
	 * 
	 * 取消提醒.
	 */
	private void cancalAlarm() {
		if (null != mAlarm) {
			// A positive count means a row was removed. The receiver is then notified, and
			// initData reloads, picking the next stored alarm or resetting the wheels to the
			// current time.
			int ret = AlarmDatabase.deleteEntry(mAlarm);
			if (ret > 0) {
				mAlarm = null;
				callMathAlarmScheduleService();
				initData();
				Toast.makeText(getApplicationContext(), "取消提醒成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "取消提醒失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "你还没有设置提醒",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Helper method to invoke the AlarmServiceBroadcastReciever
	 */
	private void callMathAlarmScheduleService() {
		Intent mathAlarmServiceIntent = new Intent(this,
				AlarmServiceBroadcastReciever.class);
		sendBroadcast(mathAlarmServiceIntent, null);
	}
}
