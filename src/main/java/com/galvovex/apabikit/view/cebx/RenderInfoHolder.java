/*
 * Keeps one process-wide copy of a flow render result. saveRenderResult copies a result into an
 * object the holder owns, created on the first save, and loadRenderResult copies it out into the
 * caller's object.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class RenderInfoHolder {
    private static RenderInfoHolder instance = null;
    private CxFlowRenderResult renderResult = null;

    private RenderInfoHolder() {
        renderResult = null;
    }

    public static RenderInfoHolder getInstance() {
        if (instance == null) {
            instance = new RenderInfoHolder();
        }

        return instance;
    }

    public void saveRenderResult(CxFlowRenderResult renderResult) {
        // Null input is logged and ignored, keeping any earlier saved result.
        if (renderResult == null) {
            AppLog.print("RenderInfo", "input error");
            return;
        }

        if (this.renderResult == null) {
            this.renderResult = new CxFlowRenderResult();
        }

        renderResult.getData(this.renderResult, true);

        return;
    }

    public boolean loadRenderResult(CxFlowRenderResult renderResult) {
        // Before the first successful save there is nothing to copy, so the caller's object is
        // left untouched and false is returned.
        if (this.renderResult == null) {
            return false;
        }

        this.renderResult.getData(renderResult, true);
        return true;
    }
}
