/*
 * Turns catalog callbacks into messages on an optional Android Handler. Progress is sent as what
 * 0, with "current" and "total" longs in a Bundle; begin is what 1 and end is what 2.
 * isCallBacking is true between onBegin and onEnd. Without a handler, only the flag and the log
 * change.
 */
package com.galvovex.apabikit.domain.doc.d.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

public class CatalogCallbackHandler extends ITXTCallBackHandler {
    private Handler handler = null;
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onBegin() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        isCallBacking = true;
        AppLog.log("TXT_JAVA", "TXTCatalogCallbackHandler onBegin");
    }

    @Override
    public void onEnd(int result) {
        // The result code is not forwarded; the receiver sees only what 2.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        isCallBacking = false;
        AppLog.log("TXT_JAVA", "TXTCatalogCallbackHandler onEnd");
    }

    @Override
    public void onUpdateProgress(long current, long total) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putLong("current", current);
            data.putLong("total", total);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
