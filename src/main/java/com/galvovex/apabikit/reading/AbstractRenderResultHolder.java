/*
 * Holds render state for a flow page and checks whether a given CxFlowRenderResult matches the
 * stored one, first by identity and then by equals.
 */
package com.galvovex.apabikit.reading;

import com.galvovex.cebxkit.CxFlowRenderResult;

public abstract class AbstractRenderResultHolder {
    public static float epsilon = 0.001f;
    private int selectedIndex = -1;
    protected float zoomLevel = 0.0f;
    private CxFlowRenderResult renderResult = null;

    public boolean matchesRenderResult(CxFlowRenderResult renderResult1) {
        if (renderResult == null) {
            return false;
        }
        if (renderResult1 == renderResult) {
            return true;
        }
        return renderResult.equals(renderResult1);
    }

}
