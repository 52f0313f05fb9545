/*
 * Overlay that paints search hit rectangles over a reflow view and moves the page controller to
 * search results. highlight jumps the controller to a result's start, redraws and hands over the
 * set of highlights. refreshResult snapshots the view's render result and marks the overlay
 * active, which restoreHighlight later uses to return to that position. clearHighlight drops the
 * rectangles, detaches the view's overlay and reloads the page.
 */
package com.galvovex.apabikit.view.reflow.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.cebx.ReflowView;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReflowFindResultHighlighter implements Overlay {
	private ReflowView reflowView = null;

	private PageController controller = null;

	private CxFlowRenderResult renderResult = null;

	@SuppressWarnings("unchecked")
	private ArrayList highlightRects = null;

	/**
	 * Must be true, through refreshResult or setActive, before restoreHighlight does anything.
	 */
	private boolean active = false;

	public ReflowFindResultHighlighter(PageController controller,
			ReflowView reflowView) {
		this.reflowView = reflowView;
		this.controller = controller;
	}

	private void scrollToResult(CxFlowSearchResult result) {
		// Jumps to the result's start position only when a view exists.
		if (reflowView != null)
			controller.setPosition(result.posstart);
	}

	/**
	 * Active only when a view exists; the snapshot is what restoreHighlight jumps back to.
	 */
	public void refreshResult() {
		if (reflowView == null) {
			active = false;
		} else {
			active = true;
			renderResult = reflowView.getRenderResult();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void draw(Canvas canvas) {
		if (highlightRects != null) {
			// The fill color has alpha 91 of 255, so the text under each rectangle stays visible.
			Paint p = new Paint();

			p.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR);

			int len = highlightRects.size();

			for (int i = 0; i < len; ++i) {
				CommonRect rect = (CommonRect) highlightRects.get(i);
				canvas.drawRect(reflowView.toScreenRect(rect), p);
			}
		}
	}

	public void setRenderResult(CxFlowRenderResult result) {
		renderResult = result;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns false without a view; otherwise it moves to the result, redraws and passes the
	 * highlight set to the controller.
	 */
	public boolean highlight(CxFlowSearchResult result,
			ReflowSearcher highlights) {
		if (reflowView == null)
			return false;

		scrollToResult(result);

		controller.redraw();
		controller.setHighlights(highlights);

		return true;
	}

	public CxFlowRenderResult getRenderResult() {
		return renderResult;
	}

	/**
	 * Needs a prior refreshResult or setRenderResult, since renderResult.posstart is read without
	 * a null check.
	 */
	public void restoreHighlight() {
		if ((!active) || (reflowView == null)) {
			AppLog.warn("ReflowViewFindResultHighlighter", "not ready to restore!");
			return;
		}

		controller.setPosition(renderResult.posstart);
	}

	public void clearHighlight() {
		highlightRects = null;
		if (reflowView == null) {
			AppLog.warn("ReflowViewFindResultHighlighter", "no view to cancel!");
		} else {
			// Setting the listener to null removes whatever overlay the view holds, not just this
			// one.
			reflowView.setListener((Overlay) null);
			controller.redraw();
			controller.reloadPage();
		}
	}
}
