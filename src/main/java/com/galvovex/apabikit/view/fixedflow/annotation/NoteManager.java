/*
 * Note handler for fixed-layout pages. It lists the notes on the view's current page from
 * ReadingDataAccessor and gives each note's stored position to hit tests. New notes are placed at
 * the top-left corner of the selection's topmost rectangle. The constructor registers the instance
 * as its own hit-test source.
 */
package com.galvovex.apabikit.view.fixedflow.annotation;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.markrender.NoteHitTester;
import com.galvovex.apabikit.markrender.NoteRenderer;
import com.galvovex.apabikit.reading.AbstractNoteHandler;
import com.galvovex.apabikit.selection.FlagPair;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.cebx.PageInteraction;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class NoteManager extends AbstractNoteHandler implements NoteHitTester {
	private PageInteraction readerView = null;
	
	public NoteManager(PageInteraction readerView){
		super();
		setSource(this);
		this.readerView = readerView;
	}
	
	@Override
	protected ArrayList getAnnotations() {
		int pageNum = readerView.getPageNumber();
		return ReadingDataAccessor.getInstance().getNotesOnPage(pageNum);
	}

	@Override
	public boolean hitTest(Note note, FloatPoint out) {
		boolean result = false;
		
		if ((out != null) && (note != null) && (note.mPos != null)){
			out.x = note.mPos.x;
			out.y = note.mPos.y;
			result = true;
		}
		return result;
	}

	/**
	 * Returns false for a null selection or note, or an empty selection. Without a structured
	 * document (null or empty), only the fixed page position is stored and changed gets (result,
	 * false). Otherwise the position is set through the structure, changed is set fully or
	 * first-only depending on whether the note moved, and the result is true either way. When no
	 * point can be taken from the selection, changed is cleared.
	 */
	public boolean setNotePosition(FixedFlowSelection sel, Note note, FlagPair changed) {
		boolean result = false;
		
		if ((sel != null) && (note != null) && (sel.hasContent())){
			FloatPoint point = new FloatPoint();
			if (fillPointFromRect(sel, point)){
				CEBXStructureDocWrapper structDoc = readerView.getDocument2().GetStructureDoc();
				if ((structDoc == null) || structDoc.IsEmpty()){
					result = note.setFixedPos(readerView.getPageNumber(), point.x, point.y);
					if (changed != null){
						changed.set(result, false);
					}
				} else {
					boolean moved = note.setPosByFixedPos(readerView.getPageNumber(), 
							point.x, point.y, structDoc);
					
					if (changed != null){
						if (moved){
							changed.setAll();
						} else {
							changed.setFirstOnly();
						}
					}
					result = true;
				}
			} else {
				if (changed != null){
					changed.clearAll();
				}
			}
				
		}
		
		return result;
	}
	
	/**
	 * Uses the top-left corner of the topmost selection rect.
	 */
	private boolean fillPointFromRect(FixedFlowSelection fixedSel, FloatPoint out){
		boolean result = false;
		if (fixedSel.hasContent()){
			CommonRect rect = new CommonRect();
			if (fixedSel.getTopRect(rect)){
				out.x = rect.left;
				out.y = rect.top;
				result = true;
			}
		}
		return result;
	}

	@Override
	public Note createNoteAt(int x, int y, BasePageView pageView) {
		NoteRenderer renderer = getRenderer();
		if (renderer != null){
			ArrayList<Note> notes = ReadingDataAccessor.getInstance().getNotesOnPage(readerView.getPageNumber());
			for (Note note : notes){
				if (renderer.hitTest(x, y, pageView.toScreenPoint(note.mPos)))
					return note;
			}
		}
		return null;
	}

}
