/*
 * When the search progress dialog is cancelled, asks the background search task to stop, allowing
 * interruption, and logs a warning if cancel refuses.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.content.DialogInterface;

import com.galvovex.apabikit.util.AppLog;

class SearchCancelListener implements DialogInterface.OnCancelListener {
	final SearchTask task;

	SearchCancelListener(SearchTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!task.cancel(true)) {
			AppLog.warn("FixedflowSearchDelegate", "failed to cancel it!");
		}
	}
}
