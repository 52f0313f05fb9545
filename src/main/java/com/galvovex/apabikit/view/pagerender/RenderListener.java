/*
 * Callbacks from RenderQueue: dispatch for each finished task, onComplete when the queue stops.
 */
package com.galvovex.apabikit.view.pagerender;

public interface RenderListener {
	void dispatch(PageTask task);

	void onComplete();
}
