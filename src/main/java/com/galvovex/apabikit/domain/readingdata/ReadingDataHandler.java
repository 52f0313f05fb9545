/*
 * Callback contract driven by ReadingDataXml. On load it receives beginLoad, then one add call per
 * parsed element, then onLoaded. On save it receives beginSave, then each get list followed by its
 * matching end call, then onSaved with the result.
 */
package com.galvovex.apabikit.domain.readingdata;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;

import java.util.ArrayList;

public interface ReadingDataHandler {
	
	public void onSaved(boolean ok);
	public void onLoaded(boolean ok);

	public void addHighlight(Highlight data);
	public void addDeleteLine(DeleteLine data);
	public void addUnderLine(UnderLine data);
	public void addNote(Note data);
	public void addBookmark(Bookmark data);

	public ArrayList getHighlights();
	public ArrayList getDeleteLines();
	public ArrayList getUnderLines();
	public ArrayList getNotes();
	public ArrayList getBookmarks();

	public void endHighlights();
	public void endDeleteLines();
	public void endUnderLines();
	public void endNotes();
	public void endBookmarks();
	
	public void beginSave();
	public void beginLoad();
}
