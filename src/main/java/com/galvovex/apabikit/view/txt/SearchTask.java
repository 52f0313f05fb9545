/*
 * Runs one native text search in the background for a TxtSearchDelegate and hands the results back
 * on the UI thread. onPreExecute builds a progress dialog but does not show it. The background
 * search runs under TXTPageView.lock from the delegate's stored position, and the first progress
 * update shows the dialog. onPostExecute clears the delegate's searching flag, moves its position
 * past the first match and reports FOUND or NOT_FOUND. Cancelling, from the dialog or the task,
 * sets the native stop flag and dismisses the dialog.
 */
package com.galvovex.apabikit.view.txt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.domain.doc.d.a.SearchCallbackHandler;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.commondef.CommonInt;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;

import java.util.ArrayList;

class SearchTask extends AsyncTask<Void, String, TPKSearchResultManager>
{
    private ProgressDialog progressDialog = null;
    /**
     * Cleared in onCancelled so that a late progress update does not show the dialog again after
     * cancellation.
     */
    private volatile boolean active = true;
    private ArrayList matches = new ArrayList();
    final TxtSearchDelegate delegate;
    /**
     * Passed to native code; it carries the progress dialog and the stop flag that ends the native
     * search.
     */
    SearchCallbackHandler searchControl = new SearchCallbackHandler();
    private TPKSearchResultManager resultManager = new TPKSearchResultManager();

    SearchTask(TxtSearchDelegate mLXTXTBookSearchControl)
    {
        super();
        this.delegate = mLXTXTBookSearchControl;
    }

    /**
     * Holding TXTPageView.lock keeps the search from running alongside other code that locks the
     * page view. progressDialog already exists here because AsyncTask runs onPreExecute before the
     * background step.
     */
    protected TPKSearchResultManager searchInBackground(Void... params)
    {
        synchronized (TXTPageView.lock)
        {
            TPKSearchOption searchOption = new TPKSearchOption();
            searchOption.pattern = delegate.searchText;
            CommonInt percent = new CommonInt();
            searchControl.setProgressDialog(progressDialog);
            delegate.docWrapper.nativeSearchText(searchOption, resultManager,
                            percent, delegate.position, searchControl);
            return resultManager;
        }
    }

    protected void onSearchDone(TPKSearchResultManager resultManager)
    {
        super.onPostExecute(resultManager);
            progressDialog.dismiss();
        delegate.setSearching(false);
        SearchState searchState = SearchState.NOT_FOUND;
        if (resultManager.resultList.size() > 0)
        {
            searchState = SearchState.FOUND;
            delegate.searcher.addResults(resultManager);
            // The next search starts just after the first match. For example, a match at 120 with
            // keyword "abc" sets position to 123.
            delegate.position = ((TPKSearchResult) resultManager.resultList.get(0)).textPos
                            + delegate.searchText.length();

        }
        else
        {
            searchState = SearchState.NOT_FOUND;
        }
        delegate.onSearchStateChanged(resultManager, delegate.searchText, searchState);
        delegate.pageView.postInvalidate();
    }

    protected void showProgress(String... position)
    {
        // The dialog is shown lazily on the first progress update and never shown for a cancelled
        // task.
        if (!progressDialog.isShowing())
        {
            if (!active)
            {
                AppLog.error("BookContentTxtSearchDelegate", "should not goes here if cancelled.");
            }
            else
            {
                progressDialog.show();
            }
        }
    }

    @Override
    protected TPKSearchResultManager doInBackground(Void... params)
    {
        return searchInBackground(params);
    }

    @Override
    protected void onCancelled()
    {
        // Cleared first so that any queued progress update sees the task as inactive.
        active = false;
        delegate.setSearching(false);
        progressDialog.dismiss();
        super.onCancelled();
        // Also stops the native search, in case cancel was not triggered from the dialog.
        searchControl.setIsStop(true);
    }

    @Override
    protected void onPostExecute(TPKSearchResultManager resultManager)
    {
        onSearchDone(resultManager);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressDialog = new ProgressDialog(delegate.context);
        final DialogInterface.OnCancelListener cancelListener = new ProgressCancelListener(this);
        // Setting the stop flag before cancelling lets native code stop even if AsyncTask cannot
        // interrupt it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                searchControl.setIsStop(true);
                cancelListener.onCancel(dialog);
            }
        });
        progressDialog.setIcon(android.R.drawable.ic_popup_sync);
        progressDialog.setMessage(delegate.context.getText(R.string.search_message_while_searching));
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        showProgress(values);
    }
}
