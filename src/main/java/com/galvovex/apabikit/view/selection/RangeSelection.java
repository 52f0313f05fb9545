/*
 * Keeps a rectangular text selection in the inherited contentRegion, with front and tail drag
 * handles. handlePress uses hitTest to set state. drag then moves the first rectangle's top-left
 * corner (front) or bottom-right corner (tail), and applySelection places both handles again from
 * the rectangles. draw paints the handles and then the rectangles shifted by a fixed offset.
 * moveTo starts a selection as one rectangle at the point, and reset empties it.
 */
package com.galvovex.apabikit.view.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection.BackHandle;
import com.galvovex.apabikit.selection.FrontHandle;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class RangeSelection extends SelectionTool {
	/**
	 * Fill colour for drawHighlights; the constructor sets it from
	 * HighlightColors.HIGHLIGHT_FILL_COLOR.
	 */
	private int highlightColor;

	/**
	 * Shifts each edge by 10 and rounds by adding 0.5 before truncating: a left edge of 3.7
	 * becomes (int)14.2 = 14. Only this offset is applied; BasePageView.toScreenRect is not used.
	 */
	private Rect toScreenRect(CommonRect cr) {

		int dy = 10;// 高亮框和鼠标点的差距
		int dx = 10;
		Rect r = new Rect();
		r.top = (int) (cr.top + dy + 0.5f);
		r.bottom = (int) (cr.bottom + dy + 0.5f);
		r.right = (int) (cr.right + dx + 0.5f);
		r.left = (int) (cr.left + dx + 0.5f);
		return r;
	}

	/**
	 * The front handle is checked first, so where both handles overlap the front one wins. Content
	 * is tested only when neither handle is hit.
	 */
	@Override
	public DragTarget hitTest(FloatPoint point) {

		FloatPoint pt = copyPoint(point);
		if (frontHandle.hitTest(pt)) {
			return DragTarget.eFrontHandle;
		} else if (tailHandle.hitTest(pt)) {
			return DragTarget.eTailHandle;
		} else if (containsContent(pt)) {
			return DragTarget.eContent;
		} else {
			return DragTarget.eNothing;
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		frontHandle.setIcon(bitmap);
		tailHandle.setIcon(bitmap);
	}

	/**
	 * Handles are drawn first, so the highlight rectangles are painted on top of them.
	 */
	public void draw(Canvas recvCanvas, BasePageView pageView) {
		if (frontHandle != null) {
			frontHandle.drawHandle(recvCanvas, pageView, null);
		}
		if (tailHandle != null) {
			tailHandle.drawHandle(recvCanvas, pageView, null);
		}
		drawHighlights(recvCanvas, pageView);
	}

	/**
	 * Only the handle being dragged shows its alternate icon; any other state puts both handles
	 * back to the normal icon.
	 */
	@Override
	protected void setHandleState(DragTarget state) {
		if (state == DragTarget.eFrontHandle) {
			frontHandle.setUseAlternate(true);
			tailHandle.setUseAlternate(false);
		} else if (state == DragTarget.eTailHandle) {
			frontHandle.setUseAlternate(false);
			tailHandle.setUseAlternate(true);
		} else {
			frontHandle.setUseAlternate(false);
			tailHandle.setUseAlternate(false);
		}
	}

	@Override
	public boolean isReady() {
		return hasContent();
	}

	/**
	 * Writes only top and bottom of rect, so left and right keep the caller's values. With both
	 * handles positioned, the span runs from the front handle's top to the tail handle's bottom;
	 * otherwise it is the union of the content rectangles. Returns false when there is no content,
	 * no union or no screen rect.
	 */
	@Override
	public boolean getRect(Rect rect, BasePageView view) {
		
		if(!hasContent()){
			return false;
		}
		
		boolean success = false;
		
		CommonRect cr = new CommonRect();
		if (!(frontHandle.isPositioned() && tailHandle.isPositioned())) {
			if (!(contentRegion).unionBounds(cr)) {
				return success;
			}

		} else {
			cr.top = frontHandle.getTop();
			cr.bottom = tailHandle.getBottom();
		}
		
		Rect screenRect = view.toScreenRect(cr);
		
		if(null != screenRect){
			
			rect.top = screenRect.top;
			rect.bottom = screenRect.bottom;
			
			success= true;
		}
		return success;
	}

	/**
	 * Drops any earlier selection and makes one 200 by 80 rectangle with the point at its
	 * top-left. For example, (50, 100) gives left 50, top 100, right 250, bottom 180.
	 */
	@Override
	public boolean moveTo(FloatPoint point, boolean update) {
		
		TextRects trs = new TextRects();
		CommonRect cr = null;
		ArrayList rects = new  ArrayList();
		
		cr = new CommonRect();
		cr.bottom = point.y + 80;
		cr.top = point.y;
		cr.right = point.x + 200;
		cr.left = point.x;
		rects.add(cr);
		trs.rects = rects;
		trs.text = "我是一个好人，测试epub选取中";
		contentRegion = trs;
		return applySelection();
	}

	/**
	 * Since getSelectionInfo here returns false, this always clears the handles, sets state to
	 * eNothing and returns false.
	 */
	@Override
	public boolean setEnabled(boolean update) {

		boolean success = getSelectionInfo();
		if (success && update) {
			this.applySelection();
		} else {
			this.clearHandles();
		}
		this.state = DragTarget.eNothing;
		return success;
	}

	/**
	 * Checks only the front handle's icon; setBitmap gives both handles the same bitmap.
	 */
	@Override
	public boolean hasController() {
		return frontHandle.hasIcon();
	}
	
	/**
	 * Each content rectangle is shifted through the private toScreenRect and filled with
	 * highlightColor.
	 */
	protected void drawHighlights(Canvas recvCanvas, BasePageView view){
		if(hasContent()){
			
			ArrayList<CommonRect> rects = getContent().rects;
			if(null != rects){
				
				Paint p = new Paint();
				p.setColor(highlightColor);
				for(CommonRect cr : rects){
					
					Rect screenRect = toScreenRect(cr);
					if(null != screenRect){
						
						recvCanvas.drawRect(screenRect, p);
					}
				}
			}
		}
	}

	@Override
	public boolean containsContent(FloatPoint point) {
		
		if( point == null || !hasContent() ){
			
			return false;
		}
		
		return this.contentRegion.containsPoint(point.x, point.y);
	}

	public RangeSelection() {
		highlightColor = HighlightColors.HIGHLIGHT_FILL_COLOR;
	}

	/**
	 * A handle hit always becomes the state. Any other hit replaces state only when only is false,
	 * so with only true a press on content or empty space keeps the previous state, for example
	 * eTailHandle.
	 */
	@Override
	public DragTarget handlePress(FloatPoint point, boolean only) {
		
		DragTarget newState = hitTest(point);
		if (newState.isHandle()) {
			state = newState;
			setHandleState(state);
			return state;
		} else if (!only) {
			state = newState;
		}
		
		setHandleState(state);
		return state;
	}

	@Override
	public boolean getSelectionInfo() {
		return false;
	}

	/**
	 * Returns false without content. ReaderTouchHandler.isPageTurning is set while a selection
	 * exists, and reset with a false return when no handle is being dragged. A front drag past the
	 * tail, or a tail drag before the front, is ignored and returns false. Otherwise the corner
	 * moves and the handles are recomputed.
	 */
	@Override
	public boolean drag(FloatPoint locatoin) {
		
		if(!isReady()){
			return false;
		}
		boolean success = false;
		if (hasContent()) {
			ReaderTouchHandler.isPageTurning = true;
		}
		if (!isDragging()) {
			ReaderTouchHandler.isPageTurning = false;
			return success;
		}
		
		FloatPoint pt = copyPoint(locatoin);
		
		if (isFrontDragging()) {
			
			if (isAfterSelection(pt)) {
				return success;
			}
			moveFront(pt);
		} else {
			
			if (isBeforeSelection(pt)) {
				return success;
			}
			moveTail(pt);
		}
		success = applySelection();
		return success;
	}

	/**
	 * Returns the current state without moving either handle.
	 */
	@Override
	public DragTarget updateHandles() {
		return state;
	}
	
	/**
	 * Edits only the first rectangle, so at least one must exist; drag reaches this only after
	 * isReady has confirmed content.
	 */
	@Override
	protected void moveFront(FloatPoint point){
		
		CommonRect cr = contentRegion.rects.get(0);
		cr.top = point.y;
		cr.left = point.x;
	}
	
	@Override
	protected void moveTail(FloatPoint point){
		
		CommonRect cr = contentRegion.rects.get(0);
		cr.bottom = point.y;
		cr.right = point.x;
	}

	@Override
	public boolean hasContent() {
		
		return contentRegion != null && contentRegion.hasRects();
	}

	@Override
	protected FloatPoint copyPoint(FloatPoint point) {

		return new FloatPoint(point.x, point.y);
	}

	/**
	 * Empties contentRegion in place instead of setting it to null.
	 */
	@Override
	public void reset() {
		
		clearHandles();
		state = DragTarget.eNothing;
		
		if (contentRegion != null) {

			contentRegion.clear();
		}
	}

	@Override
	public void clearHandles() {

		frontHandle.reset();
		tailHandle.reset();
	}

	/**
	 * True above the front handle's top, or inside its vertical band at or left of its anchor x.
	 * For example, with top 100, bottom 120 and anchor 40, point (30, 110) is before and (50, 110)
	 * is not.
	 */
	@Override
	protected boolean isBeforeSelection(FloatPoint point) {
		return point.y < frontHandle.getTop()
				|| (point.y >= frontHandle.getTop()
						&& point.y <= frontHandle.getBottom() && point.x <= frontHandle
							.getAnchorX());
	}
	
	@Override
	public TextRects getContent(){
		
		return contentRegion;
	}
	
	/**
	 * Tail counterpart of isBeforeSelection: true at or below the tail's bottom, or inside its
	 * band at or right of its anchor x.
	 */
	@Override
	protected boolean isAfterSelection(FloatPoint point){
		
		return point.y >= tailHandle.getBottom()
				|| (point.y >= tailHandle.getTop()
						&& point.y <= tailHandle.getBottom() && point.x >= tailHandle
							.getAnchorX());
	}
	
	@Override
	public FrontHandle getFrontHandle(){
		
		return frontHandle;
	}
	
	@Override
	public BackHandle getTailHandle(){
		
		return tailHandle;
	}
	
	/**
	 * Both handles are placed from the same rectangle list. Without content, it returns false and
	 * the handles stay where they were.
	 */
	@Override
	protected boolean applySelection() {
		
		if(!hasContent()){
			return false;
		}
		
		frontHandle.updateFromRects(contentRegion.rects);
		tailHandle.updateFromRects(contentRegion.rects);
		return true;
	}
	
	@Override
	protected boolean isFrontDragging(){
		
		return state == DragTarget.eFrontHandle;
	}
	
	@Override
	protected boolean isTailDragging(){
		
		return state == DragTarget.eTailHandle;
	}
	
	/**
	 * True only after a handle press has set the state; after a content press it is false, so drag
	 * does nothing.
	 */
	@Override
	protected boolean isDragging(){
		
		return isFrontDragging() || isTailDragging();
	}
}
