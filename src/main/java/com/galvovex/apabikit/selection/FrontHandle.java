/*
 * Front handle of a selection. It anchors at the left edge of the topmost rect and draws a top
 * stem. Its hit rect extends 60 pixels around the anchor, with an extra 100 above.
 */
package com.galvovex.apabikit.selection;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FrontHandle extends HandleBase {
	private CommonRect findTopRect(ArrayList rects) {
		if (rects == null || rects.isEmpty()) {
			return null;
		}
		
		CommonRect result = (CommonRect) rects.get(0);
		for (Object obj : rects) {
			CommonRect rect = (CommonRect) obj;
			// Only a strictly smaller top replaces the result, so ties keep the earlier rect.
			if (rect.top < result.top) {
				result = rect;
			}
		}
		return result;
	}
	
	@Override
	public Rect getHitRect() {
		Rect r = new Rect();
		// E.g. anchor 200, top 300 and bottom 330 give x 140..260 and y 140..390.
		r.left = anchorX - 60;
		r.right = anchorX + 60;
		r.top = top - 60 - 100;
		r.bottom = bottom + 60;
		return r;
	}

	@Override
	public void drawHandle(Canvas canvas, BasePageView pageView, Rect targetRect) {
		if (!isPositioned()) {
			return;
		}
		super.drawTopStem(canvas, pageView, targetRect);
	}

	/**
	 * A null or empty list leaves the previous position unchanged.
	 */
	public void updateFromRects(ArrayList rects) {
		CommonRect topRect = findTopRect(rects);
		if (topRect != null) {
			anchorX = (int) topRect.left;
			top = (int) topRect.top;
			bottom = (int) topRect.bottom;
		}
	}

}
