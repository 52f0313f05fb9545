/*
 * Relays catalog-loading messages to the owning task's callback on this handler's thread. Message
 * 0 carries current and total counts, which are turned into a fraction in whole-percent steps.
 * Messages 1 and 2 signal start and end. Every branch does nothing while the task has no callback.
 */
package com.galvovex.apabikit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class CatalogHandler extends Handler {
    final CatalogTask task;

    CatalogHandler(CatalogTask cTask){
        this.task = cTask;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {

            switch (msg.what) {
                case 0:
                    Bundle status = msg.getData();
                    // The percent is truncated: current 37 of total 200 gives 3700 / 200 = 18,
                    // which is reported below as 0.18.
                    int currUpdate =
                            (int)(status.getLong("current") * 100L / status.getLong("total"));
                    if (this.task.callback != null
                            && currUpdate != task.lastProgress) {
                        this.task.callback.onUpdate(currUpdate * 0.01F);
                    }
                    break;
                case 1: // start
                    if (this.task.callback != null)
                        this.task.callback.onCatalogStart();
                    break;
                case 2: // finish
                    if (this.task.callback != null)
                        this.task.callback.onCatalogEnd();
                    break;
            }
        }
    }
}
