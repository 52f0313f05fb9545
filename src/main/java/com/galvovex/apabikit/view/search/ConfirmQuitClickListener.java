/*
 * Positive-button handler for the quit dialog in SearchDelegate.confirmClose: finishSearch(true)
 * scrolls the view to the highlighter's position.
 */
package com.galvovex.apabikit.view.search;

import android.content.DialogInterface;

class ConfirmQuitClickListener implements DialogInterface.OnClickListener {

	final SearchDelegate owner;

	ConfirmQuitClickListener(SearchDelegate owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishSearch(true);
	}
}
