/*
 * Lets reflow code query a host view for its page offset, zoom scale, structure document and a
 * filled render result.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

public interface ReflowDocHost {
    public int getPageOffset();

    public boolean fillRenderResult(CxFlowRenderResult renderResult);

    public CEBXStructureDocWrapper getStructureDoc();

    public float getZoomScale();
}
