/*
 * Result kinds that SearchTask.runSearch produces and passes to SearchDelegate.onSearchFinished.
 */
package com.galvovex.apabikit.view.search;

enum SearchOutcome {
	FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
}
