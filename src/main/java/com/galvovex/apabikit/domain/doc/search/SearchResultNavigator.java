/*
 * Runs a search over a text file and lets the caller page back and forth through batches of
 * results. startSearch opens the file as a TxtDocument and sets up a BookSearcher, and it must
 * come first because it creates the result and history lists the other methods read. addResults
 * appends each batch from the search library and records a history node covering the new indices.
 * hasPrevious/goPrevious and hasNext/goNext move historyIndex across those nodes, and
 * getCurrentHistoryRecords copies the results the current node covers. close releases the document
 * and clears both lists.
 */
package com.galvovex.apabikit.domain.doc.search;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.d.TextSource;
import com.galvovex.apabikit.domain.doc.d.c.TxtDocument;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;

import java.util.ArrayList;
import java.util.Collections;

public class SearchResultNavigator {
	private ArrayList historyNodes = null;
	/**
	 * Index into historyNodes of the batch currently shown.
	 */
	private int historyIndex = 0;
	private ArrayList results = null;
	private ArrayList emptyRecords = null;
	private TPKSearchResult emptyResult = null;
	private String keyword;
	private BookSearcher searcher;
	private TextSource document;
	private SearchOptions options;
	private boolean searchDone;
	private int hitCount;
	private long position;
	private boolean hasError;
	private int lastIndex;
	private boolean firstSearch;

	public SearchResultNavigator() {
		this.emptyRecords = new ArrayList();
		this.emptyResult = new TPKSearchResult();
		this.keyword = null;
		this.searcher = null;
		this.document = null;
		this.options = null;
		this.searchDone = false;
		this.hitCount = 0;
		this.position = 0L;
		this.hasError = false;
		this.lastIndex = -1;
		this.firstSearch = true;
	}

	/**
	 * Copies results from start inclusive to end exclusive; callers pass endPos + 1 so a node's
	 * inclusive range is fully included.
	 */
	private ArrayList copyResults(int start, int end) {
		ArrayList result = new ArrayList();
		for (int i = start; i < end; i++)
			result.add(this.results.get(i));
		return result;
	}

	// Appends a history node unless one with the same start position is already recorded.
	private void pushHistory(long offset, int start, int end) {
		HistoryNode node = new HistoryNode(offset, start, end);
		// Collections.binarySearch goes through HistoryNode.compareTo, which looks at startPos
		// only, so a hit with an equal node means this start is already recorded.
		int index = Collections.binarySearch(this.historyNodes, node);
		if ((index >= 0) && (index < this.historyNodes.size())
				&& (((HistoryNode) this.historyNodes.get(index)).equals(node)))
			return;
		this.historyNodes.add(node);
		// After an append, the index is expected to be 0 or to point at the node that was last
		// before this one; anything else is only logged, not corrected.
		if ((this.historyIndex != 0) && (this.historyIndex != this.historyNodes.size() - 2)) {
			logError("warning : history index value not expected");
		}
		// Each appended node becomes the current one.
		this.historyIndex = (this.historyNodes.size() - 1);
	}

	private void logError(String msg) {
		Log.e("TxtBookContentSearcherWrapper", msg);
	}

	/**
	 * Only clears when startSearch has created the lists; the document stays open.
	 */
	public void reset() {
		if (this.results != null) {
			this.results.clear();
			this.historyNodes.clear();
			this.historyIndex = 0;
		}
	}

	private boolean isHistoryIndexValid() {
		return (this.historyIndex >= 0) && (this.historyIndex < this.historyNodes.size());
	}

	/**
	 * Gives the last result index covered by the current node, or -1 when there is no valid node
	 * yet.
	 */
	private int currentResultIndex() {
		if ((isHistoryIndexValid()) && (!this.historyNodes.isEmpty())) {
			return ((HistoryNode) this.historyNodes.get(this.historyIndex)).endPos;
		}
		return -1;
	}

	/**
	 * The batch is appended before recordNextResult runs, since that call needs the new entries to
	 * exist. For example, with no history and a first batch of 3, the node covers 0..2, provided
	 * the placeholder result is not found in the list. A second batch of 2 then gets a node
	 * covering 3..4.
	 */
	public void addResults(TPKSearchResultManager searchResults) {
		ArrayList<TPKSearchResult> tmp = (ArrayList<TPKSearchResult>) searchResults.resultList;
		TPKSearchResult result;
		for (TPKSearchResult searchResult : tmp) {
			result = searchResult;
			this.results.add(result);
		}
		recordNextResult();
	}

	public boolean isSearchDone() {
		return this.searchDone;
	}

	public boolean seekPosition(long newPosition) {
		long dataOffset = this.document.getDataOffset();
		long fileLength = this.document.getFileLength();
		// Clamps into dataOffset..fileLength: with offset 100 and length 5000, 40 becomes 100 and
		// 9000 becomes 5000.
		this.position = (newPosition < dataOffset ? dataOffset : newPosition);
		this.position = (this.position > fileLength ? fileLength : this.position);
		// The scan window always runs from the clamped position to the end of the file.
		this.hasError = (!this.searcher.setRange(this.document, this.position, this.document.getFileLength()));
		return !this.hasError;
	}

