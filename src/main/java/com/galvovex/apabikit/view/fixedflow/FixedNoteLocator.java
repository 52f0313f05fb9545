/*
 * Finds, lists and moves notes on a fixed-layout page, choosing them from the shared
 * ReadingDataAccessor by the host's current page number. A note's stored point is in page space,
 * so hit testing converts it to screen space through the page view. Moving a note uses the
 * top-left corner of a text selection's top rectangle. When the document has a non-empty structure
 * part, that point is also resolved against it.
 */
package com.galvovex.apabikit.view.fixedflow;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.reading.AbstractNoteHandler;
import com.galvovex.apabikit.markrender.NoteHitTester;
import com.galvovex.apabikit.markrender.NoteRenderer;
import com.galvovex.apabikit.selection.FlagPair;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.cebx.PageInteraction;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * Note handling in fixed layout; notes belong to the page given by the host's page number.
 */
public class FixedNoteLocator extends AbstractNoteHandler implements NoteHitTester
{
	private PageInteraction host = null;
	
	public FixedNoteLocator(PageInteraction host)
	{
		// Registers this object with the base handler as its source.
		super.setSource(this);
		this.host = host;
	}
	
	/**
	 * Returns the first note, in the accessor's list order, whose screen point the renderer
	 * reports as hit by (x, y). Returns null when no renderer is set or nothing is hit.
	 */
	@Override
	public Note createNoteAt(int x, int y, BasePageView pageview)
	{
		NoteRenderer note_renderer = getRenderer();
		if (null == note_renderer)
			return null;
		
		ReadingDataAccessor data = ReadingDataAccessor.getInstance();
		ArrayList<Note> array = data.getNotesOnPage(host.getPageNumber());
		for (Note note : array)
		{
			Point screen_point = pageview.toScreenPoint(note.mPos);
			if (!note_renderer.hitTest(x, y, screen_point))
				continue;
			
			return note;
		}
		
		return null;
	}
	
	@Override
	protected ArrayList<Note> getAnnotations()
	{
		int pageno = host.getPageNumber();
		
		ReadingDataAccessor data = ReadingDataAccessor.getInstance();

		return data.getNotesOnPage(pageno);
	}
	
	/**
	 * Copies the note's stored page point into pos. Returns false, leaving pos untouched, when an
	 * argument or the note's position is null.
	 */
	@Override
	public boolean hitTest(Note notemark, FloatPoint pos) //here pos contains the result
	{
        if (pos == null || notemark == null || notemark.mPos == null) {
        	return false;
        }
        pos.x = notemark.mPos.x;
        pos.y = notemark.mPos.y;
        return true;
	}

	/**
	 * Returns false without touching flags when precur or notemark is null or the selection is
	 * empty. With a non-empty structure document it returns true, setting all flags if
	 * setPosByFixedPos succeeds and only the first otherwise. Without one it returns setFixedPos's
	 * result, with the first flag matching it and the second cleared.
	 */
	public boolean moveNoteToRange(FixedTextSelector precur, Note notemark, FlagPair return_flags)
	{
        if (precur == null || notemark == null || !precur.hasContent()) {
        	return false;
        }

        FloatPoint pos = new FloatPoint();
        // With no point from the selection, the flags are cleared and the note keeps its position.
        if (!fillPointFromRange(precur, pos)) {
        	if (return_flags != null)
        		return_flags.clearAll();	
        	return false;
        }
        
        CEBXStructureDocWrapper strdoc = host.getDocument2().GetStructureDoc();
        if (strdoc != null && !strdoc.IsEmpty()) {
        	
        	boolean succ_save_fix = notemark.setPosByFixedPos(host.getPageNumber(), pos.x, pos.y, strdoc);
        	if (return_flags != null) {
        		if (succ_save_fix)
        			return_flags.setAll();
        		else
        			return_flags.setFirstOnly();
        	}
        	
        	return true;
        }

        boolean succ = notemark.setFixedPos(host.getPageNumber(), pos.x, pos.y);
        if (return_flags != null)
        	return_flags.set(succ, false);
        
    	return succ;
	}
	
	/**
	 * Fails when the selection is empty or has no top rectangle to copy.
	 */
	private boolean fillPointFromRange(FixedTextSelector precur, FloatPoint pos)
	{
        if (!precur.hasContent()) {
        	return false;
        }

        CommonRect rect = new CommonRect();
        if (!precur.copyTopRect(rect)) {
        	return false;
        }
        
        pos.x = rect.left;
        pos.y = rect.top;
        
        return true;
	}
}
