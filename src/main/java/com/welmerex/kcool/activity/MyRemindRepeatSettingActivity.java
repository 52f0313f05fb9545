/*
 * Shows one checkbox row per weekday name from R.array.week and returns the checked days to
 * MyRemindActivity. initData turns the incoming Alarm extra into SelectedWeek rows, each paired
 * with mDays at the same index. The adapter renders these rows and writes checkbox changes back
 * into them. confir gathers the checked days in list order and, if at least one is checked,
 * returns them in a new Alarm that carries only days.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.extend.alarm.Alarm;
import com.welmerex.kcool.model.SelectedWeek;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyRemindRepeatSettingActivity extends MyBaseActivity2 {
	/**
	 * Used both as the result code and as the "result" extra value; MyRemindActivity accepts a
	 * result only when both match.
	 */
	public static final int REQUEST_CODE = 10086;
	private ListView mWeekListView;

	private List<SelectedWeek> datas;
	private Alarm mAlarm;
	private List<Alarm.Day> mAlarmDayList;
	/**
	 * Index i of R.array.week is paired with mDays[i], so the array's names must follow this
	 * Sunday-first order and number no more than seven, or mDays[i] throws.
	 */
	private Alarm.Day[] mDays = { Alarm.Day.SUNDAY, Alarm.Day.MONDAY, Alarm.Day.TUESDAY, Alarm.Day.WEDNESDAY,
			Alarm.Day.THURSDAY, Alarm.Day.FRIDAY, Alarm.Day.SATURDAY };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_remind_repeat_setting);
		// datas must be set before initView attaches mAdapter, whose methods read it directly.
		datas = initData();
		initView();
	}

	private void initView() {
		mWeekListView = (ListView) findViewById(R.id.mWeekListView);
		mWeekListView.setAdapter(mAdapter);
		setLeftBtnText("设置重复提醒");
		setRightText("确定");
		setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confir();
			}
		});
	}

	/**
	 * 
	 * 初始化列表数据.
	 * 
	 * @return List<SelectedWeek>
	 */
	private List<SelectedWeek> initData() {

		mAlarm = (Alarm) getIntent().getSerializableExtra(
				MyRemindActivity.ALARM_INFO);
		mAlarmDayList = new ArrayList<Alarm.Day>();
		if (null != mAlarm) {
			if (null != mAlarm.getDays()) {
				Alarm.Day[] ds = mAlarm.getDays();
				mAlarmDayList.addAll(Arrays.asList(ds));
			}
		}
		String[] items = getResources().getStringArray(R.array.week);
		List<String> list = Arrays.asList(items);
		List<SelectedWeek> selectedWeeks = new ArrayList<SelectedWeek>();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			String name = list.get(i);
			SelectedWeek selectedWeek = new SelectedWeek(name, true);
			selectedWeek.setDay(mDays[i]);
			// With no incoming alarm every row starts checked. With one, only its days are
			// checked, and an alarm whose days are null leaves every row unchecked.
			if (null != mAlarm && !mAlarmDayList.contains(selectedWeek.getDay())) {
				selectedWeek.setChecked(false);
			} else {
				selectedWeek.setChecked(true);
			}
			selectedWeeks.add(selectedWeek);
		}

		return selectedWeeks;
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MyRemindRepeatSettingActivity.this).inflate(
						R.layout.kcool_layout_activity_repeatsetting_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener below captures this row's SelectedWeek, so toggling a box updates
			// datas, which confir later reads.
			final SelectedWeek selectedWeek = datas.get(position);
			viewHolder.tvWeek.setText(selectedWeek.getName());
			// Detach the recycled row's listener so it does not update the previous item
			viewHolder.cbCheck.setOnCheckedChangeListener(null);
			viewHolder.cbCheck.setChecked(selectedWeek.isChecked());
			viewHolder.cbCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							selectedWeek.setChecked(isChecked);

						}
					});

			return convertView;
		}
	};

	private class ViewHolder {

		public CheckBox cbCheck;
		public TextView tvWeek;

		public ViewHolder(View view) {
			cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
			tvWeek = (TextView) view.findViewById(R.id.tvWeek);
		}
	}

	/**
	 * 
	 * 选中信息返回给调用的页面
	 */
	private void confir() {
		ArrayList<Alarm.Day> days = new ArrayList<Alarm.Day>();
		final int size = datas.size();
		for (int i = 0; i < size; i++) {
			SelectedWeek info = datas.get(i);
			if (info.isChecked()) {
				days.add(info.getDay());
			}
		}

		// An empty selection is refused with a toast and the screen stays open.
		if (days.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请至少选择一天进行提醒",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", REQUEST_CODE);
			Alarm info = new Alarm();
			// The returned Alarm holds only the checked days in list order; MyRemindActivity
			// copies them into its own alarm.
			info.setDays(days.toArray(new Alarm.Day[days.size()]));
			intent.putExtra(MyRemindActivity.ALARM_INFO, info);
			setResult(REQUEST_CODE, intent);
			finish();
		}
	}
}
