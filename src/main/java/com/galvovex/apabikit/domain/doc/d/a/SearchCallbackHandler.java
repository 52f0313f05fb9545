/*
 * Mirrors search progress onto a ProgressDialog and flips isCallBacking between begin and end.
 * setProgressDialog must be called before any progress update.
 */
package com.galvovex.apabikit.domain.doc.d.a;

import android.app.ProgressDialog;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

public class SearchCallbackHandler extends ITXTCallBackHandler {

    private ProgressDialog progressDialog = null;
    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onBegin() {
        isCallBacking = true;
        AppLog.log("TXT_JAVA", "TXTSearchCallbackHandler onBegin");
    }

    @Override
    public void onEnd(int result) {
        isCallBacking = false;
        AppLog.log("TXT_JAVA", "TXTSearchCallbackHandler onEnd");
    }

    @Override
    public void onUpdateProgress(long current, long total) {
        // Scale to the dialog's maximum before the integer division, then cast.
        int progress = total > 0 ? (int) (current * progressDialog.getMax() / total) : 0;
        progressDialog.setProgress(progress);
        AppLog.log("TXT_JAVA", "TXTSearchCallbackHandler onUpdateProgress" + progress);
    }
}
