/*
 * Runs in-book text search for a TXT page view. initSearch creates a result navigator and
 * highlighter and sets the start position; openAndSearch adds the document path and starts a
 * background SearchTask. nextMatch and prevMatch walk cached results or start another task, and
 * the task reports back through onSearchStateChanged. That method highlights matches and tells the
 * SearchCallback whether earlier or later matches exist. The searching flag, read and set under
 * this object's monitor, stops a second task from starting while one is flagged. initSearch must
 * run before attach, setDocPath or navigation, because those use searcher or highlighter without
 * null checks.
 */
package com.galvovex.apabikit.view.txt;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.doc.search.SearchResultNavigator;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TXTDocWrapper;

import java.util.ArrayList;
import java.util.List;

public class TxtSearchDelegate
{
    TXTDocWrapper docWrapper = null;
    TXTPageView pageView = null;
    private TXTSearchHighlighter highlighter = null;
    String searchText = null;
    Context context;
    /**
     * Document position where the next SearchTask starts. initSearch sets it to the page start,
     * and each task with results moves it past the first match.
     */
    long position;
    private SearchCallback callback;
    SearchResultNavigator searcher = null;
    private BaseReaderView host;
    private String docPath;
    /**
     * Set once any non-empty result list is highlighted. Only initSearch clears it, and
     * confirmExit uses it to decide whether to ask before quitting.
     */
    private boolean hasResults = false;
    private List results = null;
    private volatile boolean searching = false;

    /**
     * SearchTask sends only FOUND or NOT_FOUND here. ALL_RESULTS_FOUND also copes with a null
     * list, and CANCELLED deliberately does nothing.
     */
    final void onSearchStateChanged(TPKSearchResultManager resultManager, String keyword, SearchState searchState)
    {
        switch (searchState)
        {
            case FOUND:
                notifySearchResult();
                showResults(resultManager.resultList);
                break;
            case NOT_FOUND:
                Toast.makeText(context, R.string.search_failed_prompt, Toast.LENGTH_LONG)
                                .show();
                notifySearchResult();
                break;
            case ALL_RESULTS_FOUND:
                if (resultManager.resultList == null)
                {
                    AppLog.error("BookContentTxtSearchDelegate", "forget set empty result ?");
                }
                else if (!resultManager.resultList.isEmpty())
                {
                    showResults(resultManager.resultList);
                }
                notifySearchResult();
                Toast.makeText(context, R.string.search_prompt_search_over, Toast.LENGTH_LONG)
                                .show();
                break;
            case CANCELLED:
                break;
            default:
                AppLog.error("BookContentTxtSearchDelegate", "Program error!");
                break;
        }
    }

    /**
     * Highlights only a non-empty list when a highlighter exists. Otherwise it logs which
     * condition failed and keeps the previous results.
     */
    private void showResults(List results)
    {
        if (results != null && highlighter != null && !results.isEmpty())
        {
            this.results = results;
            if (!hasResults)
            {
                hasResults = true;
            }
            highlighter.highlight((ArrayList) results, pageView.pageWrapper, searchText);
        }
        else if (results != null && !results.isEmpty())
        {
            AppLog.error("BookContentTxtSearchDelegate", "highlighter not created!");
        }
        else
        {
            AppLog.error("BookContentTxtSearchDelegate", "null or empty result");
        }
    }

    /**
     * Returns false for empty text, for a missing document path, or when the navigator cannot
     * start. Otherwise it returns whether seeking to the position succeeded.
     */
    private boolean searchFrom(long position, String searchText)
    {
        boolean ret = false;
        if (searchText == null || searchText.length() == 0)
        {
        }
        else if (docPath == null)
        {
            AppLog.error("BookContentTxtSearchDelegate", "Doc not ready");
        }
        else if (searcher.startSearch(docPath, null, searchText))
        {
            ret = searcher.seekPosition(position);
        }
        return ret;
    }

    void resetSearch(boolean isCleanHighlights)
    {
        // The original look is restored before refresh, and the highlighter is cancelled and
        // released last. The field still points at the released highlighter.
        searcher.reset();
        if (highlighter != null)
        {
            if (isCleanHighlights)
            {
                highlighter.restore();
            }
            highlighter.refresh();
            highlighter.cancel();
            highlighter.release();
        }
    }

