/*
 * Cancel handler for the quit prompt; backing out of the dialog ends the search the same way as
 * answering no.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.content.DialogInterface;

class DismissQuitListener
  implements DialogInterface.OnCancelListener
{
  final BookSearchDelegate owner;

  DismissQuitListener(BookSearchDelegate search)
  {
    this.owner = search;
  }

  public void onCancel(DialogInterface dialogInterface)
  {
    this.owner.closeSearch(false);
  }
}