	/**
	 * The path is stored in the keyword field and the keyword argument goes to the searcher. On
	 * any failure, whether opening, configuring or positioning, hasError is set, false is returned
	 * and the lists are not recreated.
	 */
	public boolean startSearch(String filePath, SearchOptions searchOptions, String keyword) {
		this.keyword = filePath;
		this.options = searchOptions;
		this.searcher = new BookSearcher();
		this.document = new TxtDocument();
		if (!this.document.open(this.keyword, ""))
			this.hasError = true;
		else if (!this.searcher.configure(this.options, keyword))
			this.hasError = true;
		else {
			// Searching starts at the document's data offset rather than at byte zero.
			this.position = this.document.getDataOffset();
			if (!this.searcher.setRange(this.document, this.position, this.document.getFileLength()))
				this.hasError = true;
			else {
				this.hitCount = ((int) this.document.byteLength(keyword));
				this.searchDone = false;
				this.historyIndex = 0;

				this.lastIndex = -1;
				this.results = new ArrayList();
				this.historyNodes = new ArrayList();
				this.hasError = false;

				this.firstSearch = true;

				return true;
			}
		}
		return false;
	}

	/**
	 * True when the current node has an earlier one. An out-of-range index is only logged and the
	 * comparison is still returned.
	 */
	public boolean hasPrevious()

	{
		if (!this.historyNodes.isEmpty()) {
			if (!isHistoryIndexValid()) {
				logError("data inconsistence of history index");
			}

			return this.historyIndex > 0;
		}
		return false;
	}

	/**
	 * Steps back one node. Returns false when already at the first node, or when the step leaves
	 * the index out of range.
	 */
	public boolean goPrevious() {
		if (hasPrevious()) {
			this.historyIndex -= 1;
			if (!isHistoryIndexValid()) {
				logError("program check error, in go2Previous");
			} else
				return true;
		}

		return false;
	}

	public boolean hasNext() {
		if (!this.historyNodes.isEmpty()) {
			if (!isHistoryIndexValid()) {
				logError("data inconsistence of history index");
			}

			return this.historyIndex < this.historyNodes.size() - 1;
		}
		return false;
	}

	/**
	 * Steps forward one node; returns false at the last node or if the index ends up out of range.
	 */
	public boolean goNext() {
		if (hasNext()) {
			this.historyIndex += 1;
			if (!isHistoryIndexValid()) {
				logError("program check error, in go2Previous");
			} else
				return true;
		}

		return false;
	}

	public void close() {
		if (this.document != null) {
			this.document.close();
			reset();
		}
	}

	/**
	 * True when results hold indices past the current node's end; with no history, true when any
	 * result exists. For example, a node ending at 4 with 7 results gives 6 > 4, so true.
	 */
	public boolean hasMoreResults() {
		int actualIndex = this.currentResultIndex();
		if (actualIndex == -1)
			return !this.results.isEmpty();
		if (this.results.size() - 1 > actualIndex) {
			return true;
		}

		return false;
	}

	/**
	 * The new range starts just after the newest node's last result and runs to the current end of
	 * the list, and the node's offset is the textPos of its first result. When no result follows,
	 * only an error is logged.
	 */
	public void recordNextResult() {
		TPKSearchResult currentResult = this.currentResult();
		int currentIndex = this.results.indexOf(currentResult);

		int nextIndex = currentIndex + 1;
		if ((nextIndex < 0) || (nextIndex >= this.results.size())) {
			logError("index out of bound, program error");
			return;
		}
		this.pushHistory(((TPKSearchResult) this.results.get(nextIndex)).textPos, nextIndex, this.results.size() - 1);
	}

	/**
	 * Reads the last node in the list rather than historyIndex, so it tracks the newest batch even
	 * while an older one is shown. Returns the shared placeholder when no index fits.
	 */
	public TPKSearchResult currentResult() {
		int currentIndex = this.historyNodes.isEmpty() ? -1
				: ((HistoryNode) this.historyNodes.get(this.historyNodes.size() - 1)).endPos;

		if ((currentIndex >= 0) && (currentIndex < this.results.size())) {
			return (TPKSearchResult) this.results.get(currentIndex);
		}
		return this.emptyResult;
	}

	/**
	 * Returns the current node's results as a new list. The same emptyRecords object is returned
	 * whenever the index or the node's range is invalid.
	 */
	public ArrayList getCurrentHistoryRecords() {
		if (!isHistoryIndexValid()) {
			logError("check failed in getCurrentHistoryRecords, empty result list will be returned");

			return this.emptyRecords;
		}
		HistoryNode currentNode = (HistoryNode) this.historyNodes.get(this.historyIndex);
		if (!currentNode.isValid()) {
			logError("check failed in getCurrentHistoryRecords, history node invalid,empty result list will be returned");

			return this.emptyRecords;
		}
		return copyResults(currentNode.startPos, currentNode.endPos + 1);
	}
}
