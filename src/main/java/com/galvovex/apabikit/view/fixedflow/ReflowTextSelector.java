/*
 * Selects text in a reflowed document through a FlowRangeQuery over the host's structure document.
 * moveTo selects at a pressed point for the current page offset, and getSelectionInfo selects the
 * rows at that offset. A handle drag reselects between the moved handle and the other handle's
 * probe point, writing into contentRegion. setReader must be called before moveTo or
 * getSelectionInfo, and isReady reports whether it was.
 */
package com.galvovex.apabikit.view.fixedflow;

import com.galvovex.apabikit.selection3.DragTarget;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.reading.FlowRangeQuery;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.selection.TextRects;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.cebx.ReflowDocHost;
import com.galvovex.cebxkit.CxFlowPosition;

public class ReflowTextSelector extends SelectionTool {

	private FlowRangeQuery selector = new FlowRangeQuery();
	private ReflowDocHost reader = null;
	private CxFlowPosition startPosition = null;
	private CxFlowPosition endPosition = null;
	
	/**
	 * The end probe sits one unit left of the tail handle's anchor at its vertical centre, so it
	 * falls inside the last selected character.
	 */
	private FloatPoint getEndPoint() {
		return new FloatPoint(tailHandle.getAnchorX() - 1, tailHandle.getCenterY());
	}
	
	private FloatPoint getStartPoint() {
		return new FloatPoint(frontHandle.getAnchorX() + 1, frontHandle.getCenterY());
	}
	
	/**
	 * Replaces both positions with new objects before filling them from the two handle points; on
	 * failure they stay unfilled, and the caller still copies them out.
	 */
	private boolean computeSelection() {
		startPosition = new CxFlowPosition();
		endPosition = new CxFlowPosition();
		
		if (!selector.selectPoints(getStartPoint(), 
				getEndPoint(), startPosition, endPosition)) {
			AppLog.warn("TextSelectorForReflow", "getSelectionPos failed");
			return false;
		}
		
		return true;
	}
	
	public void setReader(ReflowDocHost newReader) {
		reader = newReader;
	}
	
	@Override
	public DragTarget updateHandles() {
		return state;
	}
	
	/**
	 * The moved front handle pairs with the tail handle's current probe; the result lands in
	 * contentRegion without a return check.
	 */
	@Override
	protected void moveFront(FloatPoint head) {
		selector.selectBetween(head, 
				getEndPoint(), contentRegion, false);
	}
	
	@Override
	protected void moveTail(FloatPoint tail) {
		selector.selectBetween(getStartPoint(), 
				tail, contentRegion, false);
	}
	
	/**
	 * Recomputes the whole selection on every call and copies the start even when computing
	 * failed, so callers must check the returned flag.
	 */
	public boolean getStartFlowPosition(CxFlowPosition newPos) {
		boolean computed = computeSelection();
		startPosition.copyTo(newPos);
		return computed;
	}

	public boolean getEndFlowPosition(CxFlowPosition newPos) {
		boolean computed = computeSelection();
		endPosition.copyTo(newPos);
		return computed;
	}

	@Override
	public boolean isReady() {
		return reader != null;
	}

	/**
	 * The document is attached only the first time; moveTo, by contrast, reattaches it on every
	 * press.
	 */
	@Override
	public boolean getSelectionInfo() {
		if (!isReady()) {
			return false;
		}
		
		if (!selector.hasDoc()) {
			selector.setDoc(reader.getStructureDoc());
		}
		
		return selector.selectRowRange(reader.getPageOffset(), contentRegion, true);
	}

	/**
	 * Selects the element run at the point for the current page offset; a miss clears the
	 * selection only when handles are hidden.
	 */
	@Override
	public boolean moveTo(FloatPoint pressPt, boolean showHandles) {
		TextRects r = new TextRects();
		selector.setDoc(reader.getStructureDoc());
		
		if (!selector.selectAt(pressPt, reader.getPageOffset(), r)) {
			if (!showHandles) {
				reset();
			}
			return false;
		}
		
		contentRegion = r;
		return applySelection();
	}
}
