/*
 * Manages reading marks (highlights, underlines, delete lines and notes) on fixed-layout pages. It
 * turns the current text selection into mark objects, finds the rectangles and text of stored
 * marks, draws them and hit-tests taps against them. bindView must run first: it sets currentPage,
 * structureDoc and posCalculator, which mark creation, collectRects, drawing and hit testing all
 * read. Rectangle lookup goes through getRectsBetween, which decides how much of a mark falls on
 * the page being shown; getRectForData, the painters and the hit tests all reuse it. Most page
 * access runs inside PageView.LOCK.
 */
package com.galvovex.apabikit.view.fixedflow;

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
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * UI side of the reading data (highlights, underlines, delete lines, notes)
 * for fixed-flow pages.
 */
public class FixedFlowReadingDataUIMgr extends AbstractReadingDataManager {
	/**
	 * Created once by bindView and then pointed at each new page with setPage; it supplies the
	 * selection bounds for new marks and is handed out by getPosCalculator and getControl.
	 */
	private FixedTextSelector posCalculator = null;
	/**
	 * Created lazily by getNoteLayer with the controller current at that first call, then kept.
	 */
	private FixedNoteLocator noteLayer = null;
	/**
	 * Set from the bound document in bindView; while it is null, getDataTextAt falls back to
	 * reading text from the fixed page instead of the reflow flow.
	 */
	private CEBXStructureDocWrapper structureDoc = null;
	/**
	 * Stays -1 until bindView or refreshData runs; drawData skips drawing while it is not
	 * positive, and hit tests, collectRects and fillRefPositions all read it.
	 */
	private int currentPage = -1;
	/**
	 * Source of page number, document, zoom and fallback points; while null, getRectForData,
	 * getDataTextAt, getDataText and getScale return null or 0, and isAvailable is false.
	 */
	private PageInteraction readingController = null;

	/**
	 * Painters are kept across draws; drawData gives them fresh lists each time, and clearCaches
	 * empties them when the page changes.
	 */
	private HighlightRenderer highlightPainter = new HighlightRenderer();
	private UnderLineRenderer underLinePainter = new UnderLineRenderer();
	private DeleteLineRenderer deleteLinePainter = new DeleteLineRenderer();

	/**
	 * A null view leaves the controller unset, so isAvailable stays false until bindView supplies
	 * one.
	 */
	public FixedFlowReadingDataUIMgr(Context context, PageInteraction view) {
		super(context);
		if (view != null) {
			readingController = view;
		}
	}

	@Override
	public UnderLine findUnderLine(CEBXDocWrapper doc) {
		// Uses the given document's structure doc, else the bound view's document; returns null
		// only when both are missing, and also when the selection cannot be turned into positions.
		return doc == null && getDoc() == null ? null
				: createUnderline2(doc != null ? doc.GetStructureDoc()
						: getDoc().GetStructureDoc());
	}

