package com.galvovex.apabikit.view.cebx;

/**
 * Result of a fixed-page move: what moveByDirection returned and whether the page number changed.
 */
class RenderFlags
{
	boolean moveResult = false;
	boolean pageChanged = false;

}
