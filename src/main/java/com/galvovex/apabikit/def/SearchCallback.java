/*
 * Lets search code toggle and query the search display and deliver results.
 */
package com.galvovex.apabikit.def;

public abstract interface SearchCallback
{
	public abstract boolean isSearchShowing();

	public abstract void onSearchResult(APABIKIT_SEARCH_RESULT result);

	public abstract void showSearch(boolean show);
}