	/**
	 * return null if the selection is invalid
	 * @param doc 
	 * @return
	 */
	public UnderLine createUnderline2(CEBXStructureDocWrapper doc) {
		UnderLine result = ReadingDataObjectCreator.getInstance().createUnderline(
				true);
		// notifyControl is called only when both selection ends resolved; otherwise the fresh
		// object is dropped and null returned.
		if (fillRefPositions(doc, result.getStartRefPos(), result.getEndRefPos())) {
			notifyControl();
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public DeleteLine findDeleteLine(CEBXDocWrapper doc) {
		// Same document choice as findUnderLine, producing a delete line instead.
		return doc == null && getDoc() == null ? null
				: createDeleteLine(doc != null ? doc.GetStructureDoc()
						: getDoc().GetStructureDoc());
	}

	/**
	 * returns null if the selection is invalid
	 * @param doc 
	 * @return
	 */
	public DeleteLine createDeleteLine(CEBXStructureDocWrapper doc) {
		// Built exactly like createUnderline2; only the created mark type differs.
		DeleteLine result = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		if (fillRefPositions(doc, result.getStartRefPos(), result.getEndRefPos())) {
			notifyControl();
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * @param doc 
	 * @return null if the selection is invalid
	 */
	public Highlight createHighlight2(CEBXStructureDocWrapper doc) {
		// Same pattern as createUnderline2, for a highlight.
		Highlight result = ReadingDataObjectCreator.getInstance().createHighlight(true);
		if (fillRefPositions(doc, result.getStartRefPos(), result.getEndRefPos())) {
			notifyControl();
		} else {
			result = null;
		}

		return result;
	}

	@Override
	public Highlight findHighlight(CEBXDocWrapper doc) {
		// Prefers the passed document, falling back to the bound view's; null if neither exists.
		return doc == null && getDoc() == null ? null
				: createHighlight2(doc != null ? doc.GetStructureDoc()
						: getDoc().GetStructureDoc());
	}

	/**
	 * Gets the page-space rects of a highlight, underline or delete line on the current page,
	 * combines them with intersectRects and converts the result to screen coordinates; notes and
	 * other objects give null.
	 */
	@Override
	public Rect getRectForData(Object data, BasePageView view) {
		RefPos startPos = null;
		RefPos endPos = null;

		if (readingController == null) {
			return null;
		}

		if (data instanceof DeleteLine) {
			startPos = ((DeleteLine) data).getStartRefPos();
			endPos = ((DeleteLine) data).getEndRefPos();
		} else if (data instanceof UnderLine) {
			startPos = ((UnderLine) data).getStartRefPos();
			endPos = ((UnderLine) data).getEndRefPos();
		} else if (data instanceof Highlight) {
			startPos = ((Highlight) data).getStartRefPos();
			endPos = ((Highlight) data).getEndRefPos();
		} else {
			return null;
		}

		// show is passed as true, so the rects come from the same lookup the painters use.
		ArrayList rects = getRectsBetween(startPos, endPos, true);
		CommonRect rect = intersectRects(rects);

		if (rect == null) {
			return null;
		} else {
			return view.toScreenRect(rect);
		}
	}
	/**
	 * Notes return their stored content without any position lookup; for the three line-style
	 * marks the text comes from flow positions when a structure doc is bound, otherwise from page
	 * nPage's fixed text.
	 */
	@Override
	public String getDataTextAt(Object data, int nPage, CEBXPageWrapper page) {
		RefPos startPos = null;
		RefPos endPos = null;

		if (readingController == null) {
			return null;
		}

		if (data instanceof DeleteLine) {
			startPos = ((DeleteLine) data).getStartRefPos();
			endPos = ((DeleteLine) data).getEndRefPos();
		} else if (data instanceof UnderLine) {
			startPos = ((UnderLine) data).getStartRefPos();
			endPos = ((UnderLine) data).getEndRefPos();
		} else if (data instanceof Highlight) {
			startPos = ((Highlight) data).getStartRefPos();
			endPos = ((Highlight) data).getEndRefPos();
		} else if (data instanceof Note) {
			return ((Note) data).mContent.getContent();
		} else {
			return null;
		}

		if (startPos == null || endPos == null) {
			return null;
		}

		if (structureDoc == null) {
			return getTextOfAnnotation(data, nPage, page);
		} else {
			return getTextBetween(startPos.getReflowPos(), endPos.getReflowPos());
		}
	}

	/**
	 * @param startPos
	 * @param endPos
	 * @return the text contained within [start, end]
	 */
	private String getTextBetween(CxFlowPosition startPos, CxFlowPosition endPos) {
		// A copy of the end is advanced so endPos itself is not changed and the range handed to
		// GetTextContent reaches past the end element, matching the inclusive [start, end]
		// promise; at document end the copy stays where it is.
		CxFlowPosition endPlus = new CxFlowPosition(endPos.paraIndex, endPos.elemIndex);
		advanceFlowPosition(endPlus);
		return structureDoc.GetTextContent(startPos, endPlus);
	}

	/**
	 * Reads the mark's text from the fixed layout of page nPage rather than the shown page; null
	 * for other object types or missing positions.
	 */
	public String getTextOfAnnotation(Object data, int nPage, CEBXPageWrapper page) {
		RefPos startPos = null;
		RefPos endPos = null;

		if (data instanceof DeleteLine) {
			startPos = ((DeleteLine) data).getStartRefPos();
			endPos = ((DeleteLine) data).getEndRefPos();
		} else if (data instanceof UnderLine) {
			startPos = ((UnderLine) data).getStartRefPos();
			endPos = ((UnderLine) data).getEndRefPos();
		} else if (data instanceof Highlight) {
			startPos = ((Highlight) data).getStartRefPos();
			endPos = ((Highlight) data).getEndRefPos();
		} else {
			return null;
		}

		// No rect list is requested (null) while show is true, so only the text is produced.
		return startPos == null || endPos == null ? null : getPageHelper(nPage).getTextForRange(
				startPos, endPos, null, true);
	}

	@Override
	public String getDataText(Object data) {
		// Unlike getDataTextAt, notes are not handled here and give null like any other unknown
		// type.
		RefPos startPos = null;
		RefPos endPos = null;

		if (readingController == null) {
			return null;
		}

		if (data instanceof DeleteLine) {
			startPos = ((DeleteLine) data).getStartRefPos();
			endPos = ((DeleteLine) data).getEndRefPos();
		} else if (data instanceof UnderLine) {
			startPos = ((UnderLine) data).getStartRefPos();
			endPos = ((UnderLine) data).getEndRefPos();
		} else if (data instanceof Highlight) {
			startPos = ((Highlight) data).getStartRefPos();
			endPos = ((Highlight) data).getEndRefPos();
		} else {
			startPos = null;
			endPos = null;
		}

		if (startPos == null || endPos == null) {
			return null;
		}

		// text is taken from the page currently shown
		return getPageHelper(readingController.getPageNumber()).getTextForRange(
				startPos, endPos, null, true);
	}

	/**
	 * Depends on readingController being set; callers above check it first or run after bindView.
	 */
	private CEBXDocWrapper getDoc() {
		return readingController.getDocument2();
	}

	/**
	 * A new locator is built for each call, and page access is done under the shared page lock.
	 */
	private FixedTextLocator getPageHelper(int pageNum) {
		synchronized (PageView.LOCK) {
			return new FixedTextLocator(getDoc().GetPage(pageNum));
		}
	}

	@Override
	public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine data,
			boolean show) {
		return getRectsBetween(data.getStartRefPos(), data.getEndRefPos(), show);
	}

	@Override
	public ArrayList getRects(Highlight data, boolean show) {
		return getRectsBetween(data.getStartRefPos(), data.getEndRefPos(), show);
	}
	
	/**
	 * Picks the part of a mark visible on the page now shown. Example: a mark from page 3 to 5
	 * yields on page 3 the rects from its start to the page end, on page 5 those from the page
	 * start to its end, on page 4 every text rect, and on page 6 null.
	 */
	public ArrayList getRectsBetween(RefPos startPos, RefPos endPos, boolean show) {
		synchronized (PageView.LOCK) {
			// A start after the end yields null rather than an empty list.
			if (startPos.pageNum > endPos.pageNum) {
				// should not be true
				return null;
			}

			// The live page number from the view is used here, while collectRects reads the
			// currentPage field set by bindView or refreshData.
			int currentPage = readingController.getPageNumber();
			if (currentPage == startPos.pageNum && startPos.pageNum == endPos.pageNum) {
				// only one page
				return collectRects(startPos, endPos, show);
			}

			// Used only for the multi-page cases below; a mark starting and ending on the shown
			// page never reaches this.
			CEBXPageWrapper page = getDoc().GetPage(currentPage);
			if (startPos.pageNum == currentPage) {
				// rects from startPos to the end of this page
				return getRectsToEndPage(startPos, currentPage, page);
			} else if (endPos.pageNum == currentPage) {
				// rects from the beginning of this page to endPos
				return getRectsFromStartPage(endPos, currentPage, page);
			} else if (startPos.pageNum < currentPage && currentPage < endPos.pageNum) {
				// rects of the whole page
				return getAllRectsOnPage(page);
			} else {
				return null;
			}
		}
	}
	/**
	 * get rects of all text on page p
	 * 
	 * @param p
	 * @return
	 */
	private ArrayList getAllRectsOnPage(CEBXPageWrapper p) {
		FixedTextLocator pageUtil = new FixedTextLocator(p);
		ArrayList list = new ArrayList();
		// getPageText fills list with the rects of the page text; its returned string only decides
		// between null and the list.
		String rects = pageUtil.getPageText(list);
		return rects == null ? null : list;
	}

	/**
	 * get rects from start ref pos to the end of page
	 * 
	 * @param startPos
	 * @param p
	 * @return list of selected chars
	 */
	private ArrayList getRectsToEndPage(RefPos startPos, int nPage, CEBXPageWrapper p) {
		FixedTextLocator pageUtil = new FixedTextLocator(p);
		FloatPoint startPoint = new FloatPoint();
		ArrayList rects = null;
		// The start reference must map to a page point, and isPointOnLastText must supply the last
		// text point of page nPage; if either fails the result stays null.
		if (pageUtil.hitTestRef(startPos, startPoint)) {
			FloatPoint endPoint = new FloatPoint();
			if (FixedTextLocator.isPointOnLastText(getDoc(), nPage, endPoint)) {
				rects = pageUtil.getSelectionRects(startPoint, endPoint);
			}
		}
		return rects;
	}

	/**
	 * get rects from start of page to endPos
	 * 
	 * @param endPos
	 * @param p
	 * @return list of selected chars
	 */
	private ArrayList getRectsFromStartPage(RefPos endPos, int nPage, CEBXPageWrapper p) {
		FixedTextLocator pageUtil = new FixedTextLocator(p);
		ArrayList rects = null;
		FloatPoint endPoint = new FloatPoint();
		// Mirror of getRectsToEndPage: the end reference is mapped first, then the first text
		// point of page nPage becomes the start.
		if (pageUtil.hitTestRef(endPos, endPoint)) {
			FloatPoint startPoint = new FloatPoint();
			if (FixedTextLocator.isPointOnFirstText(getDoc(), nPage, startPoint)) {
				rects = pageUtil.getSelectionRects(startPoint, endPoint);
			}
		}

		return rects;
	}

	/**
	 * @param startPos
	 * @param endPos
	 * @param show
	 * @return the rects of the text within start and end on the current page, or null
	 */
	public ArrayList collectRects(RefPos startPos, RefPos endPos, boolean show) {
		// Rects are gathered as a side effect of getTextForRange; a null text result means the
		// range was not found and null is returned instead of a partial list.
		synchronized (PageView.LOCK) {
			ArrayList result = new ArrayList();
			FixedTextLocator pageUtil = new FixedTextLocator(getDoc()
					.GetPage(currentPage));
			if (pageUtil.getTextForRange(startPos, endPos, result, show) == null) {
				result = null;
			}
			return result;
		}
	}

	/**
	 * Attaches the manager to a view and its renderer; returns false for a null view or a page
	 * number below 1, in which case the document, page, structure doc and overlay are left as they
	 * were.
	 */
	public boolean bindView(PageInteraction view, PageRenderer pv) {
		synchronized (PageView.LOCK) {
			if (view == null) {
				return false;
			}
			readingController = view;
			int topPage = view.getPageNumber();
			if (topPage < 1) {
				return false;
			}

			// notifyControl and clearCaches run before currentPage is overwritten, so old page
			// data is dropped as soon as the page changes.
			if (currentPage != topPage) {
				// page changed: notify and drop the cached marks
				notifyControl();
				clearCaches();
			}

			// update properties
			currentPage = topPage;
			CEBXDocWrapper doc = view.getDocument2();
			structureDoc = doc.GetStructureDoc();
			CEBXPageWrapper page = doc.GetPage(currentPage);

			// renderView is inherited; the overlay is created once and rebound on each call to the
			// shared selector and the given renderer.
			if (renderView == null) {
				renderView = new SelectionOverlay();
			}
			
			if(posCalculator == null) {
				posCalculator = new FixedTextSelector(page);
			}
			posCalculator.setPage(page);
			renderView.bind(posCalculator, pv);

			return true;
		}
	}

	@Override
	protected void drawData(Canvas canvas, BasePageView view) {
		// Nothing is drawn before a document exists or before a page has been bound.
		if (getDoc() == null || currentPage <= 0) {
			return;
		}
		// should always equal,
		// or there is bug somewhere
		if (currentPage != readingController.getPageNumber()) {
			// A mismatch is only logged; drawing continues with the stored currentPage.
			AppLog.error("ReadingDataUIMgr4Fixedflow", "Bug Trace error page"
					+ currentPage + "," + readingController.getPageNumber());
		}

		// highlights
		ArrayList currentHighlights = ReadingDataAccessor.getInstance()
				.getHighlightsOnPage(currentPage, true);
		// Each painter gets this manager as its rect provider, so it calls back into getRects and
		// thus getRectsBetween for every mark. Drawing order is highlights, underlines, delete
		// lines, then notes, each layer over the earlier ones.
		highlightPainter.setHighlights(currentHighlights);
		highlightPainter.setRectProvider(this);

		highlightPainter.draw(canvas, view);

		// underlines
		ArrayList currentUnderlines = ReadingDataAccessor.getInstance()
				.getUnderLinesOnPage(currentPage, true);
		underLinePainter.setLines(currentUnderlines);
		underLinePainter.setRectProvider(this);

		underLinePainter.draw(canvas, view);

		// deletelines
		ArrayList currentDeletelines = ReadingDataAccessor.getInstance()
				.getDeleteLinesOnPage(currentPage, true);
		deleteLinePainter.setLines(currentDeletelines);
		deleteLinePainter.setRectProvider(this);

		deleteLinePainter.draw(canvas, view);

		// notes
		getNoteLayer().drawAnnotations(canvas, view);
	}

	/**
	 * Checks delete lines, then underlines, then highlights, returning the first hit, so a tap on
	 * overlapping marks picks the delete line. Notes are not searched here.
	 */
	@Override
	public Object findReadingDataAt(int x, int y, BasePageView view) {
		synchronized (PageView.LOCK) {
			BaseData data = null;
			data = findDeleteLineAt(x, y, view);
			if (data != null) {
				return data;
			}

			data = findUnderLineAt(x, y, view);
			if (data != null) {
				return data;
			}

			data = findHighlightAt(x, y, view);
			if (data != null) {
				return data;
			}

			return null;
		}
	}

	public DeleteLine findDeleteLineAt(int x, int y, BasePageView view) {
		ArrayList all = ReadingDataAccessor.getInstance().getDeleteLinesOnPage(
				currentPage, true);
		if (all == null) {
			return null;
		}
		// The tap is turned into page coordinates once; a null conversion is logged and treated as
		// no hit.
		FloatPoint hitPoint = view.toPagePoint(new Point(x, y));
		if (hitPoint == null) {
			AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
			return null;
		}
		FixedTextLocator pageUtil = new FixedTextLocator(getDoc()
				.GetPage(currentPage));
		// The first delete line in list order whose rects contain the point wins.
		Iterator iter = all.iterator();
		while (iter.hasNext()) {
			DeleteLine deleteLine = (DeleteLine) iter.next();
			if (containsPoint(pageUtil, deleteLine.getStartRefPos(), deleteLine.getEndRefPos(), hitPoint)) {
				return deleteLine;
			}
		}
		return null;
	}

	public UnderLine findUnderLineAt(int x, int y, BasePageView view) {
		ArrayList all = ReadingDataAccessor.getInstance().getUnderLinesOnPage(
				currentPage, true);
		if (all == null) {
			return null;
		}
		FloatPoint hitPoint = view.toPagePoint(new Point(x, y));
		if (hitPoint == null) {
			AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
			return null;
		}
		FixedTextLocator pageUtil = new FixedTextLocator(getDoc()
				.GetPage(currentPage));
		// The first underline in list order whose rects contain the point wins.
		Iterator iter = all.iterator();
		while (iter.hasNext()) {
			UnderLine line = (UnderLine) iter.next();
			if (containsPoint(pageUtil, line.getStartRefPos(), line.getEndRefPos(), hitPoint)) {
				return line;
			}
		}
		return null;
	}

	public Highlight findHighlightAt(int x, int y, BasePageView view) {
		ArrayList all = ReadingDataAccessor.getInstance().getHighlightsOnPage(
				currentPage, true);
		if (all == null) {
			return null;
		}
		FloatPoint hitPoint = view.toPagePoint(new Point(x, y));
		if (hitPoint == null) {
			AppLog.error("ReadingDataUIMgr4Fixedflow", "should not be null");
			return null;
		}
		FixedTextLocator pageUtil = new FixedTextLocator(getDoc()
				.GetPage(currentPage));
		// The first highlight in list order whose rects contain the point wins.
		Iterator iter = all.iterator();
		while (iter.hasNext()) {
			Highlight highlight = (Highlight) iter.next();
			if (containsPoint(pageUtil, highlight.getStartRefPos(), highlight.getEndRefPos(), hitPoint)) {
				return highlight;
			}
		}
		return null;
	}
	
	/**
	 * Tests the point against the mark's rects from getRectsBetween, so only the part of the mark
	 * on the page now shown can be hit; no rects means no hit.
	 */
	private boolean containsPoint(FixedTextLocator pageUtil, RefPos start, RefPos end, FloatPoint p) {
		ArrayList list = getRectsBetween(start, end, true);
		if (list == null || list.isEmpty()) {
			return false;
		}
		Iterator ii = list.iterator();
		while(ii.hasNext()) {
			if (((CommonRect)ii.next()).contains(p.x, p.y)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * move note to the current selection
	 * 
	 * @param doc
	 * @param n
	 */
	@Override
	public boolean addNoteToDoc(CEBXDocWrapper doc, Note n) {
		// Places the note on the range the selector currently holds, delegating the placement to
		// the note layer.
		return getNoteLayer().moveNoteToRange(getPosCalculator(), n, null);
	}

	public FixedTextSelector getPosCalculator() {
		return posCalculator;
	}

	public FixedNoteLocator getNoteLayer() {
		if (noteLayer != null) {
			return noteLayer;
		}
		
		noteLayer = new FixedNoteLocator(readingController);
		// The note icon resource is loaded once, when the layer is first created.
		noteLayer.loadIcons(context.getResources(), R.drawable.reader_reading_mode_note_icon);
		return noteLayer;
	}

	@Override
	public AbstractNoteHandler getNoteHandler() {
		return getNoteLayer();
	}

	/**
	 * Passing null lists makes the painters forget the previous page's marks until drawData
	 * supplies new ones.
	 */
	protected void clearCaches() {
		highlightPainter.setHighlights((ArrayList) null);
		underLinePainter.setLines((ArrayList) null);
		deleteLinePainter.setLines((ArrayList) null);
	}

	@Override
	protected boolean needsRefresh() {
		// True whenever the view has moved to a page other than the stored one.
		return readingController.getPageNumber() != currentPage;
	}

	@Override
	public void refreshData() {
		// Order matters: the page is updated and caches cleared before listeners are notified, so
		// they see the new page.
		int topPage = readingController.getPageNumber();
		if (topPage != currentPage) {
			currentPage = topPage;
			clearCaches();
			notifyControl();
		}
	}

	@Override
	public float getScale() {
		if(readingController == null) {
			// Zoom is reported as 0 while no view is bound.
			return 0;
		}
		return readingController.getZoomLevel();
	}

	@Override
	public boolean isAvailable() {
		return readingController != null;
	}

	@Override
	public SelectionTool getControl() {
		return getPosCalculator();
	}

	/**
	 * Moves position to the next flow position.
	 * 
	 * @param position 
	 * @return true if the position was advanced, false at doc end or on failure
	 */
	private boolean advanceFlowPosition(CxFlowPosition position) {
		boolean hasNext = false;
		if (position.isDocEnd()) {
			;
		} else if (!structureDoc.GetNextFlowPosition(position)) {
			AppLog.error("ReflowCalculator","false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
		} else {
			hasNext = true;
		}

		return hasNext;
	}

	/**
	 * Fills both RefPos objects from the current selection on currentPage. No selected content, or
	 * a selection end that cannot be extended, gives false. Without a structure doc only the fixed
	 * part (object id, page, element index) is stored.
	 */
	private boolean fillRefPositions(CEBXStructureDocWrapper structureDoc,
			RefPos startPos, RefPos endPos) {
		boolean result = false;
		if (posCalculator.hasContent()) {
			RefPos nearestStart = new RefPos();
			CxGRefElemPos outStart = new CxGRefElemPos();
			if (posCalculator.extendSelectionStart(currentPage, nearestStart, outStart)) {
				RefPos nearestEnd = new RefPos();
				CxGRefElemPos outEnd = new CxGRefElemPos();
				if (posCalculator.extendSelectionEnd(currentPage, nearestEnd, outEnd)) {
					if (structureDoc == null) {
						// without a structure doc only the fixed part can be set
						startPos.setRefPosFixedPart(nearestStart.objectId, currentPage, nearestStart.objectElemIndex);
						endPos.setRefPosFixedPart(nearestEnd.objectId, currentPage, nearestEnd.objectElemIndex);
						return true;
					}

					// The start falls back to a point from isInsideMargin and the end to a point
					// from isInsideContent. true is returned once both ends were extended,
					// whatever these two calls report.
					setRefPosOrFallbackEnd(structureDoc, startPos, nearestStart, outStart);
					setRefPosOrFallback(structureDoc, endPos, nearestEnd, outEnd);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Tries the exact element position first; if that fails, asks the view for a point inside the
	 * content and derives the reflow position from its coordinates.
	 */
	private boolean setRefPosOrFallback(CEBXStructureDocWrapper structureDoc,
			RefPos endPos, RefPos nearestEnd, CxGRefElemPos outEnd) {
		boolean result;
		if (endPos.setRefPos(nearestEnd.objectId, currentPage, nearestEnd.objectElemIndex,
				outEnd, structureDoc)) {
			result = true;
		} else {
			FloatPoint re = new FloatPoint();
			result = readingController.isInsideContent(re) && endPos.fillReflowPos(re.x, re.y, structureDoc);
		}
		return result;
	}

	/**
	 * Same as setRefPosOrFallback, except the fallback point comes from isInsideMargin instead of
	 * isInsideContent.
	 */
	private boolean setRefPosOrFallbackEnd(CEBXStructureDocWrapper structureDoc,
			RefPos endPos, RefPos nearestEnd, CxGRefElemPos outEnd) {
		boolean result;
		if (endPos.setRefPos(nearestEnd.objectId, currentPage, nearestEnd.objectElemIndex,
				outEnd, structureDoc)) {
			result = true;
		} else {
			FloatPoint re = new FloatPoint();
			result = readingController.isInsideMargin(re) && endPos.fillReflowPos(re.x, re.y, structureDoc);
		}
		return result;
	}

}
