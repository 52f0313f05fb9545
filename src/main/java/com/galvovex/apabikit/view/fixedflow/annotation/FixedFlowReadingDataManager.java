/*
 * Manages highlights, underlines, delete lines and notes for a fixed-layout page shown in a
 * PageInteraction view. It draws them, finds the one under a tap, turns the current selection into
 * new annotation objects and maps annotation ranges to page rectangles. setView or refreshData
 * copy the view's page into the pageNum field; the drawing and tap-lookup methods read that field,
 * while getRects reads the view's page number directly. Rectangles come from a FixedTextLocator
 * built on the page wrapper, and the three renderers call back into this object as their rect
 * provider. Work that touches the document runs under PageView.LOCK.
 */
package com.galvovex.apabikit.view.fixedflow.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.markrender.DeleteLineRenderer;
import com.galvovex.apabikit.markrender.HighlightRenderer;
import com.galvovex.apabikit.markrender.SelectionOverlay;
import com.galvovex.apabikit.markrender.UnderLineRenderer;
import com.galvovex.apabikit.reading.AbstractNoteHandler;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.reading.FixedTextLocator;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.PageRenderer;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.PageInteraction;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FixedFlowReadingDataManager extends AbstractReadingDataManager {
	/**
	 * Selection tool for the current page. It stays null until setView succeeds once, and after
	 * that it is reused and only pointed at the new page. setRefPosFromFixed dereferences it, so
	 * the create methods need setView to have run first.
	 */
	private FixedFlowSelection flowPage = null;
    private NoteManager noteManager = null;
	/**
	 * -1 until the first sync with the view; drawData draws nothing while this is not positive.
	 */
	private int pageNum = -1; //page listened to
	/**
	 * Source of the document wrapper, page number and zoom. getDocWrapper dereferences it, so most
	 * methods need it to be non-null.
	 */
	private PageInteraction pageView = null;
	
	/**
	 * The renderers are reused across draws; clearPainters drops their lists when the page
	 * changes.
	 */
	private HighlightRenderer highlightPainter = new HighlightRenderer();
	private UnderLineRenderer underLinePainter = new UnderLineRenderer();
	private DeleteLineRenderer deleteLinePainter = new DeleteLineRenderer();
	
	public FixedFlowReadingDataManager(Context context, PageInteraction readerView){
    	super(context);		
		if (readerView != null){
			this.pageView = readerView;
		}
	}
	
	public FixedFlowSelection getFlowPage() {
		return flowPage;
	}	
	
	/**
	 * Releases the lists held by the three renderers so nothing from the previous page is kept;
	 * called whenever pageNum changes.
	 */
	protected void clearPainters(){
		highlightPainter.setHighlights((ArrayList)null);
		underLinePainter.setLines((ArrayList)null);
		deleteLinePainter.setLines((ArrayList)null);
	}
	
	@Override
	public Object findReadingDataAt(int x, int y, BasePageView pageView) {
		synchronized (PageView.LOCK) {
			BaseData result = findDeleteLineAt(x, y, pageView);
			if (result == null) {
				result = findUnderLineAt(x, y, pageView);
				if (result == null) {
					result = findHighlightAt(x, y, pageView);
				}
			}
			return result;
		}
	}
	
	/**
	 * Builds a new delete line whose ends come from the current selection. Returns null when the
	 * selection cannot be turned into positions; otherwise calls notifyControl before returning.
	 */
	public DeleteLine createDeleteLine(CEBXStructureDocWrapper doc) {
		DeleteLine result = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		if (!setRefPosFromFixed(doc, result.getStartRefPos(), result.getEndRefPos())){
			result = null;
		} else {
			notifyControl();
		}
		return result;
	}

	/**
	 * Same as createDeleteLine but for an underline.
	 */
	public UnderLine createUnderline3(CEBXStructureDocWrapper doc) {
		UnderLine result = ReadingDataObjectCreator.getInstance().createUnderline(true);
		if (!setRefPosFromFixed(doc, result.getStartRefPos(), result.getEndRefPos())){
			result = null;
		} else {
			notifyControl();
		}
		return result;
	}
	
	@Override
	public Highlight findHighlight(CEBXDocWrapper doc) {
		if ((doc == null) && (getDocWrapper() == null))
			return null;
		return createHighlight3(doc != null ? doc.GetStructureDoc() : getDocWrapper().GetStructureDoc());
	}
	
	public Highlight createHighlight3(CEBXStructureDocWrapper doc){
		Highlight result = ReadingDataObjectCreator.getInstance().createHighlight(true);
		
		if (!setRefPosFromFixed(doc, result.getStartRefPos(), result.getEndRefPos())){
			result = null;
		} else {
			notifyControl();
		}
		return result;
	}
	
	
	/**
	 * Builds a text locator for the given page while holding the lock.
	 */
	private FixedTextLocator getLocatorForPage(int pageNum) {
		synchronized (PageView.LOCK) {
			return new FixedTextLocator(getDocWrapper().GetPage(pageNum));
		}
	}
	
	@Override
	public DeleteLine findDeleteLine(CEBXDocWrapper doc) {
		if ((doc == null) && (getDocWrapper() == null))
			return null;
		return createDeleteLine(doc != null ? doc.GetStructureDoc() : getDocWrapper().GetStructureDoc());
	}

	@Override
	public UnderLine findUnderLine(CEBXDocWrapper doc) {
		if ((doc == null) && (getDocWrapper() == null))
			return null;		
		return createUnderline3(doc != null ? doc.GetStructureDoc() : getDocWrapper().GetStructureDoc());
	}
	
	@Override
	public String getDataText(Object data) {
		if (pageView == null) return null;
		
		RefPos start = null;
		RefPos end = null;
		if (data instanceof DeleteLine){
			DeleteLine item = (DeleteLine)data;
			start = item.getStartRefPos();				
			end = item.getEndRefPos();
		} else if (data instanceof UnderLine){
			UnderLine item = (UnderLine)data;
			start = item.getStartRefPos();
			end = item.getEndRefPos();
		} else if (data instanceof Highlight){
			Highlight item = (Highlight)data;
			start = item.getStartRefPos();
			end = item.getEndRefPos();
		}
		String result = null;
		if ((start != null) && (end != null)){
			FixedTextLocator renderer = getLocatorForPage(pageView.getPageNumber());
			result = renderer.getTextForRange(start, end, null, true);
		}
		return result;
	}
	
	@Override
	public String getDataTextAt(Object data, int pageOffset, CEBXPageWrapper pageWrapper) {
		return null;
	}

	@Override
	public Rect getRectForData(Object reading, BasePageView pageView) {
		if (this.pageView == null) return null;
		
		RefPos start = null;
		RefPos end = null;
		if (reading instanceof DeleteLine){
			DeleteLine item = (DeleteLine)reading;
			start = item.getStartRefPos();				
			end = item.getEndRefPos();
		} else if (reading instanceof UnderLine){
			UnderLine item = (UnderLine)reading;
			start = item.getStartRefPos();
			end = item.getEndRefPos();
		} else if (reading instanceof Highlight){
			Highlight item = (Highlight)reading;
			start = item.getStartRefPos();
			end = item.getEndRefPos();
		} else {
			return null;
		}
		
		ArrayList<CommonRect> rects = getRects(start, end, true);
		Rect result = null;
    	CommonRect area = intersectRects(rects);
    	if (area != null){
    		result = pageView.toScreenRect(area);
    	}
    	return result;	
	}
	
	@Override
	public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine data, boolean alignedWithCanvas) {
    	return getRects(data.getStartRefPos(), data.getEndRefPos(), alignedWithCanvas);
    }
	
	@Override
	public ArrayList getRects(Highlight data, boolean alignedWithCanvas) {
    	return getRects(data.getStartRefPos(), data.getEndRefPos(), alignedWithCanvas);
    }
	
	/**
	 * Picks the part of the range that lies on the view's current page. For a range from page 3 to
	 * page 5, viewing page 3 gives the start to the last text, page 5 gives the first text to the
	 * end, and page 4 gives every text rect on the page. Any other page gives null, as does start
	 * after end. A range on a single page other than the viewed one falls through to null.
	 * alignedWithCanvas is passed on as textOnly.
	 */
	public ArrayList getRects(RefPos start, RefPos end, boolean alignedWithCanvas) {
		synchronized(PageView.LOCK){
			if (start.pageNum > end.pageNum) return null;
			int pageNum = pageView.getPageNumber();
			if ((pageNum == start.pageNum) && (start.pageNum == end.pageNum)){
				return getRectsBetween(start, end, alignedWithCanvas);
			}
			CEBXPageWrapper wrapper = getDocWrapper().GetPage(pageNum);
			if (start.pageNum == pageNum){
				return getRectsFromEnd(start, pageNum, wrapper);
			}
			if (end.pageNum == pageNum){
				return getRectsFromStart(end, pageNum, wrapper);
			}
			if ((start.pageNum < pageNum) && (pageNum < end.pageNum)){
				return getFullPageRects(wrapper);
			}
		}
		return null;
	}
	
	/**
	 * This reads from the page in the pageNum field, not the view's page number, so setView or
	 * refreshData must have synced pageNum first. Returns null when the range yields no text.
	 */
	public ArrayList getRectsBetween(RefPos start, RefPos end, boolean textOnly){
		synchronized(PageView.LOCK){
			FixedTextLocator renderer = new FixedTextLocator(getDocWrapper().GetPage(pageNum));
			ArrayList<CommonRect> result = new ArrayList<CommonRect>();
			String text = renderer.getTextForRange(start, end, result, textOnly);
			if (text == null){
				result = null;
			}
			return result;
		}
	}
	
	/**
	 * Rects from the start position to the last text on the page. Null when the start position
	 * cannot be located or no last-text point is found.
	 */
	private ArrayList getRectsFromEnd(RefPos start, int pageNum, CEBXPageWrapper wrapper){
		FixedTextLocator renderer = new FixedTextLocator(wrapper);
		ArrayList result = null;
		FloatPoint begin = new FloatPoint();
		if (renderer.hitTestRef(start, begin)){
			FloatPoint end = new FloatPoint();
			if (FixedTextLocator.isPointOnLastText(getDocWrapper(), pageNum, end)){
				result = renderer.getSelectionRects(begin, end);
			}
		}		
		return result;
	}
	
	/**
	 * Rects from the first text on the page to the end position, with the same null cases as
	 * getRectsFromEnd.
	 */
	private ArrayList getRectsFromStart(RefPos end, int pageNum, CEBXPageWrapper wrapper){
		FixedTextLocator renderer = new FixedTextLocator(wrapper);
		ArrayList result = null;
		FloatPoint finish = new FloatPoint();
		if (renderer.hitTestRef(end, finish)){
			FloatPoint begin = new FloatPoint();
			if (FixedTextLocator.isPointOnFirstText(getDocWrapper(), pageNum, begin)){
				result = renderer.getSelectionRects(begin, finish);
			}
		}		
		return result;
	}
	
	/**
	 * Every text rect on the page; null when the page yields no text.
	 */
	private ArrayList getFullPageRects(CEBXPageWrapper wrapper){
		FixedTextLocator renderer = new FixedTextLocator(wrapper);
		ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
		String text = renderer.getPageText(rects);
		if (text == null){
			return null;
		} else {
			return rects;
		}
	}

	@Override
	public float getScale() {
		// 0 when no view is attached.
		return pageView == null ? 0.0f : pageView.getZoomLevel();
	}
	
	@Override
	public boolean addNoteToDoc(CEBXDocWrapper doc, Note note){
		return getNoteManager().setNotePosition(getFlowPage(), note, null);
	}

	@Override
	public SelectionTool getControl(){
		return getFlowPage();
	}


	@Override
	protected void drawData(Canvas canvas, BasePageView pageView) {
		CEBXDocWrapper wrp = getDocWrapper();
		if ((wrp != null) && (pageNum > 0)){
			if (pageNum != this.pageView.getPageNumber()){
				AppLog.error("ReadingDataUIMgr4Fixedflow", "Bug Trace error page" + String.valueOf(pageNum) + "," + String.valueOf(this.pageView.getPageNumber())); 
			}
			
			ArrayList<Highlight> highlights = ReadingDataAccessor.getInstance().getHighlightsOnPage(pageNum, true);
			highlightPainter.setHighlights(highlights);
			highlightPainter.setRectProvider(this);
			highlightPainter.draw(canvas, pageView);

			ArrayList<UnderLine> underlines = 
					ReadingDataAccessor.getInstance().getUnderLinesOnPage(pageNum, true);
			underLinePainter.setLines(underlines);
			underLinePainter.setRectProvider(this);
			underLinePainter.draw(canvas, pageView);
			
			ArrayList<DeleteLine> deletelines = 
					ReadingDataAccessor.getInstance().getDeleteLinesOnPage(pageNum, true);
			deleteLinePainter.setLines(deletelines);
			deleteLinePainter.setRectProvider(this);
			deleteLinePainter.draw(canvas, pageView);
			
			getNoteManager().drawAnnotations(canvas, pageView);
		}

	}

	@Override
	protected boolean needsRefresh() {
		return pageView.getPageNumber() != pageNum;
	}

	/**
	 * Attaches the view. When the view reports a page of 1 or more, a page change first resets the
	 * selection control and the renderers, then the page is stored. The overlay and selection are
	 * created on first use, the selection is pointed at the new page wrapper, and the overlay is
	 * bound to the renderer. Returns true only in that case. A page below 1 still stores the view
	 * but changes nothing else.
	 */
	public boolean setView(PageInteraction readerView, PageRenderer renderer) {
		synchronized (PageView.LOCK) {
			boolean result = false;
	    	if (readerView != null){
	    		pageView = readerView;
	    		int pageOffsetNew = readerView.getPageNumber();
	    		if (pageOffsetNew >= 1){
		    		if (pageNum != pageOffsetNew){
		    			notifyControl();
		    			clearPainters();
		    		} 
		    		pageNum = pageOffsetNew;
		    		CEBXPageWrapper wrapper = readerView.getDocument2().GetPage(pageNum);
		    		
		    		if (renderView == null){
		    			renderView = new SelectionOverlay();
		    		} 
		    		if (flowPage == null) {
		    			flowPage = new FixedFlowSelection(wrapper);
		    		} 
		    		flowPage.setPage(wrapper);
		    		renderView.bind(flowPage, renderer);
					result = true;
	    		}
	    	}
	    	return result;
		}
	}

	@Override
	public boolean isAvailable() {
		return pageView != null;
	}
	
	/**
	 * Looks up highlights on pageNum, converts the tap to page coordinates and returns the first
	 * highlight whose rects contain it. Returns null when there is no list or no hit. Returns null
	 * with a log entry when the conversion gives no point.
	 */
	public Highlight findHighlightAt(int x, int y, BasePageView pageView){
		ArrayList<Highlight> highlights = ReadingDataAccessor.getInstance().
    			getHighlightsOnPage(pageNum, true);
    	if (highlights == null) return null;
    	FloatPoint done = pageView.toPagePoint(new Point(x, y));
    	if (done != null){
    		FixedTextLocator fixedPage = new FixedTextLocator(
        			getDocWrapper().GetPage(pageNum));
        	Highlight found = null;
        	
        	for (Highlight item : highlights){
        		if (containsPoint(fixedPage, item.getStartRefPos(), item.getEndRefPos(), done)){
        			found = item;
        			break;
        		}
        	}
        	return found;
    	}
    	AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
    	return null;
	}
	
	/**
	 * Same lookup as findHighlightAt, over underlines.
	 */
	public UnderLine findUnderLineAt(int x, int y, BasePageView pageView){
		ArrayList<UnderLine> lines = ReadingDataAccessor.getInstance().
    			getUnderLinesOnPage(pageNum, true);
    	if (lines == null) return null;
    	FloatPoint done = pageView.toPagePoint(new Point(x, y));
    	if (done != null){
    		FixedTextLocator fixedPage = new FixedTextLocator(
        			getDocWrapper().GetPage(pageNum));
        	UnderLine found = null;
        	
        	for (UnderLine item : lines){
        		if (containsPoint(fixedPage, item.getStartRefPos(), item.getEndRefPos(), done)){
        			found = item;
        			break;
        		}
        	}
        	return found;
    	}
    	AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
    	return null;
	}
	
	/**
	 * Same lookup as findHighlightAt, over delete lines.
	 */
	public DeleteLine findDeleteLineAt(int x, int y, BasePageView pageView){
		ArrayList<DeleteLine> lines = ReadingDataAccessor.getInstance().getDeleteLinesOnPage(
				pageNum, true);
    	if (lines == null) return null;
    	FloatPoint done = pageView.toPagePoint(new Point(x, y));
    	if (done != null){
    		FixedTextLocator fixedPage = new FixedTextLocator(
        			getDocWrapper().GetPage(pageNum));
        	DeleteLine found = null;       	
        	for (DeleteLine item : lines){
        		if (containsPoint(fixedPage, item.getStartRefPos(), item.getEndRefPos(), done)){
        			found = item;
        			break;
        		}
        	}
        	return found;
    	}
    	AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
    	return null;
	}
	
	/**
	 * The test uses the rects from getRects, so only the part of the range on the view's current
	 * page can match. A null or empty rect list gives false.
	 */
	private boolean containsPoint(FixedTextLocator pdfPage, RefPos startRef,
			RefPos endRef, FloatPoint done) {
		ArrayList<CommonRect> rects = getRects(startRef, endRef, true);
    	if ((rects != null) && !rects.isEmpty()){
    		for (final CommonRect rect : rects){
    			if (rect.contains(done.x, done.y))
					return true;
    		}
    	}
    	return false;
	}

	private CEBXDocWrapper getDocWrapper(){
		return pageView.getDocument2();
	}

	@Override
	public void refreshData() {
		int pageOffset = pageView.getPageNumber();
		if (pageOffset != pageNum){
			pageNum = pageOffset;
			clearPainters();
			notifyControl();
	    } 
	}

	/**
	 * @return the noteManager
	 */
	public NoteManager getNoteManager() {
		NoteManager returned;
		if (noteManager != null)
			returned = noteManager;
		else {
			noteManager = new NoteManager(pageView);
			noteManager.loadIcons(context.getResources(), R.drawable.reader_reading_mode_note_icon);
			returned = noteManager;
		}
		return returned;
	}
	
	@Override
	public AbstractNoteHandler getNoteHandler() {
		return getNoteManager();
	}
	
	// 两端的结构化位置都会尝试设置，结果不影响返回值
    private boolean setRefPosFromFixed(CEBXStructureDocWrapper doc, RefPos start, RefPos end){
		boolean result = false;
		if (flowPage.hasContent()){
			RefPos tempStart = new RefPos();
			CxGRefElemPos refElemPos1 = new CxGRefElemPos();
			if (flowPage.fillStartRefPos(pageNum, tempStart, refElemPos1)){
				RefPos tempEnd = new RefPos();
				CxGRefElemPos refElemPos2 = new CxGRefElemPos();
				if (flowPage.fillEndRefPos(pageNum, tempEnd, refElemPos2)){
					if (doc != null){
						setRefPosOrReflow(doc, start, tempStart, refElemPos1);
						setRefPosOrReflowEnd(doc, end, tempEnd, refElemPos2);
						result = true;
					} else {
						start.setRefPosFixedPart(tempStart.objectId, pageNum, tempStart.objectElemIndex); 
						end.setRefPosFixedPart(tempEnd.objectId,  pageNum, tempEnd.objectElemIndex);
						result = true;
					}
				}
			}
		}
		return result;
	}
    
	/**
	 * Tries the structured position first; if that fails, falls back to a reflow position only
	 * when the view reports the point inside the content.
	 */
	private boolean setRefPosOrReflow(CEBXStructureDocWrapper doc, RefPos start, 
			RefPos tempStart, CxGRefElemPos refElemPos){
		boolean result = false;
		if (!start.setRefPos(tempStart.objectId, pageNum, tempStart.objectElemIndex, refElemPos, doc)){
			FloatPoint point = new FloatPoint();
			if (pageView.isInsideContent(point)){
				result = start.fillReflowPos(point.x, point.y, doc);
			}
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Same as setRefPosOrReflow for the end, except the fallback is taken when the view reports
	 * the point inside the margin.
	 */
	private boolean setRefPosOrReflowEnd(CEBXStructureDocWrapper doc, RefPos end, 
			RefPos tempEnd, CxGRefElemPos refElemPos){
		boolean result = false;
		if (!end.setRefPos(tempEnd.objectId, pageNum, tempEnd.objectElemIndex, refElemPos, doc)){
			FloatPoint point = new FloatPoint();
			if (pageView.isInsideMargin(point)){
				result = end.fillReflowPos(point.x, point.y, doc);
			}
		} else {
			result = true;
		}
		return result;
	}
}
