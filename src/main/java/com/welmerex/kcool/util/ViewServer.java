/*
 * One shared tracker, created lazily, of registered activities and their titles plus the focused
 * activity. Weak keys let destroyed activities drop out even without removeWindow. get ignores its
 * argument. All methods synchronize on the single instance.
 */
package com.welmerex.kcool.util;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * 界面调试服务（调试工具用）。只记录登记的窗口和当前焦点窗口，不开调试端口
 */
public class ViewServer {

	private static ViewServer sServer;
	private final WeakHashMap<Activity, String> mWindows = new WeakHashMap<Activity, String>();
	private Activity mFocusedWindow;

	public static synchronized ViewServer get(Activity activity) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public synchronized void addWindow(Activity activity) {
		// A null title is stored as an empty string; adding an activity again replaces its title.
		mWindows.put(activity, activity.getTitle() == null ? "" : activity.getTitle().toString());
	}

	public synchronized void removeWindow(Activity activity) {
		mWindows.remove(activity);
		// Focus is cleared when that activity is removed, since mFocusedWindow holds a strong
		// reference to it.
		if (mFocusedWindow == activity) {
			mFocusedWindow = null;
		}
	}

	public synchronized void setFocusedWindow(Activity activity) {
		mFocusedWindow = activity;
	}
}
