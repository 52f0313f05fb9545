/*
 * Drives keyword search in a fixed-layout page view. begin or open creates a highlighter session
 * on the page view, then beginSearch starts the searcher at the current page and runs a
 * SearchTask. When the task finishes, handleOutcome draws the first or next hit and tells the
 * callback whether earlier and later hits exist. findNext uses hits the searcher already holds
 * before starting another task, while findPrevious steps back at once. The searching flag, shared
 * with SearchTask, stops a second search from starting while one runs. requestQuit ends the
 * session and first asks the user when the page has moved since init.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.doc.DocSearcher;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.commondef.CommonSearchOption;

public class SearchDelegate {
	Context context;
	DocSearcher document;
	FixedflowSearcher searcher;
	private String keyword;
	private BaseReaderView host;
	private BasePageView view;
	private boolean started;
	/**
	 * Page number recorded by init; isViewChanged compares the current page with it to decide
	 * whether quitting needs a confirmation prompt.
	 */
	private int startIndex;
	private FixedflowSearchResultHighlighter session;
	private SearchHit currentHit;
	/**
	 * Read and written through synchronized accessors, and SearchTask clears it when it finishes
	 * or is cancelled.
	 */
	private volatile boolean searching;
	private SearchCallback callback;
	private boolean quitting;

	public SearchDelegate() {
		this.quitting = false;
		this.view = null;
		this.document = null;
		this.started = false;
		this.searcher = null;
		this.startIndex = 1;
		this.session = null;
		this.currentHit = null;
		this.searching = false;
	}

	/**
	 * Called after a SearchTask completes; the state comes from the searcher, not from the outcome
	 * argument. Not finished and unavailable clears highlights and shows the failure toast; not
	 * finished otherwise draws the first hit; finished with no way to advance shows the
	 * search-over toast; otherwise draws the next hit.
	 */
	void handleOutcome(SearchOutcome outcome) {
		if (!this.searcher.isFinished()) {
			if (this.searcher.isUnavailable()) {
				this.notifyResult();
				if (this.session != null) {
					this.session.clearHighlights();
				}
				this.currentHit = null;
				ToastHelper.getInstance().showResource(this.context,
						R.string.search_failed_prompt, true);
			} else {
				this.highlight(this.searcher.first());
				this.notifyResult();
			}
		} else if (!searcher.canAdvance()) {
			this.currentHit = null;
			ToastHelper.getInstance().showResource(context,
					R.string.search_prompt_search_over,true);
			
			this.notifyResult();
		} else {
			this.highlight(this.searcher.next(true));
			this.notifyResult();
		}
	}

	/**
	 * Stores the hit even when there is no view or session, so redisplayHit can draw it later; a
	 * null hit is stored but nothing is drawn.
	 */
	private void highlight(SearchHit hit) {
		this.currentHit = hit;
		if (this.view == null || this.session == null) {
			AppLog.warn("FixedflowSearchDelegate", "no place to show");
		} else if (hit != null) {
			this.session.highlight(hit.page, hit.result);
		}
	}

	/**
	 * Returns false for a null or empty keyword, or when neither a searcher nor a document exists;
	 * otherwise creates the searcher on first use and starts it from the page now shown, passing
	 * the document's result count.
	 */
	private boolean startSearch(String keyword) {
		if (keyword != null && keyword.length() != 0) {
			if (this.searcher == null) {
				if (this.document == null) {
					return false;
				}
				this.searcher = new FixedflowSearcher(this.document);
			}

			CommonSearchOption options = new CommonSearchOption();
			options.pattern = keyword;
			searcher.start((int) view.getCurrentPageNo(),
					document.getResultCount(), options);
			return true;
		}
		return false;
	}

	/**
	 * With a session, restores its saved state only when dismiss is true, reloads the page to drop
	 * highlights and detaches it; the searcher is reset and the session dropped in every case.
	 */
	void finishSearch(boolean dismiss) {
		if (this.session != null) {
			if (dismiss) {
				this.session.restoreState();
			}

			clearHighlight(false);
			this.session.detachFromView(dismiss);
		} else {
			clearHighlight(true);
		}

		if (this.searcher != null) {
			this.searcher.reset();
		}

		this.session = null;
	}

	/**
	 * Refuses while another search runs. On a bad keyword or missing document it still notifies
	 * the callback and clears the flag; otherwise the flag stays set until the SearchTask finishes
	 * or is cancelled.
	 */
	private boolean beginSearch(String keyword) {
		if (isSearching()) {
			return false;
		}
		this.setSearching(true);
		if (!startSearch(keyword)) {
			AppLog.warn("FixedflowSearchDelegate",
					"key is null or doc not property set!");
			this.notifyResult();
			this.setSearching(false);
			return false;
		}
		new SearchTask(this).execute((Void[]) null);
		return true;
	}

	/**
	 * Redraws the page through the shared renderer so highlights disappear, but only when the host
	 * has an active page view.
	 */
	private void clearHighlight(boolean partial) {
		if (host.getActivePageView() != null) {
			BaseReaderView.getRenderer().reloadPage();
		}
	}

	/**
	 * Serves a hit the searcher already holds and clears the flag at once; otherwise the flag
	 * stays set and a SearchTask fetches more, ending in handleOutcome.
	 */
	private synchronized void searchForward() {
		if (isSearching()) {
			return;
		}
		this.setSearching(true);
		if (searcher.hasNext()) {
			this.highlight(this.searcher.next(true));
			this.notifyResult();
			this.setSearching(false);
		} else {
			new SearchTask(this).execute((Void[]) null);
		}		
	}

	/**
	 * Moves to the previous hit on the calling thread; unlike searchForward it neither checks nor
	 * sets the searching flag.
	 */
	private synchronized void searchBackward() {
		this.highlight(this.searcher.previous(true));
		this.notifyResult();	
	}

	/**
	 * Maps two flags onto the four callback results: hasPre from the searcher, and noNext, true
	 * when the search has ended and no further hit is held. For example, an ended search with hits
	 * only behind the current one gives HAVEPRE_NONEXT.
	 */
	private void notifyResult() {
		if (this.callback == null) {
			return;
		}

		boolean hasPre = searcher.hasPrevious();
		boolean noNext = this.hasPreviousResult();
		APABIKIT_SEARCH_RESULT result;
		
		if(!hasPre && noNext){
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
		}else if (hasPre && noNext) {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
		}else if (!hasPre && !noNext) {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
		}else {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
		}
		this.callback.onSearchResult(result);
	}

	private boolean hasPreviousResult() {
		return (searcher.isSearchEnded() && !searcher.hasNext()) ? true : false;
	}

	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	public void setDocument(DocSearcher document) {
		this.document = document;
	}

	/**
	 * Ignores null views. Builds a fresh session for the page view, marks it restorable and
	 * restarts the search with the keyword stored by an earlier begin; with no stored keyword,
	 * beginSearch only notifies the callback.
	 */
	public void open(BaseReaderView readerVew, BasePageView pageView) {
		if (readerVew == null || pageView == null) {
			return;
		}

		this.host = readerVew;
		this.context = readerVew.getContext();
		this.session = new FixedflowSearchResultHighlighter(
				BaseReaderView.getRenderer(), pageView);
		this.view = pageView;
		long savedPage = this.session.getSavedPosition();
		this.session.setSavedPosition(savedPage);
		this.session.setRestorable(true);
		this.beginSearch(this.keyword);
	}

	synchronized void setSearching(boolean searching) {
		this.searching = searching;
	}

	synchronized boolean isSearching() {
		return this.searching;
	}

	/**
	 * init runs before the keyword check, so an empty keyword still replaces the session and
	 * records the start page before returning false.
	 */
	public boolean begin(BaseReaderView host, BasePageView view,
			String keyword) {
		if (!init(host, view, true)) {
			return false;
		}

		if (keyword == null || keyword.length() == 0) {
			return false;
		}

		this.keyword = keyword;

		return this.beginSearch(this.keyword);
	}

	/**
	 * Binds the host and page view, records the current page as the start page and creates a
	 * session that saves the view state that Yes on the quit prompt restores; always returns true.
	 */
	public boolean init(BaseReaderView host, BasePageView view, boolean replace) {
		this.host = host;
		this.context = host.getContext();
		this.view = view;
		this.started = true;
		this.startIndex = (int) view.getCurrentPageNo();
		this.session = new FixedflowSearchResultHighlighter(
				BaseReaderView.getRenderer(), this.view);
		this.session.saveState();
		return true;
	}

	/**
	 * Draws the remembered hit again, and does nothing when no hit is current.
	 */
	public void redisplayHit() {
		if (this.currentHit != null) {
			this.highlight(this.currentHit);
		}
	}

	public boolean isViewChanged() {
		return this.view.getCurrentPageNo() != this.startIndex;
	}

	/**
	 * If the page has not moved since init, tears down quietly without restoring; otherwise shows
	 * a Yes/No prompt whose listeners call finishSearch with true or false, and cancelling counts
	 * as No.
	 */
	public void requestQuit() {
		this.quitting = false;

		if (!this.isViewChanged()) {
			if (this.searcher != null) {
				this.searcher.reset();
			}
			
			if (this.session != null) {
				this.session.detachFromView(false);
			}
			
			this.session = null;
			return;
		}
		
		LinearLayout customView = new LinearLayout(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.search_ask_before_quit);
		builder.setView(customView);
		builder.setPositiveButton(R.string.search_answerYes_before_quit,
				new QuitYesListener(this));
		builder.setNegativeButton(R.string.search_answerNo_before_quit,
				new QuitNoListener(this));
		builder.setOnCancelListener(new QuitCancelListener(this));
		builder.show();
	}

	public boolean isQuitting() {
		return this.quitting;
	}

	public void findPrevious() {
		this.searchBackward();
	}

	public void findNext() {
		this.searchForward();
	}
}
