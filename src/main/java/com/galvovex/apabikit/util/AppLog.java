package com.galvovex.apabikit.util;

import android.util.Log;

/**
 * 日志输出：第一个参数为标签，其余参数以空格连接为消息
 */
public class AppLog {

	private static String join(Object[] msg) {
		StringBuilder sb = new StringBuilder();
		for (Object s : msg) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(s);
		}
		return sb.toString();
	}

	public static void error(String tag, Object... msg) {
		Log.e(tag, join(msg));
	}

	public static void warn(String tag, Object... msg) {
		Log.w(tag, join(msg));
	}

	public static void w(String tag, Object... msg) {
		warn(tag, msg);
	}

	public static void info(String tag, Object... msg) {
		Log.i(tag, join(msg));
	}

	public static void print(String tag, Object... msg) {
		info(tag, msg);
	}

	public static void log(String tag, Object... msg) {
		info(tag, msg);
	}

	public static void debug(String tag, Object... msg) {
		Log.d(tag, join(msg));
	}

	public static void d(String tag, Object... msg) {
		debug(tag, msg);
	}

	public static void trace(String tag, Object... msg) {
		Log.v(tag, join(msg));
	}

	public static void verbose(String tag, Object... msg) {
		trace(tag, msg);
	}
}
