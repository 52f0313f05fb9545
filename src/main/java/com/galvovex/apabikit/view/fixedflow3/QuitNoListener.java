/*
 * Handles the No button of the quit prompt by ending the search without restoring the
 * highlighter's saved state.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.content.DialogInterface;

class QuitNoListener implements DialogInterface.OnClickListener {
	final SearchDelegate owner;
	
	QuitNoListener(SearchDelegate delegate) {
		owner = delegate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishSearch(false);
	}
}
