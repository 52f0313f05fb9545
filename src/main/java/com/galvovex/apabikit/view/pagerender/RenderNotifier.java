/*
 * Bridges the render loop to owner.uiHandler: dispatch wraps each task in a Bundle under the key
 * the handler reads. onComplete clears the renderer's complete flag, recycles bitmaps and marks
 * the next draw as the first.
 */
package com.galvovex.apabikit.view.pagerender;

import android.os.Bundle;
import android.os.Message;

class RenderNotifier implements RenderListener {
	final PageController owner;
	
	RenderNotifier(PageController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onComplete() {
		// Releases the document only when the controller is destroyed and a host exists.
		if (owner.destroyed) {
			if (owner.host != null) {
				owner.host.clearCatalog();
			}
		}
		owner.renderer.complete = false;
		owner.recycleBitmaps();
		PageController.firstDraw = true;
	}
	
	@Override
	public void dispatch(PageTask task) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("pageTask", task);
		msg.setData(data);
		owner.uiHandler.sendMessage(msg);
	}
}
