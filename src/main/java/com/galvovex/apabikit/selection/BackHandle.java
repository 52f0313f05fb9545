/*
 * Tail handle of a selection. It anchors at the right edge of the lowest rect and draws a bottom
 * stem. Its hit rect extends 60 pixels around the anchor, with an extra 100 below.
 */
package com.galvovex.apabikit.selection;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class BackHandle extends HandleBase {	
	private CommonRect findBottomRect(ArrayList rects) {
		if (rects == null || rects.isEmpty()) {
			return null;
		}
		
		// Only a strictly greater bottom replaces the result, so ties keep the earlier rect.
		CommonRect result = (CommonRect) rects.get(0);
		for (Object obj : rects) {
			CommonRect rect = (CommonRect) obj;
			if (rect.bottom > result.bottom) {
				result = rect;
			}
		}
		return result;
	}
	
	@Override
	public Rect getHitRect() {
		Rect r = new Rect();
		// E.g. anchor 200, top 300 and bottom 330 give x 140..260 and y 240..490.
		r.left = anchorX - 60;
		r.right = anchorX + 60;
		r.top = top - 60;
		r.bottom = bottom	+ 60 + 100;
		return r;
	}

	@Override
	public void drawHandle(Canvas canvas, BasePageView pageView, Rect targetRect) {
		if (!isPositioned()) {
			return;
		}
		super.drawBottomStem(canvas, pageView, targetRect);
	}

	/**
	 * rects must be non-null and non-empty, because the found rect is used without a check.
	 */
	public void updateFromRects(ArrayList rects) {
		CommonRect bottomRect = findBottomRect(rects);
		anchorX = (int) bottomRect.right;
		top = (int) bottomRect.top;
		bottom = (int) bottomRect.bottom;
	}

}
