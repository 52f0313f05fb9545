package com.galvovex.apabikit.util;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// 依次连接各段，null 段跳过
	public static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (s != null)
				sb.append(s);
		}
		return sb.toString();
	}
}
