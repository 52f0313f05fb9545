/*
 * Cancel handler for the search progress dialog that cancels the search task with interruption and
 * logs an error if AsyncTask refuses, for example because the task has already finished.
 */
package com.galvovex.apabikit.view.txt;

import android.content.DialogInterface;

import com.galvovex.apabikit.util.AppLog;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final SearchTask task;

    ProgressCancelListener(SearchTask searchTask)
    {
        super();
        this.task = searchTask;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (!task.cancel(true))
        {
            AppLog.error("BookContentTxtSearchDelegate", "failed to cancel it!");
        }
    }
}
