/*
 * Outcomes of a search pass that TxtSearchDelegate.onSearchStateChanged acts on.
 */
package com.galvovex.apabikit.view.txt;

enum SearchState
{
    FOUND, NOT_FOUND, ALL_RESULTS_FOUND, CANCELLED, ERROR
}
