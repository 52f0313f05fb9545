/*
 * Outcomes SearchTask hands to BookSearchDelegate.handleOutcome; ERROR means the searcher was
 * missing or not ready.
 */
package com.galvovex.apabikit.view.reflow.highlight;

enum SearchOutcome {
	FOUND, 
	NOT_FOUND, 
	END_REACHED, 
	CANCELLED, 
	ERROR;

	private SearchOutcome() {
	}
}
