/*
 * Shows toasts through one lazily created instance and drops any request that arrives within the
 * last toast's window: 3000 ms after a long toast and 1000 ms after a short one. The window is a
 * static field that each shown toast resets.
 */
package com.galvovex.apabikit.view.toast;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ToastHelper {
	private static ToastHelper instance = null;
	private static long duration = 3000;
	private long lastShown = 0;

	public static ToastHelper getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new ToastHelper();
		return instance;
	}

	/**
	 * After a short toast at 0 ms, a request at 800 ms is dropped and one at 1200 ms is shown.
	 */
	private boolean isRecentlyShown() {
		Calendar calendar = Calendar.getInstance();
		long curTime = calendar.getTimeInMillis();
		long shownDuration = curTime - lastShown;
		if (shownDuration < duration) {
			return true;
		}
		return false;
	}

	private void markShown() {
		Calendar calendar = Calendar.getInstance();
		lastShown = calendar.getTimeInMillis();
	}

	public boolean showResource(Context ctx, int id, boolean longDuration) {
		// ctx is dereferenced here, before showText's null check.
		String text = ctx.getString(id);
		return showText(ctx, text, longDuration);
	}

	public boolean showText(Context ctx, String text, boolean longDuration) {
		if (ctx == null || text == null) {
			return false;
		}

		if (isRecentlyShown()) {
			return false;
		}
		int length = Toast.LENGTH_SHORT;
		if (longDuration) {
			length = Toast.LENGTH_LONG;
			// duration is set before markShown, so it governs the gap that follows this toast.
			duration = 3000;
		} else {
			duration = 1000;
		}

		markShown();
		Toast.makeText(ctx, text, length).show();
		return true;
	}
}
