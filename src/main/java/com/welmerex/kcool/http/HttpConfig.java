/*
 * Records, for each key, the time it was stored as millisecond text, and purges entries older than
 * one minute at the start of every put, get or remove, so a lookup returns null once its key has
 * aged out.
 */
package com.welmerex.kcool.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConfig
{
	private static Map<String,String> httpPool = new HashMap<String,String>();

	public static void putHttp(String key) {
		checkTimeOut();
		httpPool.put(key, System.currentTimeMillis()+"");
	}
	
	public static String getHttp(String key) {
		checkTimeOut();
		return httpPool.get(key);
	}
	
	public static void removeHttp(String key) {
		checkTimeOut();
		httpPool.remove(key);
	}

	public static void checkTimeOut() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : httpPool.entrySet()) {
			long starttime = Long.parseLong(entry.getValue());
			long newtime = System.currentTimeMillis();
			// The limit is 60,000 ms: an entry stored at t=0 is dropped by any call made after
			// t=60,000.
			if ((newtime - starttime) > 1 * 60 * 1000l) {
				list.add(entry.getKey());
			}
		}

		for (int i = 0; i < list.size(); i++) {
			httpPool.remove(list.get(i));
		}
	}

}
