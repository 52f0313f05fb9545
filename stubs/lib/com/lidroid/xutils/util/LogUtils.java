// Stand-in for xUtils' LogUtils: error logging.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void e(String msg, Throwable tr) {
		// Logs under a fixed tag, whereas xUtils builds the tag from the calling class.
		Log.e("xUtils", msg, tr);
	}
}
