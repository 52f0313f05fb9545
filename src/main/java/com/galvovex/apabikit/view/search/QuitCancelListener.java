/*
 * Treats dismissing the quit dialog, for example with the back key, like the negative button:
 * finishSearch(false), with no scroll.
 */
package com.galvovex.apabikit.view.search;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnCancelListener {

	final SearchDelegate owner;

	QuitCancelListener(SearchDelegate owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.finishSearch(false);
	}
}
