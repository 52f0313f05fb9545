/*
 * Wakes the device and turns the screen on by taking a full wake lock. Every call creates a new
 * lock, acquired with a timeout so no caller has to release it.
 */
package com.welmerex.kcool.extend.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * 提醒时点亮屏幕（10秒后自动释放）
 */
public class StaticWakeLock {

	private static final long TIMEOUT = 10 * 1000;

	@SuppressWarnings("deprecation")
	public static void lockOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "kcool:alarm");
		wakeLock.acquire(TIMEOUT);
	}
}
