/*
 * Builds one DownloadManager on the first call and returns that same one afterwards; the method is
 * synchronized so concurrent first calls cannot create two.
 */
package com.welmerex.kcool.download;

import android.content.Context;

/**
 * 持有全局唯一的 DownloadManager
 */
public class DownloadService {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			// The application context keeps the shared manager from holding on to the caller's
			// Activity.
			DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}
}
