/*
 * Cancels the running SearchTask, interrupting its worker, when the task's progress dialog is
 * cancelled. If cancel returns false because the task already ended or was cancelled, that is only
 * logged.
 */
package com.galvovex.apabikit.view.search;

import android.content.DialogInterface;

import com.galvovex.apabikit.util.AppLog;

class CancelSearchListener implements DialogInterface.OnCancelListener {
	final SearchTask task;

	CancelSearchListener(SearchTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!task.cancel(true)) {
			AppLog.error("FixedflowSearchDelegate","failed to cancel it!");
		}
	}
}
