/*
 * Finds the word under a point on a fixed-layout page. getWordAt gathers the page's text graphics
 * in page order and finds the consecutive run whose bounds cover y. From that run it collects the
 * characters whose boxes cover y, then hands them to TextSelector.rangeAtPoint to pick the range
 * at x. Optional top and bottom padding widens every box vertically before each y test, so a point
 * just above or below a line still counts as on it.
 */
package com.galvovex.apabikit.view.fixedflow;

import com.galvovex.apabikit.device.IndexRange;
import com.galvovex.apabikit.selection.CursorPair;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper.XEK_UNIT_TYPE;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class WordGetterForFixed {
	private int paddingTop = 0;
	private int paddingBottom = 0;
	
	/**
	 * Stops at the first code that cannot be read or is invalid, keeping what was found before it,
	 * and returns how many were added. Padding is applied to info.box itself, so the stored boxes
	 * carry it.
	 */
	private int collectLineChars(CEBXGraphicRefWrapper graphic, float lineY, ArrayList textInfo) {
		int origWords = textInfo.size();
		
		for (int i = 0, n = graphic.GetTextCodeCount(); i < n; i++) {
			CxTextCodeInfo info = new CxTextCodeInfo();
			if (!graphic.GetTextCode(i, info) || !info.isValid()) {
				break;
			}
			
			CommonRect r = info.box;
			if (hasPadding()) {
				r.top -= paddingTop;
				r.bottom += paddingBottom;
			}
			
			if (r.containY(lineY)) {
				textInfo.add(info);
			}
		}
		
		return textInfo.size() - origWords;
	}
	
	/**
	 * Returns a half-open range: start is the first graphic whose bounds cover lineY, and end is
	 * the first later one that does not, or the list size. For example, covers at 2, 3 and 4 but
	 * not at 5 give [2, 5); with no cover the range is reset to invalid.
	 */
	private IndexRange findLineRange(ArrayList textGraphics, float lineY) {
		IndexRange r = new IndexRange();
		
		boolean notFound = true;
		for (int i = 0, n = textGraphics.size(); i < n; i++) {
			CEBXGraphicRefWrapper g = (CEBXGraphicRefWrapper) textGraphics.get(i);
			CommonRect bounds = new CommonRect();
			g.GetBoundary(bounds);
			if (hasPadding()) {
				bounds.top -= paddingTop;
				bounds.bottom += paddingBottom;
			}
			
			if (bounds.containY(lineY)) {
				r.start = i;
				notFound = false;
				break;
			}
		}
		
		if (notFound) {
			r.reset();
			return r;
		}
		
		r.end = textGraphics.size();
		// Only graphics that follow each other in page order join the line; a covering graphic
		// after a gap is left out.
		for (int i = r.start, n = textGraphics.size(); i < n; i++) {
			CEBXGraphicRefWrapper g = (CEBXGraphicRefWrapper) textGraphics.get(i);
			CommonRect bounds = new CommonRect();
			g.GetBoundary(bounds);
			if (hasPadding()) {
				bounds.top -= paddingTop;
				bounds.bottom += paddingBottom;
			}
			
			if (!bounds.containY(lineY)) {
				r.end = i;
				break;
			}
		}
		
		return r;
	}
	
	/**
	 * Walks the page cursor from Restart to End, skipping null entries and any unit that is not
	 * text, so the list keeps page order.
	 */
	private void collectTextGraphics(CEBXPageWrapper page, ArrayList textGraphics) {
		page.Restart();
		while (page.MoveNext()) {
			CEBXGraphicRefWrapper g = page.Current();
			if (g == null) {
				AppLog.warn("WordGetterForFixed", "null pointer : graphic ref");
				continue; //logic error
			}
			
			if (g.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
				continue;
			}
			
			textGraphics.add(g);
		}
		page.End();
	}

	private void collectLineGraphics(ArrayList textGraphics, IndexRange lineRange, float lineY, ArrayList textInfo) {
		for (int i = lineRange.start; i < lineRange.end; i++) {
			CEBXGraphicRefWrapper g = (CEBXGraphicRefWrapper) textGraphics.get(i);
			collectLineChars(g, lineY, textInfo);
		}
	}

	/**
	 * Returns an empty CursorPair when the page has no text, no graphic covers y, or no character on
	 * that line covers y.
	 */
	public CursorPair getWordAt(CEBXPageWrapper page, float x, float y) {
		CursorPair words = new CursorPair();
		
		ArrayList textGraphics = new ArrayList();
		collectTextGraphics(page, textGraphics);
		if (textGraphics.isEmpty()) {
			return words;
		}
		
		IndexRange r = findLineRange(textGraphics, y);
		if (r.isInvalid()) {
			return words;
		}
		
		ArrayList textInfo = new ArrayList();
		collectLineGraphics(textGraphics, r, y, textInfo);
		
		if (textInfo.isEmpty()) {
			return words;
		}
		
		words = new TextSelector().rangeAtPoint(textInfo, x, y);
		return words;
	}
	
	/**
	 * Zero for both values turns padding off, as hasPadding shows.
	 */
	public void setPadding(int paddingTop, int paddingBottom) {
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
	}
	
	public boolean hasPadding() {
		return paddingTop != 0 || paddingBottom != 0;
	}
}
