/*
 * Selection tool for a fixed-layout page. Its content region is a list of page rectangles plus
 * text. Annotation ends are found by hit-testing points just inside the first and last rectangle
 * through a FixedTextLocator bound to one page wrapper. For that reason setPage must be called
 * whenever the page changes.
 */
package com.galvovex.apabikit.view.fixedflow.annotation;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.reading.FixedTextLocator;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FixedFlowSelection extends SelectionTool {
	private int color = HighlightColors.HIGHLIGHT_FILL_COLOR; 
	/**
	 * isReady reports whether this locator has been set.
	 */
	private FixedTextLocator pageRenderer = null;

	public FixedFlowSelection(){
		super();
	}
	
	public FixedFlowSelection(CEBXPageWrapper wrapper){
		super();
		pageRenderer = new FixedTextLocator(wrapper);
	}
	
	public void setPage(CEBXPageWrapper wrapper){
		pageRenderer = new FixedTextLocator(wrapper);
	}

	@Override
	public boolean getSelectionInfo() {
		if (contentRegion.rects == null){
			contentRegion.rects = new ArrayList<CommonRect>();
		} else {
			contentRegion.rects.clear();
		}
		contentRegion.text = pageRenderer.getPageText(contentRegion.rects);
		return contentRegion.hasRects();
	}
	
	@Override
	public boolean moveTo(FloatPoint pos, boolean isButton){
		// 以触点为左上角构造一个固定大小的选区
		TextRects regionImpl = new TextRects();
		ArrayList<CommonRect> rectsImpl = new ArrayList<CommonRect>();
		CommonRect rectImpl = new CommonRect();
		rectImpl.top = pos.y;
		// For a touch at (10, 20) the region becomes left 10, top 20, right 210, bottom 100, with
		// fixed text, and applySelection decides the result.
		rectImpl.bottom = pos.y + 80;
		rectImpl.left = pos.x;
		rectImpl.right = pos.x + 200;
		rectsImpl.add(rectImpl);
		regionImpl.rects = rectsImpl;
		regionImpl.text = "我是一个好人，测试epub选取中";
		contentRegion = regionImpl;
		return applySelection();
	}
	
	/**
	 * Copies the rect with the smallest top into rect; on ties the earliest one is kept. Returns
	 * false when there is no content.
	 */
	public boolean getTopRect(CommonRect rect){
		boolean result = false;
		if(hasContent()){
			CommonRect topRect = contentRegion.rects.get(0);
			for(CommonRect r : contentRegion.rects){
				if(r.top < topRect.top){
					topRect = r;
				}
			}
			topRect.copyTo(rect);
			return true;
		}
		return result;
	}
	
	@Override
	public DragTarget updateHandles(){
		return state;
	}

	/**
	 * One unit right of the first rect's left edge, vertically centred: for a rect with left 10,
	 * top 20 and bottom 40 this gives (11, 30).
	 */
	private FloatPoint getStartPoint(){
	CommonRect rect = contentRegion.rects.get(0);
	float x = rect.left + 1;
	float y = (rect.top + rect.bottom)/2.0f;
	return new FloatPoint(x, y);
	}
	
	/**
	 * One unit left of the last rect's right edge, vertically centred.
	 */
	private FloatPoint getEndPoint(){
		CommonRect rect = contentRegion.rects.get(contentRegion.rects.size() - 1);
		float x = rect.right - 1;
		float y = (rect.top + rect.bottom)/2.0f;
		return new FloatPoint(x, y);
	}
	
	public boolean fillStartRefPos(int pageNum, RefPos pos, CxGRefElemPos refElemPos){
		FloatPoint pt = getStartPoint();
		return pageRenderer.fillRefPos(pt.x, pt.y, pos, pageNum, refElemPos);
	}
	
	public boolean fillEndRefPos(int pageNum, RefPos pos, CxGRefElemPos refElemPos){
		FloatPoint pt = getEndPoint();
		return pageRenderer.fillRefPos(pt.x, pt.y, pos, pageNum, refElemPos);
	}

	@Override
	public boolean isReady() {
		return pageRenderer != null;
	}

	@Override
	public TextRects getContent() {
		return contentRegion;
	}

	@Override
	protected void moveTail(FloatPoint pos) {
		CommonRect rect = contentRegion.rects.get(0);
		rect.right = pos.x;
		rect.bottom = pos.y;
	}

	@Override
	protected void moveFront(FloatPoint pos) {
		CommonRect rect = contentRegion.rects.get(0);
		rect.left = pos.x;
		rect.top = pos.y;
	}
}
