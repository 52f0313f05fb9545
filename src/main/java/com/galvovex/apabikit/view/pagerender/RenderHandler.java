/*
 * Applies finished page tasks on the thread that created the handler. It unpacks the task sent by
 * RenderNotifier, sorts it with classifyTask and refreshes the matching current, previous or next
 * bitmap, the zoom level or the fit rectangle. Unless rendering has been cut short or scrolling is
 * locked, it then rebuilds the draw matrix for a new current page and calls updateView.
 */
package com.galvovex.apabikit.view.pagerender;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.galvovex.cebxkit.CxFlowRenderResult;

class RenderHandler extends Handler {
	final PageController owner;
	
	RenderHandler(PageController owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		PageTask result = (PageTask) msg.getData().getSerializable("pageTask");
		owner.recoverRenderResult();
		CxFlowRenderResult cxPageRenderResult = result.getResult();
		// Stays -1 for unknown types and for type 1 under scroll lock, and updateView receives it
		// as the mode.
		int keepScaleMode = -1;
		Rect bounds = result.getBounds();
		int taskType = owner.classifyTask(result);
		switch (taskType) {
		case 1:
			if (!owner.scrollLock) {
				owner.currentBitmap = owner.obtainPageBitmap(
						owner.currentBitmap, bounds);
				keepScaleMode = 1;
			}
			break;
		case 2:
			owner.prevBitmap = owner
					.obtainPageBitmap(owner.prevBitmap, bounds);
			keepScaleMode = 2;
			break;
		case 3:
			owner.nextBitmap = owner.obtainPageBitmap(
					owner.nextBitmap, bounds);
			keepScaleMode = 3;
			break;
		case 6:
			owner.zoomLevel = result.getScale();
			keepScaleMode = 6;
			break;
		// Viewport answers return at once, skipping the complete and scroll-lock checks and
		// updateView.
		case 8:
			owner.fitRect = result.getViewport();
			return;
		case -1:
			result.reset();
			break;
		default:
			result.reset();
			break;
		}
		// complete is set when a type 0 task is enqueued; after that, and while scrolling is
		// locked, results only refresh bitmaps and never reach updateView.
		if (owner.renderer.complete || owner.scrollLock) {
			return;
		}
		if (keepScaleMode == 1) {
			// Dismisses the host's loading dialog when a current page arrives.
			if (owner.host.progressDialog != null
					&& owner.host.progressDialog.isShowing()) {
				owner.host.progressDialog.dismiss();
			}
			
			owner.markInitialized();
			owner.scrollMatrix.reset();
			owner.drawMatrix.reset();
			// Scales by the page scale over the zoom level, then shifts by the positive scroll
			// offsets. For example, scale 2 at zoom 1 doubles the drawing, and offsets 30 and -5
			// translate by -30 and 0.
			owner.drawMatrix.postScale(
					owner.currentPage.getScale() / owner.zoomLevel,
					owner.currentPage.getScale() / owner.zoomLevel);
			int tx = 0;
			int ty = 0;
			if (owner.currentPage.getScrollOffsetX() > 0) {
				tx = (int) owner.currentPage.getScrollOffsetX();
			}
			if (owner.currentPage.getScrollOffsetY() > 0) {
				ty = (int) owner.currentPage.getScrollOffsetY();
			}
			owner.drawMatrix.postTranslate(-tx, -ty);
		}
		owner.updateView(keepScaleMode, cxPageRenderResult);
	}
}
