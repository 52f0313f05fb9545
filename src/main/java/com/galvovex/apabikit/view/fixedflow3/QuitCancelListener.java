/*
 * Ends the search without restoring the highlighter's saved state when the quit prompt is
 * cancelled instead of answered.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnCancelListener {
	final SearchDelegate owner;
	
	QuitCancelListener(SearchDelegate delegate) {
		this.owner = delegate;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.finishSearch(false);
	}
}
