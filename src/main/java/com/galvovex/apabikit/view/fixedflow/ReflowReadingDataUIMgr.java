/*
 * Manages reading marks (highlights, underlines, delete lines and notes) for a reflowed document,
 * linking a ReflowDocHost to the selection tool, the selection overlay and the mark painters.
 * renderResult caches the position range the host last rendered: the hit tests fetch candidate
 * marks from it, and needsRefresh compares it with a fresh result to decide whether to rerender.
 * beginSelection must run first, because it creates the ReflowTextSelector and SelectionOverlay,
 * and the methods that build new marks read their ends from that selector. All geometry comes from
 * a FlowRangeQuery over the host's structure document, built anew on each call.
 */
package com.galvovex.apabikit.view.fixedflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.markrender.DeleteLineRenderer;
import com.galvovex.apabikit.markrender.HighlightRenderer;
import com.galvovex.apabikit.markrender.SelectionOverlay;
import com.galvovex.apabikit.markrender.UnderLineRenderer;
import com.galvovex.apabikit.reading.AbstractNoteHandler;
import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.reading.FlowRangeQuery;
import com.galvovex.apabikit.reading.SelectionTool;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.PageRenderer;
import com.galvovex.apabikit.view.cebx.ReflowDocHost;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

public class ReflowReadingDataUIMgr extends AbstractReadingDataManager {
	
	/**
	 * getRects, beginSelection, isAvailable and getScale check this for null; the other methods
	 * use it directly.
	 */
	private ReflowDocHost reader = null;
	/**
	 * Created by the first beginSelection call; until then getControl and getReflowSelector return
	 * null.
	 */
	private ReflowTextSelector reflowSelector = null;
	private FlowNoteLocator noteRenderer = null;
	
	/**
	 * Position range from the last rerenderSelection; hit tests look up marks between its posstart
	 * and posend, even when drawData has since seen a newer range.
	 */
	private CxFlowRenderResult renderResult = new CxFlowRenderResult();
	/**
	 * Each painter keeps its own mark list and reloads it in drawData only when its cached range
	 * no longer matches the host's; clearLists empties all three.
	 */
	private HighlightRenderer highlightPainter = new HighlightRenderer();
	private DeleteLineRenderer deleteLinePainter = new DeleteLineRenderer();
	private UnderLineRenderer underLinePainter = new UnderLineRenderer();
	
	public ReflowReadingDataUIMgr(Context context, ReflowDocHost reader) {
		super(context);
		
		this.reader = reader;		
	}
	
