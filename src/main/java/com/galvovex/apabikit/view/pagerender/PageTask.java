/*
 * Describes one page render request and applies its rendered bitmap to a page view, with the type
 * code choosing what render does. Prefetch tasks of type 2 or 3 take a neighbouring page's result
 * from RenderQueue's cache and turn the view back or forward, and other prefetches refresh the
 * layout. Normal tasks scroll for type 7, rescale to minimum zoom for type 6 or while forceRedraw
 * is set, then go to the page and relayout. RenderHandler reads back the bounds, viewport and
 * scale written here.
 */
package com.galvovex.apabikit.view.pagerender;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.selection2.ContentSelector;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.txt.TXTPageView;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.io.Serializable;

public class PageTask implements Serializable {
	public static boolean forceRedraw = false;
	private BasePageView view = null;
	private CxFlowRenderResult result = null;
	private long pageNo = 0;
	private boolean prefetch;
	/**
	 * Mirrors prefetch; trimQueue stops trimming at a queued prefetched task and flags it to keep
	 * scale.
	 */
	private boolean prefetched = false;
	boolean keepScale = false;
	private Rect viewport = new Rect();
	private int type;
	private Rect bounds = new Rect();
	private float scale = 1.0f;
	private int offsetX;
	private int offsetY;
	private boolean cacheable;
	
	public PageTask(BasePageView view, long page, int type, boolean prefetch) {
		this.view = view;
		this.pageNo = page;
		this.type = type;
		this.prefetch = prefetch;
		if (this.prefetch) {
			this.prefetched = true;
		}
	}
	
	/**
	 * For type 2: stamps the view with pageNo + 1 when cacheable, shows the cached result of that
	 * page (null if never cached) and turns the view back a page, keeping scale when trimQueue
	 * flagged this task.
	 */
	private void renderPageBeforeNext(CxFlowRenderResult result) {
		if (isCacheable()) {
			view.setTimeStamp(pageNo + 1);
		}
		this.result = (CxFlowRenderResult) RenderQueue.resultCache.get(pageNo + 1);
		this.view.setRenderResult(this.result);
		view.goToPrevPage(keepScale);
	}

	/**
	 * For type 3, the mirror case: shows the cached result of pageNo - 1 and turns forward,
	 * without setting a time stamp.
	 */
	private void renderPageAfterPrev(CxFlowRenderResult result) {
		this.result = (CxFlowRenderResult) RenderQueue.resultCache.get(pageNo - 1);
		this.view.setRenderResult(this.result);
		view.goToNextPage(keepScale);
	}

	public long getPageNo() {
		return pageNo;
	}

	public void reset() {
		
	}

	/**
	 * Called by RenderQueue.run while it holds renderLock. Type 5 counts as a text document, so
	 * its prefetch skips the time stamp and neighbour handling and only refreshes the layout.
	 */
	public void render(Bitmap bitmap, CxFlowRenderResult result) {
		this.view.setBitmap(bitmap);
		if (this.prefetch) {
			boolean isTextDoc = false;
			if (type == 5) {
				isTextDoc = true;
			}
			if (!isTextDoc) {
				this.view.setTimeStamp(pageNo);
				if (type == 2) {
					renderPageBeforeNext(result);
					return;
				} else if (type == 3) {
					renderPageAfterPrev(result);
					return;
				}
			}
			this.view.refreshLayout(isTextDoc, true, false);
		} else {
			if (type == 7) {
				this.view.scrollContentBy(offsetX, offsetY);
			}
			// Type 6, or any task while forceRedraw is set, locks the view around endTransform and
			// goToPage and rescales by getMinZoom.
			if (getType() == 6 || forceRedraw) {
				this.view.setLocked(true);
				this.view.setViewMode(2);
				this.view.isPageTurnable();
				scale = this.view.getMinZoom();
				this.view.scaleBy(scale);
			}
			this.view.endTransform();
			this.view.goToPage(getPageNo());
			if (getType() == 6 || forceRedraw) {
				this.view.setLocked(false);
				// Records the rescaled page size; RenderHandler passes these bounds when it
				// obtains page bitmaps.
				bounds.right = this.view.getScaledPageWidth();
				bounds.bottom = this.view.getScaledPageHeight();
			}
			this.view.onLayoutChanged();
		}
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isTextView() {
		return this.view instanceof TXTPageView;
	}

	/**
	 * Returns the view's current render result rather than the result field.
	 */
	public CxFlowRenderResult getResult() {
		return view.getRenderResult();
	}

	/**
	 * Casts the view; cacheResult calls it only after isTextView returns true.
	 */
	public String getText() {
		return ((TXTPageView) this.view).getText();
	}

	public boolean isFirstPage() {
		return false;
	}

	public boolean isLastPage() {
		return false;
	}

	public int getType() {
		return type;
	}

	public boolean isPrefetched() {
		return prefetched;
	}

	public ContentSelector getPageLayout() {
		return view.getPageLayout();
	}

	/**
	 * Fills the viewport from the view for type 8 requests, whose viewport RenderHandler copies
	 * into fitRect.
	 */
	public void applyViewport() {
		view.computeBounds(viewport);
	}

	public Rect getViewport() {
		return viewport;
	}

	public Rect getBounds() {
		return bounds;
	}

	public float getScale() {
		return scale;
	}

	public void setKeepScale(boolean keepScale) {
		this.keepScale = keepScale;
	}

}
