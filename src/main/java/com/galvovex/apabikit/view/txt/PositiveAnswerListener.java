/*
 * Dialog click handler that ends the search via resetSearch(true), restoring highlights first;
 * confirmExit uses it as the "Yes" answer.
 */
package com.galvovex.apabikit.view.txt;

import android.content.DialogInterface;

class PositiveAnswerListener implements DialogInterface.OnClickListener
{
    final TxtSearchDelegate owner;

    PositiveAnswerListener(TxtSearchDelegate bookSearchControl)
    {
        super();
        this.owner = bookSearchControl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.resetSearch(true);
    }
}
