/*
 * Stops a running SearchTask when its progress dialog is cancelled, interrupting the worker; a
 * false return from cancel is only logged.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.content.DialogInterface;
import android.util.Log;

class SearchCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchTask task;

  SearchCancelListener(SearchTask task)
  {
    this.task = task;
  }

  public void onCancel(DialogInterface dialogInterface)
  {
    if (!this.task.cancel(true))
      Log.e("BookContentSearchDelegate", "failed to cancel it!");
  }
}
