/*
 * Stores alarms in a local SQLite table, one row per alarm holding its "HH:mm" time and a
 * comma-separated list of day names. The static create, update, deleteEntry and getAll all go
 * through one shared helper, so init must run before any of them.
 */
package com.welmerex.kcool.extend.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒的本地数据库
 */
public class AlarmDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "alarm.db";
	private static final String TABLE = "alarm";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TIME = "alarm_time";
	private static final String COLUMN_DAYS = "alarm_days";

	/**
	 * Shared helper used by every static method; init replaces it only when the application
	 * context it holds differs from the one passed in.
	 */
	private static AlarmDatabase sInstance;
	private final Context mContext;

	private AlarmDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
		mContext = context;
	}

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new AlarmDatabase(app);
		}
	}

	private static SQLiteDatabase db() {
		return sInstance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TIME + " TEXT, "
				+ COLUMN_DAYS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table, so stored alarms are lost when the schema version changes.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	private static ContentValues values(Alarm alarm) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TIME, alarm.getTimeString());
		// Joins day names with commas, e.g. {MONDAY, FRIDAY} becomes "MONDAY,FRIDAY"; an empty
		// array stores an empty string.
		StringBuilder days = new StringBuilder();
		for (Alarm.Day day : alarm.getDays()) {
			if (days.length() > 0) {
				days.append(",");
			}
			days.append(day.name());
		}
		cv.put(COLUMN_DAYS, days.toString());
		return cv;
	}

	public static long create(Alarm alarm) {
		long id = db().insert(TABLE, null, values(alarm));
		// insert returns the new row id, or -1 on failure. That value is written back so that
		// later update and deleteEntry calls match the row by _id.
		alarm.setId((int) id);
		return id;
	}

	public static int update(Alarm alarm) {
		return db().update(TABLE, values(alarm), COLUMN_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static int deleteEntry(Alarm alarm) {
		return db().delete(TABLE, COLUMN_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static List<Alarm> getAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// Ordered by _id, so alarms come back in creation order.
		Cursor cursor = db().query(TABLE, new String[] { COLUMN_ID, COLUMN_TIME, COLUMN_DAYS },
				null, null, null, null, COLUMN_ID);
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			alarm.setId(cursor.getInt(0));
			alarm.setAlarmTime(cursor.getString(1));
			String days = cursor.getString(2);
			List<Alarm.Day> list = new ArrayList<Alarm.Day>();
			// An empty days column gives an empty array, for which getNextAlarmTime returns null.
			if (!TextUtils.isEmpty(days)) {
				for (String day : days.split(",")) {
					// valueOf throws IllegalArgumentException for any name that is not a Day
					// constant.
					list.add(Alarm.Day.valueOf(day));
				}
			}
			alarm.setDays(list.toArray(new Alarm.Day[list.size()]));
			alarms.add(alarm);
		}
		cursor.close();
		return alarms;
	}
}
