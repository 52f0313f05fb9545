/*
 * Selects text on one fixed-layout page through a FixedTextLocator and keeps the selection as a
 * TextRects in contentRegion. A press goes to moveTo, which asks the locator for the text at the
 * point and, on a hit, stores it and calls applySelection. Dragging a handle reselects from the
 * moved handle to the opposite end, whose probe point comes from the first or last stored
 * rectangle. setPage or the page constructor must run before any locating call, because
 * pageSelector is null until then and isReady reports false.
 */
package com.galvovex.apabikit.view.fixedflow;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.reading.FixedTextLocator;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

public class FixedTextSelector extends SelectionTool {

	private FixedTextLocator pageSelector = null;
	
	public FixedTextSelector() {
	}
	
	public FixedTextSelector(CEBXPageWrapper page) {
		pageSelector = new FixedTextLocator(page);
	}
	
	public void setPage(CEBXPageWrapper page) {
		pageSelector = new FixedTextLocator(page);
	}
	
	/**
	 * Resolves the point just inside the first selected rectangle into start; false when the
	 * locator cannot map it for elemIndex.
	 */
	public boolean extendSelectionStart(int elemIndex, RefPos start, CxGRefElemPos pos) {
		FloatPoint pt = getStartPoint();
		if (!pageSelector.fillRefPos(pt.x, pt.y, start, elemIndex, pos)) {
			return false;
		}
		
		return true;
	}

	public boolean extendSelectionEnd(int elemIndex, RefPos end, CxGRefElemPos pos) {
		FloatPoint pt = getEndPoint();
		if (!pageSelector.fillRefPos(pt.x, pt.y, end, elemIndex, pos)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Scans every rectangle for the smallest top, so the highest one wins even if the list is not
	 * ordered by line; on a tie the earlier rectangle is kept.
	 */
	public boolean copyTopRect(CommonRect r) {
		if (!hasContent()) {
			return false;
		}
		
		CommonRect head = contentRegion.rects.get(0);
		for (Iterator it = contentRegion.rects.iterator(); it.hasNext();) {
			CommonRect s = (CommonRect) it.next();
			if (s.top < head.top) {
				head = s;
			}
		}
		
		head.copyTo(r);
		return true;
	}
	
	@Override
	public TextRects getContent() {
		return contentRegion;
	}
	
	@Override
	public DragTarget updateHandles() {
		return state;
	}
	
	@Override
	protected void moveFront(FloatPoint head) {
		contentRegion = pageSelector.selectRangeInPage(head, getEndPoint());
	}
	
	@Override
	protected void moveTail(FloatPoint tail) {
		contentRegion = pageSelector.selectRangeInPage(getStartPoint(), 
				tail);
	}

	private void clearSelection() {
		contentRegion = null;
		state = DragTarget.eNothing;
	}
	
	/**
	 * Needs at least one rectangle. The probe sits one unit inside the left edge at mid-height, so
	 * it lands on the first character rather than its border: left 10, top 20, bottom 40 gives
	 * (11, 30).
	 */
	private FloatPoint getStartPoint() {
		CommonRect r = contentRegion.rects.get(0);
		return new FloatPoint(r.left + 1, (r.top + r.bottom) / 2);
	}
	
	/**
	 * Mirror of getStartPoint on the last rectangle, one unit in from the right edge: right 200,
	 * top 20, bottom 40 gives (199, 30).
	 */
	private FloatPoint getEndPoint() {
		CommonRect r = contentRegion.rects.get(contentRegion.rects.size() - 1);
		return new FloatPoint(r.right - 1, (r.top + r.bottom) / 2);
	}
	
	@Override
	public boolean isReady() {
		return pageSelector != null;
	}

	/**
	 * Selects the whole page: the rectangle list is reused or created, getPageText fills it and
	 * returns the text, and the result is true only if at least one rectangle came back.
	 */
	@Override
	public boolean getSelectionInfo() {
		if (contentRegion.rects == null) {
			contentRegion.rects = new ArrayList();
		} else {
			contentRegion.rects.clear();
		}
		
		contentRegion.text = pageSelector.getPageText(contentRegion.rects);
		
		return contentRegion.hasRects();
	}

	@Override
	public boolean moveTo(FloatPoint pressPt, boolean showHandles) {
		final boolean includeText = true;
		TextRects result = pageSelector.selectAt(pressPt, includeText);
		if (result == null || !result.hasRects()) {
			// When handles are shown, a press that misses keeps the existing selection; otherwise
			// the selection is dropped.
			if (!showHandles) {
				clearSelection();
			}
			
			return false;
		}
		
		contentRegion = result;
		return applySelection();
	}
}
