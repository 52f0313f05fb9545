/*
 * Models one reminder as an hour and minute plus the weekdays it repeats on. getNextAlarmTime
 * turns these into the next concrete Calendar. getTimeString gives the "HH:mm" text that
 * setAlarmTime parses back when alarms are loaded from the database.
 */
package com.welmerex.kcool.extend.alarm;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 巡检提醒：提醒时间（时:分）和重复的星期，默认每天
 */
public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Day {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
	}

	private int id;
	private Calendar alarmTime = Calendar.getInstance();
	private Day[] days = Day.values();

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	public Calendar getAlarmTime() {
		return alarmTime;
	}

	/**
	 * time为"HH:mm"
	 */
	public void setAlarmTime(String time) {
		// Input with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException; the date part is left as today, since later code reads only the
		// hour and minute.
		String[] hm = time.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		alarmTime = calendar;
	}

	public Day[] getDays() {
		return days;
	}

	public void setDays(Day[] days) {
		this.days = days;
	}

	String getTimeString() {
		// Zero-pads both fields, e.g. 7 and 5 become "07:05", so the text parses back unchanged.
		return String.format("%02d:%02d", alarmTime.get(Calendar.HOUR_OF_DAY),
				alarmTime.get(Calendar.MINUTE));
	}

	/**
	 * 从现在起下一次提醒的时间；没有重复的星期时返回null
	 */
	Calendar getNextAlarmTime() {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
		next.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// A time equal to or earlier than now moves to tomorrow, so the result is never in the
		// past.
		if (!next.after(Calendar.getInstance())) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Looks at most seven days ahead. E.g. 08:00 on MONDAY only, with now Wednesday 09:00: it
		// starts on Thursday, moves past Fri, Sat and Sun, and returns Monday 08:00. An empty days
		// array falls through to null.
		for (int i = 0; i < 7; i++) {
			for (Day day : days) {
				// Calendar.SUNDAY为1，与Day的顺序一致
				if (day.ordinal() + 1 == next.get(Calendar.DAY_OF_WEEK)) {
					return next;
				}
			}
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return null;
	}
}
