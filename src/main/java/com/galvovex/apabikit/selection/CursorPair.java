/*
 * Start and end cursors of a selection, created unset; valid only when both are valid.
 */
package com.galvovex.apabikit.selection;

public class CursorPair {
	public CharCursor startCursor;
	public CharCursor endCursor;
	
	public CursorPair() {
		startCursor = new CharCursor();
		endCursor = new CharCursor();
	}
	
	public boolean isValid() {
		return startCursor.isValid() && endCursor.isValid();
	}
}
