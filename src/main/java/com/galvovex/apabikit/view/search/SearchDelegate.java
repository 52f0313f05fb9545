/*
 * Runs keyword search over an EPUB reflow page and shows matches through a FindResultHighlighter.
 * search() first calls prepareSession to bind the view and a new highlighter. beginSearch then
 * starts a ReflowSearcher at the current chapter and page and runs a SearchTask, whose result
 * returns in onSearchFinished to highlight a match and report previous/next state to the
 * SearchCallback. next() shows an already found match at once or starts another task, and
 * previous() steps back. The searching flag is checked before work starts, and skipNextResult lets
 * finishSearch drop a result that arrives after closing.
 */
package com.galvovex.apabikit.view.search;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.epub.EpubReflowView;
import com.galvovex.apabikit.view.epub.RenderPosition;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.commondef.CommonSearchOption;

public class SearchDelegate {

	/**
	 * Kept so that attach can run the same search again against a new view.
	 */
	private String searchKeyword;
	Context context;

	private BaseReaderView viewHost;
	private EpubReflowView document = null;
	private boolean initialized = false;
	ReflowSearcher searcher = null;
	private FindResultHighlighter resultPainter = null;
	/**
	 * Last match given to showResult; it is null after a failed or exhausted search.
	 */
	private SearchMatch currentResult = null;
	/**
	 * True from the start of a search step until SearchTask finishes or is cancelled, or until a
	 * synchronous step returns.
	 */
	private volatile boolean searching = false;
	/**
	 * SearchTask reads and clears this flag. While it is true, the next task result or the next
	 * previous() step is dropped instead of shown.
	 */
	boolean skipNextResult = false;
	private SearchCallback searchCallback;

	/**
	 * Returns false for null or empty text. Otherwise it stores the keyword and starts a fresh
	 * ReflowSearcher at the page's current chapter and page, replacing any earlier searcher.
	 */
	private boolean startSearch(String searchText) {

		if (searchText == null || searchText.length() == 0) {

			return false;
		}

		this.searchKeyword = searchText;
		searcher = new ReflowSearcher();
		CommonSearchOption option = new CommonSearchOption();
		option.pattern = searchText;

		searcher.start(document.getChapterNo(), document.getPageNo(),
				document.getDocWrapper(), option);
		return true;
	}

	/**
	 * Refuses while a search is running. When startSearch succeeds, SearchTask clears the
	 * searching flag when it ends. When it fails, the flag is cleared here, after the callback is
	 * told the state.
	 */
	private boolean beginSearch(String searchText) {
		if(isSearching()){
			return false;
		}
		
		boolean result= false;
		setSearching(true);
		// Clears a skip left by an earlier finishSearch so that this new search's result is shown.
		setSkipNext(false);
		if (startSearch(searchText)) {
			new SearchTask(this).execute((Object[]) null);
			result = true;
		} else {
			AppLog
			.error("FixedflowSearchDelegate","key is null or doc not property set!");
			notifyResultState();
			setSearching(false);
		}
		
		return result;
	}

	private void setSkipNext(boolean skipNext) {
		skipNextResult = skipNext;
	}

	/**
	 * If the searcher already holds a next match, it is shown and the flag cleared right away.
	 * Otherwise a SearchTask continues searching and onSearchFinished shows what it finds.
	 */
	private synchronized void searchForward() {
		if(isSearching()){
			return ;
		}
		
		
		setSearching(true);
		
		if(searcher.hasNextInSearch()){
			SearchMatch r = searcher.nextMatch(true);
			showResult(r);
			notifyResultState();
			setSearching(false);
		}else{
			new SearchTask(this).execute((Object[]) null);
		}
	}

	/**
	 * The searcher steps back even when skipNextResult is set; that one step consumes the flag and
	 * only its display is suppressed.
	 */
	private void searchBackward() {

		SearchMatch r = searcher.previousMatch(true);
		if(skipNextResult){
			skipNextResult = false;
		}else{
			showResult(r);
			notifyResultState();
		}
	}

	/**
	 * currentResult is recorded before the document check, so it is kept even when nothing can be
	 * painted. A null match changes no highlight.
	 */
	private void showResult(SearchMatch r) {
		currentResult = r;
		if (document == null) {
			AppLog.error("FixedflowSearchDelegate","no place to show");
			return;
		}

		if (r != null) {
			resultPainter.highlightResult(r.chapterIndex, r.pageIndex, r.searchResult);
		}
	}

