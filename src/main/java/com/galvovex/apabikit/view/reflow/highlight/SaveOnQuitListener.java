/*
 * Quit prompt button handler that ends the search and has the highlighter restore its highlight
 * first.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.content.DialogInterface;

class SaveOnQuitListener
  implements DialogInterface.OnClickListener
{
  final BookSearchDelegate owner;

  SaveOnQuitListener(BookSearchDelegate search)
  {
    this.owner = search;
  }

  public void onClick(DialogInterface dialogInterface, int value)
  {
    this.owner.closeSearch(true);
  }
}
