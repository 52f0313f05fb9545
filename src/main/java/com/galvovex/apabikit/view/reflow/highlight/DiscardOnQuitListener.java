/*
 * Quit prompt button handler that ends the search without restoring highlights, through
 * closeSearch(false).
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.content.DialogInterface;

class DiscardOnQuitListener
  implements DialogInterface.OnClickListener
{
  final BookSearchDelegate owner;

  DiscardOnQuitListener(BookSearchDelegate search)
  {
    this.owner = search;
  }

  public void onClick(DialogInterface dialogInterface, int value)
  {
    this.owner.closeSearch(false);
  }
}