	/**
	 * Chooses what to show from the searcher's state. While the searcher is not started (first
	 * run), no results clears highlights and shows the failure prompt, and otherwise the first
	 * match is shown. Later runs show the end prompt when no next match remains, or else show the
	 * next match.
	 */
	void onSearchFinished(SearchOutcome outcome) {

		if (!searcher.isStarted()) {
			if (searcher.hasNoResults()) {
				notifyResultState();
				if (resultPainter != null) {
					resultPainter.clearHighlights();
				}
				currentResult = null;
				ToastHelper.getInstance().showResource(context, R.string.search_failed_prompt, true);
			} else {
				SearchMatch firstMatch = searcher.firstMatch();
				showResult(firstMatch);
				notifyResultState();
			}
		} else if (!searcher.hasNextMatch()) {
			currentResult = null;
			ToastHelper.getInstance().showResource(context, R.string.search_prompt_search_over, true);
			notifyResultState();
		} else {
			SearchMatch nextMatch = searcher.nextMatch(true);
			showResult(nextMatch);
			notifyResultState();
		}
	}

	/**
	 * True only when the searcher has finished and holds no buffered match. For example, a
	 * finished searcher with one buffered match gives false, and an unfinished one always gives
	 * false.
	 */
	private boolean hasNextResult() {
		if (searcher.isFinished()) {
			return !searcher.hasNextInSearch();
		} else {
			return false;
		}
	}

	/**
	 * Does nothing without a callback. Each of the four combinations of searcher.hasPrevious() and
	 * hasNextResult() picks one constant, in the branch order below.
	 */
	private void notifyResultState() {
		if(searchCallback != null){
			boolean hasPrevious = searcher.hasPrevious();
			boolean hasNext = hasNextResult();
			APABIKIT_SEARCH_RESULT result = null;
			
			if (!hasPrevious && hasNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
			} else if (hasPrevious && hasNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
			} else if (!hasPrevious && !hasNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
			} else {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
			}
			
			searchCallback.onSearchResult(result);
		}
	}

	public void setSearchCallback(SearchCallback callback){
		this.searchCallback = callback;
	}
			
	/**
	 * Before any search exists, it returns without changes. Otherwise it moves the search to
	 * another view: a new highlighter for pageView takes the old highlighter's position and is
	 * enabled, and the stored keyword is searched again.
	 */
	public void attach(BaseReaderView view, EpubReflowView pageView) {
		if (view == null || pageView == null || searcher == null) {
			return;
		}

		this.viewHost = view;
		this.context = view.getContext();
		this.document = pageView;
		
		RenderPosition position = resultPainter.getPosition();
		resultPainter = new FindResultHighlighter(BaseReaderView.getRenderer(), pageView);
		resultPainter.setPosition(position);
		resultPainter.setEnabled(true);
		beginSearch(searchKeyword);
	}

	synchronized void setSearching(boolean active){
		searching = active;
	}
	
	synchronized boolean isSearching(){
		return searching; 
	}
	
	/**
	 * Since prepareSession returns true, the result comes from beginSearch: false for empty text
	 * or while a search is already running.
	 */
	public boolean search(BaseReaderView view, EpubReflowView epubVew, String searchText) {
		if (!prepareSession(view, epubVew, true)) {
			return false;
		}

		return beginSearch(searchText);
	}

	/**
	 * Binds the host view, its context and the page, and replaces the highlighter with a newly
	 * attached one. It returns true in every case.
	 */
	public boolean prepareSession(BaseReaderView view, EpubReflowView pageView, boolean reinit) {

		this.viewHost = view;
		this.context = view.getContext();
		this.document = pageView;
		this.initialized = true;
		resultPainter = new FindResultHighlighter(BaseReaderView.getRenderer(), pageView);
		resultPainter.attachView();

		return true;
	}

	/**
	 * Does nothing before a search starts. If the highlighter's position is the page now shown,
	 * the search ends at once. Otherwise a dialog asks the user: yes scrolls to the highlighted
	 * position, while no or cancelling the dialog leaves the view in place.
	 */
	public void confirmClose() {

		if(searcher == null){
			
			return;
		}
		
		RenderPosition position = resultPainter.getPosition();
		if (position.chapterNo == document.getChapterNo()
				&& position.pageNo == document.getPageNo()) {
			finishSearch(false);
		} else {

			LinearLayout view = new LinearLayout(context);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(R.string.search_ask_before_quit);
			dialog.setView(view);

			dialog.setPositiveButton(R.string.search_answerYes_before_quit,
					new ConfirmQuitClickListener(this));
			dialog.setNegativeButton(R.string.search_answerNo_before_quit,
					new CancelQuitClickListener(this));

			dialog.setOnCancelListener(new QuitCancelListener(this));

			dialog.show();
		}
	}

	/**
	 * skipNextResult is set first so that a task still running, or the next previous() step, does
	 * not paint a match after the highlighter is detached. With jump true, the view scrolls to the
	 * highlighter's stored position.
	 */
	public void finishSearch(boolean jump) {

		setSkipNext(true);
		if (resultPainter != null) {
			resultPainter.detachView(false);
		}

		if (jump) {
			RenderPosition p = resultPainter.getPosition();
			resultPainter.scrollToPosition(p);
		}
	}

	public void previous() {
		searchBackward();
	}

	public void next() {
		searchForward();
	}
}
