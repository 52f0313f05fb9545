/*
 * Handles the Yes button of the quit prompt by ending the search and restoring the highlighter's
 * saved state.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.content.DialogInterface;

class QuitYesListener implements DialogInterface.OnClickListener {
	final SearchDelegate owner;
	
	QuitYesListener(SearchDelegate delegate) {
		this.owner = delegate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishSearch(true);
	}
}
