package com.galvovex.apabikit.view.cebx;

/**
 * Two render-state flags, both initially false.
 */
class RenderFlags
{
	boolean pendingRender = false;
	boolean rendering = false;

}
