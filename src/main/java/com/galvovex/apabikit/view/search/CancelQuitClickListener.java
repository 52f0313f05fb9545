/*
 * Negative-button handler for the quit dialog in SearchDelegate.confirmClose: it ends the search
 * with finishSearch(false), so the view does not scroll.
 */
package com.galvovex.apabikit.view.search;

import android.content.DialogInterface;

class CancelQuitClickListener implements DialogInterface.OnClickListener {

	final SearchDelegate owner;

	CancelQuitClickListener(SearchDelegate owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishSearch(false);
	}
}
