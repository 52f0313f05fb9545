/*
 * Finds, lists and moves notes in flow layout, where a note is identified by paragraph and element
 * index rather than by a page point. The host's current render result gives the flow range on
 * screen, and the notes in that range come from the shared ReadingDataAccessor. A note's point is
 * the corner of the first rectangle the structure document reports for its single element,
 * converted to screen space for hit testing. Moving a note maps a selection's start back to a
 * fixed page and a point on it.
 */
package com.galvovex.apabikit.view.fixedflow;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.reading.AbstractNoteHandler;
import com.galvovex.apabikit.reading.FixedTextLocator;
import com.galvovex.apabikit.reading.FlowRangeQuery;
import com.galvovex.apabikit.markrender.NoteHitTester;
import com.galvovex.apabikit.markrender.NoteRenderer;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.ReflowDocHost;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FlowNoteLocator extends AbstractNoteHandler implements NoteHitTester
{
	private ReflowDocHost host = null;
	
	public FlowNoteLocator(ReflowDocHost host)
	{
		super.setSource(this); 
		this.host = host;
	}

	/**
	 * Logs an error and returns null when the host cannot fill the render result. Otherwise it
	 * returns the first note, in range order, whose computed point the renderer reports as hit.
	 * screen_pos is reused, and hitTest overwrites it before each use.
	 */
	@Override
	public Note createNoteAt(int x, int y, BasePageView pageview)
	{
		NoteRenderer note_renderer = getRenderer();
		if (null == note_renderer)
			return null;
		
		CxFlowRenderResult render_result = new CxFlowRenderResult();
		if (!host.fillRenderResult(render_result))
		{
			AppLog.error("NotesUIMgr4Reflow", "program error");
			return null;
		}
		
		ReadingDataAccessor data = ReadingDataAccessor.getInstance();
		ArrayList<Note> notemarks = data.getNotesInRange(render_result.posstart, render_result.posend, true);
		
		FloatPoint screen_pos = new FloatPoint();
		for (Note notemark : notemarks)
		{
			if (!hitTest(notemark, screen_pos))
				continue;
			
			Point screen_point = pageview.toScreenPoint(screen_pos);
			
			if (!note_renderer.hitTest(x, y, screen_point))
				continue;
			
			return notemark;
		}
		
		return null;
	}
	
	/**
	 * Returns null, not an empty list, when the render result cannot be filled.
	 */
	@Override
	protected ArrayList<Note> getAnnotations()
	{
		CxFlowRenderResult render_result = new CxFlowRenderResult();
		if (!host.fillRenderResult(render_result))
			return null;
		
		ReadingDataAccessor data = ReadingDataAccessor.getInstance();
		return data.getNotesInRange(render_result.posstart, render_result.posend, true);
	}
	
	/**
	 * The range runs from the note's element to the next one in the same paragraph, so it covers
	 * that element alone; for example, para 3 elem 7 queries (3,7) to (3,8). The top-left of the
	 * first rectangle goes into pos, which stays unchanged on failure. Neither argument is
	 * checked, so a null one throws NullPointerException.
	 */
	@Override
	public boolean hitTest(Note notemark, FloatPoint pos) //here pos contains the result
	{
		boolean result = false;

		CxFlowPosition start = new CxFlowPosition();
		CxFlowPosition end = new CxFlowPosition();
		start.paraIndex = notemark.paraIndex;
		start.elemIndex = notemark.elemIndex;
		end.paraIndex = notemark.paraIndex;
		end.elemIndex = notemark.elemIndex + 1;
		
		FlowRangeQuery range_query = new FlowRangeQuery(host.getStructureDoc());
	    if (range_query.hasDoc())
	    {
	        ArrayList<CommonRect> array = range_query.getRectsBetween(start, end);
	        if (array != null && !array.isEmpty())
	        {
	        	CommonRect rect = array.get(0);
	            pos.x = rect.left;
	            pos.y = rect.top;
	            
	            result = true;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Runs under PageView.LOCK. It takes the selection's start flow position and treats the return
	 * value of GetFixedPosition as the page number, where 0 or less means failure. It then locates
	 * the element's point on that page.
	 */
	public boolean updateNoteFromFlow(CEBXDocWrapper doc, ReflowTextSelector precur, Note notemark)
	{
        synchronized (PageView.LOCK) {
            if (host == null || precur == null || notemark == null || !precur.hasContent()) {
            	return false;
            }
            
            CxFlowPosition fis_pos = new CxFlowPosition();
            if (!precur.getStartFlowPosition(fis_pos)) {
            	return false;
            }
            
            CxGRefElemPos fix_pos = new CxGRefElemPos();
            int pageno = (int)host.getStructureDoc().GetFixedPosition(fis_pos, fix_pos);
            if (pageno <= 0) {
            	return false;
            }
            
            // The page and indices are written before the point lookup, so if that lookup fails
            // the note keeps these new values with its old mPos.
            notemark.pageNum = pageno;
            notemark.paraIndex = fis_pos.paraIndex;
            notemark.elemIndex = fis_pos.elemIndex;
            
            FloatPoint pos = new FloatPoint();
            if (!FixedTextLocator.isPointAtElem(doc.GetPage(pageno), fix_pos, pos)) {
            	return false;
            }
            
            notemark.mPos.x = pos.x;
            notemark.mPos.y = pos.y;
            return true;
        }
	}
	
}
