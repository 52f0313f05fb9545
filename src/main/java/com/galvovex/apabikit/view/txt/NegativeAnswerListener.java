/*
 * Dialog click handler that ends the search via resetSearch(false), so highlights are not
 * restored; confirmExit uses it as the "No" answer.
 */
package com.galvovex.apabikit.view.txt;

import android.content.DialogInterface;

class NegativeAnswerListener implements DialogInterface.OnClickListener
{
    final TxtSearchDelegate owner;

    NegativeAnswerListener(TxtSearchDelegate bookSearchControl)
    {
        super();
        this.owner = bookSearchControl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.resetSearch(false);
    }
}
