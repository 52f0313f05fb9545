/*
 * Runs ReflowSearcher.searchStep off the UI thread until a match, the end of the wrapped walk or a
 * cancel. A progress dialog shows the walk's current page out of the reader's page count.
 * onPreExecute opens that dialog, and cancelling it stops the task. onPostExecute hands the
 * outcome to finish, which dismisses the dialog, clears the owner's running flag and calls
 * handleOutcome.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.welmerex.kcool.R;

class SearchTask extends AsyncTask
{
  private ProgressDialog progressDialog = null;
  /**
   * Cleared by onCancelled; the loop checks it together with isCancelled.
   */
  private volatile boolean active = true;
  private long pageCount = 0L;
  final BookSearchDelegate owner;

  SearchTask(BookSearchDelegate search)
  {
    this.owner = search;
  }

  protected SearchOutcome doSearch(Void[] params)
  {
    SearchOutcome result = SearchOutcome.ERROR;
    if ((owner.searcher != null) && (owner.searcher.isReady()))
    {
      // One searchStep per pass, until a match, the end of the wrapped walk, or a cancel.
      while (active && !isCancelled())
      {
        // Progress is posted only when the reader reported a positive page count; a failed page
        // conversion throws, is printed, and the step still runs.
        if (pageCount > 0L)
          try
          {
            publishProgress(new String[] { 
            		owner.context.getString(R.string.dadadada) + owner.context.getString(R.string.left_bracket) + owner.searcher.currentPageNumber() + 
              owner.context.getString(R.string.space_separator_space) + pageCount + owner.context.getString(R.string.right_bracket) });
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        if (owner.searcher.searchStep()) {
          result = SearchOutcome.FOUND;
          break;
        }
        // A finished walk with an empty list means there was no match at all; with matches
        // buffered, no new match remained, which is reported as END_REACHED.
        if (owner.searcher.isDone()) {
          if (owner.searcher.isEmpty()) {
            result = SearchOutcome.NOT_FOUND;
            break;
          }
          result = SearchOutcome.END_REACHED;
          break;
        }
      }

      // the loop only ends without an outcome when the task was cancelled
      if (result == SearchOutcome.ERROR)
        result = SearchOutcome.CANCELLED;
    } else {
      Log.e("BookContentSearchDelegate", "not ready to search");
    }
    return result;
  }

  /**
   * The running flag is cleared before handleOutcome, so a next() issued from the callback is not
   * ignored.
   */
  protected void finish(SearchOutcome outcome)
  {
    super.onPostExecute(outcome);
    this.progressDialog.dismiss();
    owner.setRunning(false);
    this.owner.handleOutcome(outcome);
  }

  protected void showProgress(String[] messages)
  {
    this.progressDialog.setMessage(messages[0]);
  }

  protected Object doInBackground(Object[] params)
  {
    return doSearch((Void[])params);
  }

  /**
   * After a cancel, AsyncTask calls this instead of onPostExecute, so handleOutcome is not reached
   * and the running flag is cleared here.
   */
  protected void onCancelled()
  {
    this.active = false;
    owner.setRunning(false);
    super.onCancelled();
  }

  protected void onPostExecute(Object outcome)
  {
    finish((SearchOutcome)outcome);
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(owner.context);
    this.progressDialog.setOnCancelListener(new SearchCancelListener(this));
    this.progressDialog.setIcon(android.R.drawable.ic_popup_sync);
    this.progressDialog.setMessage(owner.context.getText(R.string.search_message_while_searching));
    this.progressDialog.show();
    if (this.owner.reader != null)
      this.pageCount = this.owner.reader.getPageCount();
  }

  protected void onProgressUpdate(Object[] values)
  {
    showProgress((String[])values);
  }
}
