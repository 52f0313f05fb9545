// Stand-in for Umeng share's Config: its log switch.
package com.umeng.socialize;

public class Config {
	public static boolean DEBUG = false;
}
