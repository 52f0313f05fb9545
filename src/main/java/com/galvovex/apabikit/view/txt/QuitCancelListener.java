/*
 * Cancel handler for the quit-confirmation dialog. Dismissing it ends the search like "No",
 * without restoring highlights.
 */
package com.galvovex.apabikit.view.txt;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnCancelListener
{
    final TxtSearchDelegate owner;

    QuitCancelListener(TxtSearchDelegate bookSearchControl)
    {
        super();
        this.owner = bookSearchControl;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        owner.resetSearch(false);
    }
}
