/*
 * Adds a page's start and end text positions and its page wrapper to a flow render result.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TXTPageWrapper;

public class PageRenderResult extends CxFlowRenderResult {
	public long startPos = 0;
	public long endPos = 0;
	TXTPageWrapper pageWrapper = null;
}