    /**
     * @return true if a search task was started.
     */
    private synchronized boolean startSearch(String searchText)
    {
        boolean ret = false;
        if (searchText == null || searchText.length() == 0)
        {
        }
        else
        {
            // The text is stored even if no task starts, so a later attach searches for it.
            this.searchText = searchText;
            if (isSearching())
            {
                AppLog.info("BookContentTxtSearchDelegate", "startSearchInBook",
                                "task is already running... won't start immediately, do nothing ...");
            }
            else
            {
                // The flag is set before searchFrom, under this monitor, so a concurrent nextMatch
                // cannot start a second task. It is cleared again on failure.
                setSearching(true);
                if (!searchFrom(pageView.getStartPos(), this.searchText))
                {
                    AppLog.error("BookContentTxtSearchDelegate", "failed to intialize searcher");
                    setSearching(false);
                    ret = false;
                }
                else
                {
                    (new SearchTask(this)).execute((Void[]) null);
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean hasResults()
    {
        return hasResults;
    }

    /**
     * Synchronized on this, like startSearch, so next-match requests and new searches do not
     * interleave.
     */
    private synchronized void nextMatchSync()
    {
        searchNext();
    }

    private void searchNext()
    {
        if (isSearching())
        {
            AppLog.info("BookContentTxtSearchDelegate", "doNext", "task is already running... do not respond to this click...");
        }
        else
        {
            setSearching(true);
            // A cached next match is shown at once and clears the flag here. Otherwise a new
            // SearchTask continues from position and clears the flag when it finishes or is
            // cancelled.
            if (searcher.hasNext())
            {
                searcher.goNext();
                notifySearchResult();
                showResults(searcher.getCurrentHistoryRecords());

                setSearching(false);
            }
            else if (!needsPagination())
            {
                (new SearchTask(this)).execute((Void[]) null);
            }
        }
    }

    private boolean needsPagination()
    {
        return false;
    }

    private synchronized void prevMatchSync()
    {
        searchPrevious();
    }

    /**
     * Walks back through cached results only, without checking or setting the searching flag. At
     * the first match it just reports the current state.
     */
    private void searchPrevious()
    {
        if (!searcher.hasPrevious())
        {
            notifySearchResult();
        }
        else
        {
            searcher.goPrevious();

            ArrayList results = searcher.getCurrentHistoryRecords();

            notifySearchResult();
            showResults(results);
        }
    }

    /**
     * True once the search is finished and no further results remain.
     */
    private boolean hasNext()
    {
        return searcher.isSearchDone() && !searcher.hasMoreResults();
    }

    private void notifySearchResult()
    {
        if (callback != null)
        {
            boolean hasPrev = searcher.hasPrevious();
            boolean hasNext = hasNext();
            // The value of hasNext() is true when nothing further remains. For example, hasPrev
            // false and hasNext true gives NOPRE_NONEXT, and both false gives NOPRE_HAVENEXT.
            APABIKIT_SEARCH_RESULT result = !hasPrev && hasNext ? APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT
                            : hasPrev && hasNext ? APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT
                                            : !hasPrev && !hasNext ? APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT
                                                            : APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
            callback.onSearchResult(result);
        }
    }

    public void setSearchCallback(SearchCallback callback)
    {
        this.callback = callback;
    }

    public void attach(BaseReaderView host, TXTPageView pageView)
    {
        // A null searcher means initSearch was not called, and the call returns silently.
        if (null == host || pageView == null || null == host.getContext() || searcher == null)
        {
            // Oops, illegal attach
            // have you called initSearch() before?
            return;
        }

        this.host = host;
        this.context = host.getContext();
        this.pageView = pageView;

        // The search position is read from the old highlighter before it is replaced, so the new
        // page view keeps the same position.
        long searchPos = highlighter.getSearchPos();
        highlighter = new TXTSearchHighlighter(BaseReaderView.getRenderer(), pageView, docWrapper);
        pageView.setListener(highlighter);
        highlighter.setSearchPos(searchPos);
        highlighter.setReady(true);
        highlighter.init(BaseReaderView.getRenderer(), pageView, host.getFilePath());
        // Restarts the search for the stored text; this is a no-op while a task is flagged as
        // running.
        startSearch(searchText);
    }

    public void setDocPath(String documentFilePath)
    {
        this.docPath = documentFilePath;
        // Records the keyword and saves the highlighter state, which resetSearch(true) can later
        // restore.
        highlighter.setKeyword(this.searchText);
        highlighter.saveState();
    }

    synchronized void setSearching(boolean isSearching)
    {
        this.searching = isSearching;
    }

    synchronized boolean isSearching()
    {
        return searching;
    }

    /**
     * Returns true only when initialization succeeds and a search task has started.
     */
    public boolean openAndSearch(BaseReaderView host, TXTPageView pageView, String keyword,
                    String documentFilePath, TXTDocWrapper docWrapper)
    {
        boolean ret = false;
        if (!initSearch(host, pageView, true, docWrapper, keyword))
        {
            ret = false;
        }
        else
        {
            setDocPath(documentFilePath);
            ret = startSearch(keyword);
        }
        return ret;
    }

    public boolean initSearch(BaseReaderView host, TXTPageView txtPageView, boolean needPain,
                    TXTDocWrapper docWrapper, String searchText)
    {
        boolean ret = false;

        // docWrapper is not checked here; a null value fails later in native calls.
        if (null == host || txtPageView == null || null == host.getContext()
                        || searchText == null || searchText.length() == 0)
        {
            ret = false;
        }
        else
        {
            this.searchText = searchText;
            this.host = host;
            this.context = host.getContext();
            this.pageView = txtPageView;
            this.docWrapper = docWrapper;
            searcher = new SearchResultNavigator();
            highlighter = new TXTSearchHighlighter(BaseReaderView.getRenderer(),
                            txtPageView, docWrapper);
            pageView.setListener(highlighter);
            hasResults = false;
            this.results = null;
            // Starts searching from the first position shown on the page.
            this.position = pageView.startPos;
            ret = true;
        }
        return ret;
    }

    public void confirmExit()
    {
        // Without highlighted results, the search is torn down straight away without restoring
        // highlights. Otherwise the user chooses: "Yes" restores them, while "No" or dismissing
        // the dialog leaves them.
        if (!hasResults())
        {
            // just quit
            searcher.reset();
            if (highlighter != null)
            {
                highlighter.cancel();
                highlighter.release();
            }
        }
        else
        {
            LinearLayout linearLayout = new LinearLayout(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.search_ask_before_quit);
            builder.setView(linearLayout);
            builder.setPositiveButton(R.string.search_answerYes_before_quit,
                            new PositiveAnswerListener(this));
            builder.setNegativeButton(R.string.search_answerNo_before_quit,
                            new NegativeAnswerListener(this));
            builder.setOnCancelListener(new QuitCancelListener(this));
            builder.show();
        }

    }

    /**
     * Public entry point; the synchronized wrapper serializes it with other search calls.
     */
    public void prevMatch()
    {
        prevMatchSync();
    }

    /**
     * Public entry point; the synchronized wrapper serializes it with startSearch.
     */
    public void nextMatch()
    {
        nextMatchSync();
    }
}
