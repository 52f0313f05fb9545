/*
 * Flag for whether a search found something; a new instance starts as not found.
 */
package com.galvovex.apabikit.domain.doc.search;

public class SearchStatus {
	public boolean found;

	public SearchStatus() {
		this.found = false;
	}
}
