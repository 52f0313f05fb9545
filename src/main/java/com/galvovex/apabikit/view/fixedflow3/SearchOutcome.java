/*
 * Result of one background search pass, produced by SearchTask and passed to the owner afterwards.
 */
package com.galvovex.apabikit.view.fixedflow3;

enum SearchOutcome {
	FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
}
