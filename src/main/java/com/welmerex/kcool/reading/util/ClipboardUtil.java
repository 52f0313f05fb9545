/*
 * Copies text to and reads text from the system clipboard through the legacy
 * android.text.ClipboardManager text API.
 */
package com.welmerex.kcool.reading.util;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtil {
	/**
	 * Does nothing when the context or value is null, or when the clipboard service is
	 * unavailable.
	 */
	public static void setText(Context context, String value) {
		if (context == null || value == null)
			return;

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null)
			clipboard.setText(value);
	}

	/**
	 * Returns null when the context is null, the service is unavailable, or the clipboard holds no
	 * text.
	 */
	public static String getText(Context context) {
		if (context == null)
			return null;

		String value = null;

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			boolean isData = clipboard.hasText();
			if (isData) {
				value = clipboard.getText().toString();
			}
		}
		return value;
	}
}
