/*
 * Selection text paired with its rectangles. Point tests and bounds treat a null or empty list as
 * no content. copyTo assigns the same list reference to the target, so both objects share it.
 */
package com.galvovex.apabikit.selection;

import android.graphics.Rect;

import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TextRects {
	public ArrayList<CommonRect> rects = null;
	public String text = null;
	
	private void copyToRect(CommonRect commonRect, Rect rect) {
		rect.left = (int) commonRect.left;
		rect.right = (int) commonRect.right;
		rect.top = (int) commonRect.top;
		rect.bottom = (int) commonRect.bottom;
	}

	public ArrayList setRects(ArrayList aRects) {
		rects = aRects;
		return rects;
	}
	
	public void copyTo(TextRects target) {
		target.rects = this.rects;
		target.text = this.text;
	}
	
	/**
	 * Needs text as well as a non-empty list.
	 */
	public boolean hasRects() {
		return rects != null && text != null && !rects.isEmpty();
	}
	
	/**
	 * The point and each rect are truncated to ints, so x 10.9 tests as 10. Rect.contains leaves
	 * out the right and bottom edges.
	 */
	public boolean containsPoint(float x, float y) {
		if (rects == null || rects.isEmpty()) {
			return false;
		}
		
		final int xi = (int) x;
		final int yi = (int) y;
		Rect rect = new Rect();
		for (Object obj : this.rects) {
			CommonRect commonRect = (CommonRect) obj;
			copyToRect(commonRect, rect);
			if (rect.contains(xi, yi)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the union of all rects into bounds and returns true. With no rects, bounds is left
	 * unchanged and false is returned. E.g. (0,0,10,5) and (5,8,20,12) give (0,0,20,12).
	 */
	public boolean unionBounds(CommonRect bounds) {
		if (rects == null || rects.isEmpty()) {
			return false;
		}
		
		// The first rect seeds bounds, so the union never reaches beyond the rects themselves.
		CommonRect firstRect = rects.get(0);
		bounds.left = firstRect.left;
		bounds.top = firstRect.top;
		bounds.right = firstRect.right;
		bounds.bottom = firstRect.bottom;
		
		for (Object obj : rects) {
			CommonRect commonRect = (CommonRect) obj;
			if (commonRect.left < bounds.left) {
				bounds.left = commonRect.left;
			}
			if (commonRect.right > bounds.right) {
				bounds.right = commonRect.right;
			}
			if (commonRect.top < bounds.top) {
				bounds.top = commonRect.top;
			}
			if (commonRect.bottom > bounds.bottom) {
				bounds.bottom = commonRect.bottom;
			}
		}
		return true;
	}
	
	public void clear() {
		rects = null;
		text = null;
	}
}
