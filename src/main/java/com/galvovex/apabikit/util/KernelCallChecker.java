package com.galvovex.apabikit.util;

import android.os.Looper;

/**
 * 内核调用检查：在主线程调用内核时记录警告
 */
public class KernelCallChecker {

	public static void check() {
		if (Looper.myLooper() == Looper.getMainLooper())
			AppLog.warn("KernelCalls", "kernel call on the UI thread");
	}
}
