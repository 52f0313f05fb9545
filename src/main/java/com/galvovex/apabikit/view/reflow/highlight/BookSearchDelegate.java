/*
 * Runs a text search over a reflowed book and shows each match to the user. initSearch binds a
 * fresh ReflowSearcher and highlighter to the page view. beginSearch seeds the searcher at the
 * view's current paragraph and element and launches SearchTask, whose outcome comes back through
 * handleOutcome. next and previous move through buffered matches and start a background task only
 * when no buffered match lies ahead; each move reports a prev/next state to the callback and
 * highlights the match. setDocument must come before initSearch, and the running flag keeps two
 * tasks from overlapping.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.cebx.ReflowView;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonSearchOption;

public class BookSearchDelegate {
	private CEBXStructureDocWrapper doc = null;

	Context context;
	private ReflowView pageView = null;
	private ReflowFindResultHighlighter highlighter = null;
	private boolean started = false;
	ReflowSearcher searcher = null;

	/**
	 * Set by the first highlighted match and reset by initSearch; detach reads it to decide
	 * whether to ask about keeping highlights.
	 */
	private boolean highlighted = false;
	private boolean searchedOnce = false;
	private CxFlowSearchResult lastResult = null;
	/**
	 * Written and read through the synchronized setRunning and isRunning by both UI code and
	 * SearchTask.
	 */
	private volatile boolean running = false;
	private SearchCallback callback = null;
	private String pattern;
	BaseReaderView reader;

	/**
	 * Called with a finished task's outcome. FOUND takes the match the task buffered through
	 * searcher.next(). ERROR falls to the default branch and CANCELLED does nothing, so neither
	 * notifies the callback.
	 */
	void handleOutcome(SearchOutcome outcome) {
		if (!this.searchedOnce) {
			this.searchedOnce = true;
		}

		switch (outcome) {
		case FOUND:
			if (searcher.hasNextSoFar()) {
				CxFlowSearchResult result = searcher.next();
				notifyResult();
				highlightResult(result);
			} else {
				Log.e("BookContentSearchDelegate",
						"program error, inconsistant status!");
			}
			break;
		case NOT_FOUND:
			Toast.makeText(context, R.string.search_failed_prompt,
					Toast.LENGTH_LONG).show();
			notifyResult();
			break;
		case END_REACHED:
			Toast.makeText(context, R.string.search_prompt_search_over,
					Toast.LENGTH_LONG).show();
			notifyResult();
			break;
		case CANCELLED:
			break;
		default:
			Log.e("BookContentSearchDelegate", "Program error!");
		}
	}

	/**
	 * A null result, as when next() had nothing, or a missing highlighter after closeSearch only
	 * logs.
	 */
	private void highlightResult(CxFlowSearchResult result) {
		if (result == null || this.highlighter == null) {
			Log.e("BookContentSearchDelegate", "not ready for highlight!");
		} else {
			this.lastResult = result;
			if (!isHighlighted()) {
				this.highlighted = true;
			}

			if (!this.highlighter.highlight(result, searcher)) {
				Log.e("BookContentSearchDelegate", "not ready to get rect!");
			}
		}
	}

	/**
	 * Returns false for a null or empty pattern or a missing document; otherwise returns the
	 * searcher's start result, which is false only when the searcher has no document.
	 */
	private boolean prepareSearch(int paragraph_index, int char_index,
			String pattern) {
		boolean startResult = false;

		if ((pattern != null) && (pattern.length() != 0)) {
			if (this.doc == null) {
				Log.e("BookContentSearchDelegate", "Doc not ready");
			} else {
				CxFlowPosition pos = new CxFlowPosition();
				pos.elemIndex = char_index;
				pos.paraIndex = paragraph_index;

				CommonSearchOption option = new CommonSearchOption();
				option.pattern = pattern;
				startResult = this.searcher.start(pos, option);
			}
		}
		return startResult;
	}

	private boolean beginSearch(String keyword) {
		boolean beginResult = false;
		if ((keyword != null) && (keyword.length() != 0)) {
			// Stored before the running check so attachView can search it again later.
			this.pattern = keyword;
			if (isRunning()) {
				Log.w("BookContentSearchDelegate",
						"task is running.........wait a moment...................");
			} else {
				// On success the flag stays set until the task finishes or is cancelled; on a
				// failed start it is cleared below so later searches are not blocked.
				setRunning(true);
				boolean result = prepareSearch(this.pageView.getParaIndex(),
						this.pageView.getElemIndex(), keyword);
				if (result) {
					new SearchTask(this).execute((Void[]) null);
					beginResult = true;
				} else {
					Log.w("BookContentSearchDelegate",
							"failed to intialize searcher");
					setRunning(false);
				}
			}
		}
		return beginResult;
	}

	/**
	 * Called from the quit dialog listeners. With save, the highlighter restores its highlight
	 * before it is cleared; it is dropped either way, so highlightResult only logs until
	 * initSearch or attachView makes a new one.
	 */
	final void closeSearch(boolean save) {
		this.searcher.reset();
		if (this.highlighter != null) {
			if (save) {
				this.highlighter.restoreHighlight();
			}
			this.highlighter.clearHighlight();
			this.highlighter = null;
		}
	}

	private boolean isHighlighted() {
		return this.highlighted;
	}

	/**
	 * A buffered match is served at once and the flag cleared here; otherwise a SearchTask
	 * continues the walk and clears the flag when it ends, so presses in the meantime are ignored.
	 */
	private synchronized void searchNext() {
		if (isRunning()) {
			Log.w("BookContentSearchDelegate",
					"next pressed when task is running.....do not respond to this.......");
		} else {
			setRunning(true);
			if (this.searcher.hasNextSoFar()) {
				CxFlowSearchResult result = this.searcher.next();
				notifyResult();
				highlightResult(result);
				setRunning(false);
			} else {
				new SearchTask(this).execute((Void[]) null);
			}
		}
	}

	/**
	 * Moves only within matches already buffered, never starts a task and does not check the
	 * running flag; at the first match it just re-reports the state.
	 */
	private synchronized void searchPrevious() {
		boolean hasPrevious = this.searcher.hasPrevious();
		if (!hasPrevious) {
			notifyResult();
		} else {
			CxFlowSearchResult result = this.searcher.previous();
			notifyResult();
			highlightResult(result);
		}
	}

	/**
	 * True only when the walk has finished and no buffered match lies beyond the current one, that
	 * is, when nothing more can follow.
	 */
	private boolean canSearchForward() {
		return (this.searcher.isDone()) && (!this.searcher.hasNextSoFar());
	}

	private void notifyResult() {
		if (this.callback != null) {
			APABIKIT_SEARCH_RESULT result = null;
			boolean hasPrev = this.searcher.hasPrevious();
			boolean hasNext = canSearchForward();
			// Because hasNext is true when nothing can follow, it selects the NONEXT values.
			// Example: on match 3 of 3 after the walk ended, hasPrev and hasNext are both true,
			// giving HAVEPRE_NONEXT; on match 1 of 3 mid-walk both are false, giving
			// NOPRE_HAVENEXT.
			if (!hasPrev && hasNext)
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
			else if ((hasPrev) && (hasNext))
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
			else if ((!hasPrev) && (!hasNext))
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
			else
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;

			this.callback.onSearchResult(result);
		}
	}

	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	/**
	 * Rebinds the search to a new view: the old highlighter's render result moves to a new
	 * highlighter, then the stored pattern is searched again from the new view's position. Does
	 * nothing until initSearch has created a searcher; with no stored pattern, beginSearch returns
	 * false.
	 */
	public void attachView(BaseReaderView reader, ReflowView pageView) {
		if ((reader == null) || (pageView == null) || (this.searcher == null)) {
			return;
		}

		CxFlowRenderResult result = (this.highlighter != null) ? this.highlighter.getRenderResult() : null;

		this.highlighter = new ReflowFindResultHighlighter(
				BaseReaderView.getRenderer(), pageView);
		this.reader = reader;
		this.context = reader.getContext();
		this.pageView = pageView;
		pageView.setListener(this.highlighter);
		this.highlighter.setActive(true);
		this.highlighter.setRenderResult(result);
		beginSearch(this.pattern);
	}

	public void setDocument(CEBXStructureDocWrapper doc) {
		this.doc = doc;
	}

	synchronized void setRunning(boolean value) {
		this.running = value;
	}

	synchronized boolean isRunning() {
		return this.running;
	}

	/**
	 * Returns true only when initSearch succeeded and a background task was launched.
	 */
	public boolean searchIn(BaseReaderView reader, ReflowView view, String keyword) {
		boolean result=false;
		if (initSearch(reader, view, true)) {
			result = beginSearch(keyword);
		}
		return result;
	}
	
	/**
	 * Returns false without changes when the reader, view or document is missing. Each call builds
	 * a new searcher, so earlier matches and the match index are dropped, and the highlight flags
	 * are reset.
	 */
	public boolean initSearch(BaseReaderView reader, ReflowView view, boolean isShowLoading) {

		boolean result = false;
		
		if ((reader == null) || (view == null) || this.doc == null) {
			return result;
		}

		this.reader = reader;
		this.context = reader.getContext();

		this.pageView = view;
		this.started = true;


		this.searcher = new ReflowSearcher(this.doc);
	
		this.highlighter = new ReflowFindResultHighlighter(
				BaseReaderView.getRenderer(), this.pageView);
		this.pageView.setListener(this.highlighter);
		this.highlighter.refreshResult();
		this.highlighted = false;
		this.searchedOnce = false;
		this.lastResult = null;
		result = true;
		return result;
	}

	/**
	 * With nothing highlighted, the search is closed at once. Otherwise a dialog asks whether to
	 * keep the highlights: yes calls closeSearch(true), while no and cancel call
	 * closeSearch(false).
	 */
	public void detach() {
		this.pageView = null;
		if (!isHighlighted()) {
			this.searcher.reset();
			if (this.highlighter != null) {
				this.highlighter.clearHighlight();
			}
			this.highlighter = null;
		} else {
			LinearLayout root = new LinearLayout(this.context);
			AlertDialog.Builder box = new AlertDialog.Builder(this.context);
			box.setTitle(R.string.search_ask_before_quit);
			box.setView(root);
			box.setPositiveButton(R.string.search_answerYes_before_quit,
					new SaveOnQuitListener(this));
			box.setNegativeButton(R.string.search_answerNo_before_quit,
					new DiscardOnQuitListener(this));
			box.setOnCancelListener(new DismissQuitListener(this));
			box.show();
		}
	}

	public void previous() {
		searchPrevious();
	}

	public void next() {
		searchNext();
	}

}