	/**
	 * Turns both ends into flow positions, asks the query for the rectangles covering that range
	 * and reports whether any of them contains the page point; a null rectangle list counts as a
	 * miss.
	 */
	private boolean hitsSelection(FlowRangeQuery querier, RefPos start, RefPos end, FloatPoint pt) {
		CxFlowPosition startPos = start.getReflowPos();
		CxFlowPosition endPos = end.getReflowPos();
		
		ArrayList rangeRects = querier.getRectsBetween(startPos, endPos);
		if (rangeRects == null) {
			return false;
		}
		
		for (Iterator it = rangeRects.iterator(); it.hasNext();) {
			CommonRect r = (CommonRect) it.next();
			if (r.contains(pt.x, pt.y)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Rerenders only when the host's current render result differs from renderResult; returns
	 * false only when that rerender fails.
	 */
	private boolean ensureRendered() {
		if (needsRefresh()) {
			if (!rerenderSelection()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Notifies the control, then drops the painters' lists so that the next draw loads marks for
	 * the new range.
	 */
	private void resetSelectionState() {
		notifyControl();
		clearLists();
	}

	/**
	 * Takes the rectangles of the mark's flow range, combines them with intersectRects and
	 * converts the result to screen coordinates through the view; notes and unknown objects give
	 * null.
	 */
	@Override
	public Rect getRectForData(Object obj, BasePageView render) {
		RefPos start;
		RefPos end;

		if (obj instanceof DeleteLine) {
			DeleteLine d = (DeleteLine) obj;
			start = d.getStartRefPos();
			end = d.getEndRefPos();
		} else if (obj instanceof UnderLine) {
			UnderLine u = (UnderLine) obj;
			start = u.getStartRefPos();
			end = u.getEndRefPos();
		} else if (obj instanceof Highlight) {
			Highlight h = (Highlight) obj;
			start = h.getStartRefPos();
			end = h.getEndRefPos();
		} else {
			return null;
		}		
		
		FlowRangeQuery querier = new FlowRangeQuery(reader.getStructureDoc());
		ArrayList rangeRects = querier.getRectsBetween(start.getReflowPos(), end.getReflowPos());
		
		CommonRect bounds = intersectRects(rangeRects);
		if (bounds == null) {
			return null;
		}
		
		return render.toScreenRect(bounds);
	}
	
	/**
	 * Line marks return the document text between their two ends; a note returns its own stored
	 * content instead.
	 */
	@Override
	public String getDataText(Object obj) {
		RefPos start;
		RefPos end;

		if (obj instanceof DeleteLine) {
			DeleteLine d = (DeleteLine) obj;
			start = d.getStartRefPos();
			end = d.getEndRefPos();
		} else if (obj instanceof UnderLine) {
			UnderLine u = (UnderLine) obj;
			start = u.getStartRefPos();
			end = u.getEndRefPos();
		} else if (obj instanceof Highlight) {
			Highlight h = (Highlight) obj;
			start = h.getStartRefPos();
			end = h.getEndRefPos();
		} else if (obj instanceof Note) {
			Note note = (Note) obj;
			return note.mContent.getContent();
		} else {
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery(reader.getStructureDoc());
		return querier.getText(start.getReflowPos(), end.getReflowPos());
	}
	
	@Override
	public String getDataTextAt(Object obj, int pagesLeftOnPrev, CEBXPageWrapper hPage) {
		return null;
	}

	/**
	 * alignedWithCanvas is not used; the rectangles come straight from the query over the mark's
	 * flow range.
	 */
	@Override
	public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine ul, boolean alignedWithCanvas) {
		if (reader == null) {
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery();
		querier.setDoc(reader.getStructureDoc());

		return querier.getRects(ul.getStartRefPos().getReflowPos(), ul.getEndRefPos().getReflowPos());
	}

	@Override
	public ArrayList getRects(Highlight h, boolean alignedWithCanvas) {
		if (reader == null) {
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery();
		querier.setDoc(reader.getStructureDoc());

		return querier.getRects(h.getStartRefPos().getReflowPos(), h.getEndRefPos().getReflowPos());
	}
	
	/**
	 * Converts the selector's flow positions into document reference positions. It fails when
	 * there is no selector, the selector has no content, or either lookup or conversion fails.
	 * Each getter recomputes the selection from the handle points.
	 */
	protected boolean setRefPositions(CEBXDocWrapper hBook, RefPos startRefPos,
			RefPos endRefPos) {
		if (reflowSelector == null
				|| !reflowSelector.hasContent()) {
			return false;
		}
		
		CxFlowPosition startPos = new CxFlowPosition();
		if (!reflowSelector.getStartFlowPosition(startPos)
				|| !startRefPos.setRefPos(startPos.paraIndex, startPos.elemIndex,
						hBook)) {
			return false;
		} 
		// The same holder is reused for the end position; startRefPos has already taken its values
		// from it.
		if (!reflowSelector.getEndFlowPosition(startPos) 
				|| !endRefPos.setRefPos(startPos.paraIndex, startPos.elemIndex,
						hBook)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The note is filled from the current reflow selection, so beginSelection must have created
	 * the selector first.
	 */
	@Override
	public boolean addNoteToDoc(CEBXDocWrapper doc, Note note) {
		return getNoteRenderer().updateNoteFromFlow(doc, getReflowSelector(), note);
	}
	
	/**
	 * If the overlay already exists and is ready, only its page view is updated, and with reset a
	 * rerender runs when the host's layout has changed. Otherwise it builds the selector and
	 * overlay, wires them together and always rerenders, returning false if the host cannot fill a
	 * render result.
	 */
	public boolean beginSelection(boolean reset, PageRenderer view) {
		if (renderView != null
				&& renderView.isReady()) {
			renderView.setPageView(view);

			if (reset) {
				if (reader == null) {
					return false;
				}
				
				if (!ensureRendered()) {
					return false;
				}
			}
			
			return true;
		}
		
		if (reader == null) {
			return false;
		}
		
		reflowSelector = new ReflowTextSelector();
		reflowSelector.setReader(reader);
		
		renderView = new SelectionOverlay();
		renderView.setController(reflowSelector);
		renderView.setPageView(view);
		
		if (!rerenderSelection()) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public SelectionTool getControl() {
		return getReflowSelector();
	}

	/**
	 * The order of checks sets the priority where marks overlap: notes, then delete lines, then
	 * underlines, then highlights; the first hit is returned.
	 */
	@Override
	public Object findReadingDataAt(int x, int y, BasePageView pageView) {
		Object obj = getNoteRenderer().createNoteAt(x, y, pageView);
		if (obj != null) {
			return obj;
		}
		
		obj = findDeleteLineAt(x, y, pageView);
		if (obj != null) {
			return obj;
		}

		obj = findUnderLineAt(x, y, pageView);
		if (obj != null) {
			return obj;
		}

		obj = findHighlightAt(x, y, pageView);
		if (obj != null) {
			return obj;
		}
		
		return null;
	}

	/**
	 * The screen point is converted to page coordinates and tested against each highlight's range
	 * rectangles in list order; the candidates come from the cached renderResult range.
	 */
	public Highlight findHighlightAt(int x, int y, BasePageView pageView) {
		ArrayList highlights = ReadingDataAccessor.getInstance().getHighlightsInRange(renderResult.posstart, renderResult.posend, true);
		if (highlights == null) {
			return null;
		}
		
		FloatPoint pt = pageView.toPagePoint(new Point(x, y));
		if (pt == null) {
			AppLog.warn("ReadingDataUIMgr4Reflow", "should not be null");
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery(reader.getStructureDoc());
		for (Iterator it = highlights.iterator(); it.hasNext();) {
			Highlight h = (Highlight) it.next();
			if (hitsSelection(querier, h.getStartRefPos(), h.getEndRefPos(), pt)) {
				return h;
			}
		}
		
		return null;
	}

	/**
	 * Reads a fresh render result on every draw. Each painter reloads its marks only when its
	 * cached range differs, then draws: highlights first, then delete lines, underlines and note
	 * icons, so on the canvas each later layer paints over the earlier ones.
	 */
	@Override
	protected void drawData(Canvas canvas, BasePageView pageView) {
		CxFlowRenderResult newRenderResult = new CxFlowRenderResult();
		// If the host cannot report its range, nothing is drawn this frame, note icons included.
		if (!reader.fillRenderResult(newRenderResult)) {
			AppLog.warn("ReadingDataUIMgr4Reflow", "unexpected error 2.");
			return;
		}
		
		if (!highlightPainter.matchesRenderResult(newRenderResult)) {
			ArrayList highlights = ReadingDataAccessor.getInstance().getHighlightsInRange(newRenderResult.posstart, newRenderResult.posend, true);
			highlightPainter.setHighlights(highlights);
		}
		// The painter gets its rectangles back through this manager's getRects overloads.
		highlightPainter.setRectProvider(this);
		highlightPainter.draw(canvas, pageView);

		if (!deleteLinePainter.matchesRenderResult(newRenderResult)) {
			ArrayList deleteLines = ReadingDataAccessor.getInstance().getDeleteLinesInRange(newRenderResult.posstart, newRenderResult.posend, true);
			deleteLinePainter.setLines(deleteLines);
		}
		deleteLinePainter.setRectProvider(this);
		deleteLinePainter.draw(canvas, pageView);
		
		if (!underLinePainter.matchesRenderResult(newRenderResult)) {
			ArrayList underLines = ReadingDataAccessor.getInstance().getUnderLinesInRange(newRenderResult.posstart, newRenderResult.posend, true);
			underLinePainter.setLines(underLines);
		}
		underLinePainter.setRectProvider(this);
		underLinePainter.draw(canvas, pageView);
		
		getNoteRenderer().drawAnnotations(canvas, pageView);
	}
	
	@Override
	public AbstractNoteHandler getNoteHandler() {
		return getNoteRenderer();
	}

	/**
	 * Same hit test as findHighlightAt, over the delete lines in the cached range.
	 */
	public DeleteLine findDeleteLineAt(int x, int y, BasePageView pageView) {
		ArrayList deleteLines = ReadingDataAccessor.getInstance().getDeleteLinesInRange(renderResult.posstart, renderResult.posend, true);
		if (deleteLines == null) {
			return null;
		}
		
		FloatPoint pt = pageView.toPagePoint(new Point(x, y));
		if (pt == null) {
			AppLog.warn("ReadingDataUIMgr4Reflow", "should not be null");
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery(reader.getStructureDoc());
		for (Iterator it = deleteLines.iterator(); it.hasNext();) {
			DeleteLine d = (DeleteLine) it.next();
			if (hitsSelection(querier, d.getStartRefPos(), d.getEndRefPos(), pt)) {
				return d;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a new highlight spanning the current selection; only on success is the control
	 * notified, and on failure null is returned.
	 */
	@Override
	public Highlight findHighlight(CEBXDocWrapper doc) {
		ReadingDataObjectCreator creator = ReadingDataObjectCreator
				.getInstance();
		Highlight h = creator.createHighlight(true);
		if (!setRefPositions(doc, h.getStartRefPos(), h.getEndRefPos())) {
			return null;
		}
		
		notifyControl();
		return h;
	}

	/**
	 * Same as findHighlight, but the new mark is an underline.
	 */
	@Override
	public UnderLine findUnderLine(CEBXDocWrapper doc) {
		ReadingDataObjectCreator creator = ReadingDataObjectCreator
				.getInstance();
		UnderLine l = creator.createUnderline(true);
		if (!setRefPositions(doc, l.getStartRefPos(), l.getEndRefPos())) {
			return null;
		}
		
		notifyControl();
		return l;
	}

	/**
	 * Same as findHighlight, but the new mark is a delete line.
	 */
	@Override
	public DeleteLine findDeleteLine(CEBXDocWrapper doc) {
		ReadingDataObjectCreator creator = ReadingDataObjectCreator
				.getInstance();
		DeleteLine l = creator.createDeleteline(true);
		if (!setRefPositions(doc, l.getStartRefPos(), l.getEndRefPos())) {
			return null;
		}
		
		notifyControl();
		return l;
	}

	/**
	 * Same hit test as findHighlightAt, over the underlines in the cached range.
	 */
	public UnderLine findUnderLineAt(int x, int y, BasePageView pageView) {
		ArrayList underLines = ReadingDataAccessor.getInstance().getUnderLinesInRange(renderResult.posstart, renderResult.posend, true);
		if (underLines == null) {
			return null;
		}
		
		FloatPoint pt = pageView.toPagePoint(new Point(x, y));
		if (pt == null) {
			AppLog.warn("ReadingDataUIMgr4Reflow", "should not be null");
			return null;
		}
		
		FlowRangeQuery querier = new FlowRangeQuery(reader.getStructureDoc());
		for (Iterator it = underLines.iterator(); it.hasNext();) {
			UnderLine l = (UnderLine) it.next();
			if (hitsSelection(querier, l.getStartRefPos(), l.getEndRefPos(), pt)) {
				return l;
			}
		}
		
		return null;
	}

	/**
	 * If the host cannot report its state, this counts as no change, so ensureRendered leaves
	 * everything as it is.
	 */
	@Override
	protected boolean needsRefresh() {
		CxFlowRenderResult t = new CxFlowRenderResult();
		if (!reader.fillRenderResult(t)) {
			//do not refresh 
			AppLog.warn("ReadingDataUIMgr4Reflow", "unexpected error");
			return false;
		}
		
		return !t.equals(renderResult);
	}
	
	/**
	 * Notifies the control unconditionally, and it is notified again if a rerender then runs; a
	 * failed rerender is not reported.
	 */
	@Override
	public void refreshData() {
		notifyControl();
		ensureRendered();
	}

	@Override
	public boolean isAvailable() {
		return reader == null ? false : true;
	}
	
	@Override
	public float getScale() {
		return reader == null ? 0 : reader.getZoomScale();
	}
	
	public ReflowTextSelector getReflowSelector() {
		return reflowSelector;
	}
	
	/**
	 * The first call creates the locator for the current reader and loads the note icon from
	 * resources; later calls return that same instance.
	 */
	public FlowNoteLocator getNoteRenderer() {
		if (noteRenderer != null) {
			return noteRenderer;
		}
		
		noteRenderer = new FlowNoteLocator(reader);
		noteRenderer.loadIcons(context.getResources(), R.drawable.reader_reading_mode_note_icon);
		
		return noteRenderer;
	}
	
	/**
	 * Copies the host's current range into renderResult and resets selection state only when that
	 * succeeds.
	 */
	boolean rerenderSelection() {
		if (!reader.fillRenderResult(renderResult)) {
			return false;
		}
		resetSelectionState();
		
		return true;
	}
	
	protected void clearLists() {
		deleteLinePainter.setLines((ArrayList) null);
		highlightPainter.setHighlights((ArrayList) null);
		underLinePainter.setLines((ArrayList) null);
	}

}
