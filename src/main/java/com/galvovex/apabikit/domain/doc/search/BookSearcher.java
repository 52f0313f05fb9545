/*
 * Holds the state for scanning a text source for one keyword. configure fixes the options and the
 * keyword, lowercased unless the search is case-sensitive. setRange then seeks the source and
 * resets the scan counters for a start..end window. setRange can only succeed after a successful
 * configure, because its readiness check needs the options and a non-empty keyword.
 */
package com.galvovex.apabikit.domain.doc.search;

import com.galvovex.apabikit.domain.doc.d.TextSource;

public class BookSearcher {
	private TextSource document;
	private SearchOptions options;
	private String keyword;
	private SearchStatus current;
	private long endPosition;
	private String pending;
	private long startPosition;
	private boolean plainMatch;
	private int hitIndex;
	private SearchStatus emptyStatus;

	public BookSearcher() {
		this.document = null;
		this.options = null;
		this.keyword = null;
		this.current = null;
		this.emptyStatus = new SearchStatus();
		this.pending = "";
		this.startPosition = 0L;
		this.hitIndex = 0;
	}

	/**
	 * Ready only when a source, options and a non-empty keyword are all set; configure supplies
	 * the last two.
	 */
	private boolean isReady() {
		return (this.document != null) && (this.options != null) && (this.keyword != null)
				&& (this.keyword.length() != 0);
	}

	// True for anything other than ASCII letters, digits and CJK unified ideographs.
	private boolean isSpecialChar(char ch) {
		return ((ch < 'a') || (ch > 'z')) && ((ch < 'A') || (ch > 'Z')) && ((ch < 19968) || (ch > 40869))
				&& ((ch < '0') || (ch > '9'));
	}

	private boolean containsSpecialChar(String chars) {
		int length = chars.length();

		for (int i = 0; i < length; i++) {
			if (isSpecialChar(chars.charAt(i)))
				return true;
		}

		return false;
	}

	/**
	 * The source is stored even when the call fails. Returns false if the searcher is not ready or
	 * start is after end, and then leaves position and counters untouched. An empty window such as
	 * setRange(doc, 10, 10) is accepted.
	 */
	public boolean setRange(TextSource document, long start, long end) {
		this.document = document;
		if (isReady()) {
			if (start <= end) {
				this.document.seek(start);
				this.endPosition = end;
				this.pending = "";
				this.startPosition = start;
				this.hitIndex = 0;

				return true;
			}
		}

		return false;
	}

	public boolean configure(SearchOptions searchOptions, String keyWord) {
		if ((keyWord != null) && (keyWord.length() != 0)) {
			// Null options fall back to the defaults, which are case-sensitive, so the keyword is
			// then kept exactly as given.
			this.options = (searchOptions == null ? new SearchOptions() : searchOptions);
			this.keyword = keyWord;
			if (!this.options.caseSensitive) {
				this.keyword = this.keyword.toLowerCase();
			}
			// Plain matching needs plainText on and a keyword of only ASCII letters, digits and
			// CJK ideographs; "ab1" qualifies, "a b" does not because of the space.
			this.plainMatch = ((this.options.plainText) && (!containsSpecialChar(this.keyword)));

			return true;
		}

		return false;
	}
}
