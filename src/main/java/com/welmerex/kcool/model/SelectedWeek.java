/*
 * Holds one day of an alarm repeat setting: a display name and checked flag set at construction,
 * plus an Alarm.Day that stays null until setDay is called, since the constructor never sets it.
 */
package com.welmerex.kcool.model;

import com.welmerex.kcool.extend.alarm.Alarm;

/**
 * 提醒重复设置中的一天
 */
public class SelectedWeek {
	private String name;
	private boolean checked;
	private Alarm.Day day;

	public SelectedWeek(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Alarm.Day getDay() {
		return day;
	}

	public void setDay(Alarm.Day day) {
		this.day = day;
	}
}
