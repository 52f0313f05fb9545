/*
 * Search flags; by default the search is case-sensitive and plain matching is off.
 */
package com.galvovex.apabikit.domain.doc.search;

public class SearchOptions {
	public boolean caseSensitive;
	public boolean plainText;

	public SearchOptions() {
		this.caseSensitive = true;
		this.plainText = false;
	}
}
