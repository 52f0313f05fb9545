/*
 * Keeps a document's reading data in memory in five lists (highlights, underlines, delete lines,
 * notes, bookmarks) behind one lazily created instance. loadFrom empties the lists and change
 * flags, then ReadingDataXml fills them through the ReadingDataHandler callbacks. The user-edit
 * methods (addUser, remove, clear, set-color, updateNote, setBookmarks) change the lists and raise
 * change flags, and saveTo writes through ReadingDataXml only when a flag is up. Page and range
 * queries return new objects filled by copyWhollyTo for highlights, underlines and delete lines,
 * but the stored Note objects themselves. synced is false from beginLoad or beginSave until
 * onLoaded or onSaved.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Color;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefContent;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.readingdata.ReadingDataHandler;
import com.galvovex.apabikit.domain.readingdata.ReadingDataXml;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ReadingDataAccessor implements ReadingDataHandler {

	private static ReadingDataAccessor instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * shares one set of lists and flags.
	 */
	public static ReadingDataAccessor getInstance()
	{
		if (instance == null) {
			instance = new ReadingDataAccessor();
		}
		return instance;
	}
	
	private ReadingDataAccessor()
	{	
	}
	
	// data holder
	private ArrayList highlights = new ArrayList();
	private ArrayList underLines = new ArrayList();
	private ArrayList deleteLines = new ArrayList();
	private ArrayList notes = new ArrayList();
	private ArrayList bookmarks = new ArrayList();
	
	// the reading data is in synced state(已经保存到文件或已经从文件加载)
	private boolean synced = true;

	// data changes
	private boolean added = false;
	/**
	 * The change flags, added above included, are raised only by the user-edit methods and cleared
	 * only by resetFlags, which only loadFrom calls; hasChanges ORs them to decide whether saveTo
	 * writes.
	 */
	private boolean modified = false;
	private boolean deleted = false;
	private boolean bookmarkChanged = false;
	
	
	
	private boolean hasChanges()
	{
		return deleted || added || modified || bookmarkChanged;
	}

	private void clearAll()
	{
		highlights.clear();
		underLines.clear();
		deleteLines.clear();
		notes.clear();
		bookmarks.clear();
	}
	
	private void resetFlags()
	{
		added = false;
		modified = false;
		deleted = false;
		bookmarkChanged = false;
	}
	
	
	
	/**
	 * With no flag up nothing is written: the lists are emptied and true is returned. Otherwise
	 * saveToDocument gets this accessor and its result is returned, and this method itself leaves
	 * the lists and flags as they are.
	 */
	public boolean saveTo(CEBXDocWrapper doc)
	{
		boolean result = false;
		
		if (!hasChanges()) { //没变化，不用保存了
			clearAll();
			result = true;
		}
		else {
			result = (new ReadingDataXml()).saveToDocument(doc, this);
		}
		
		return result;
	}
	
	/**
	 * Clearing and resetting first makes a reload start from empty lists with no pending changes,
	 * so entries loaded through the add callbacks never count as edits.
	 */
	public boolean loadFrom(CEBXDocWrapper doc)
	{
		clearAll();
		resetFlags();
		return (new ReadingDataXml()).loadFromDocument(doc, this);
	}
	
	
	@Override
	public ArrayList getNotes()
	{
		return notes;
	}
	
	public synchronized boolean isSynced() 
	{
		return this.synced;
	}
		
	/**
	 * Notes are not cleared here; loadFrom empties them with clearAll before calling the loader.
	 */
	@Override
	public synchronized void beginLoad() {
		
		this.synced = false;
		
		this.bookmarks.clear();
		this.deleteLines.clear();
		this.highlights.clear();
		this.underLines.clear();
		//对象需要保留，只是清空之
	}

	@Override
	public synchronized void beginSave() {

		this.synced = false;

	}

	/**
	 * Handler callback, like the other plain add methods: it appends without raising a change
	 * flag, so data read from the document is not treated as an edit.
	 */
	@Override
	public void addBookmark(Bookmark bookmark) {
		bookmarks.add(bookmark);
	}


	/**
	 * The comparison runs before the list is replaced, so the flag reflects old against new. Null
	 * empties the current list; otherwise the caller's own list object becomes the stored one. Old
	 * empty and new null counts as the same, so no flag is raised.
	 */
	public void setBookmarks(ArrayList data)
	{
		if (!sameBookmarks(data, bookmarks)) {
			bookmarkChanged = true; 
		}
		
		if (data == null) {
			this.bookmarks.clear();
		}
		else{
			this.bookmarks = data;
		}
	}
	
	/**
	 * Two lists that are each null or empty match; otherwise sizes and elements must match in
	 * order, so [a, b] against [b, a] is a change.
	 */
	private boolean sameBookmarks(ArrayList newBookmarks, ArrayList oldBookmarks)
	{
		if (isEmptyList(newBookmarks) || isEmptyList(oldBookmarks)) {
			return isEmptyList(newBookmarks) == isEmptyList(oldBookmarks);
		}
		
		if (newBookmarks.size() != oldBookmarks.size()) {
			return false;
		}
		
		int count = newBookmarks.size();
		for (int i = 0; i < count; i++) {
			if (!((Bookmark)newBookmarks.get(i)).equals((Bookmark)oldBookmarks.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	
	private boolean isEmptyList(ArrayList t)
	{
		return ((t == null) || t.isEmpty()); 
	}
	
	@Override
	public void addDeleteLine(DeleteLine data) {
		deleteLines.add(data);

	}

	@Override
	public void addHighlight(Highlight data) {
		highlights.add(data);
	}

	@Override
	public void addNote(Note data) {
		notes.add(data);
	}

	@Override
	public void addUnderLine(UnderLine data) {
		underLines.add(data);
	}

	@Override
	public ArrayList getDeleteLines() {
		return deleteLines;
	}

	@Override
	public ArrayList getHighlights() {
		return highlights;
	}

	@Override
	public ArrayList getUnderLines() {
		return underLines;
	}

	@Override
	public ArrayList getBookmarks() {
		return bookmarks;
	}

	/**
	 * Each end callback empties its list without touching the change flags.
	 */
	@Override
	public void endNotes() {
		notes.clear();
	}

	@Override
	public void endDeleteLines() {
		deleteLines.clear();
	}

	@Override
	public void endHighlights() {
		highlights.clear();
	}

	@Override
	public void endUnderLines() {
		underLines.clear();
	}

	@Override
	public void endBookmarks() {
		bookmarks.clear();
	}

	/**
	 * synced returns to true even after a failed load; the failure is only logged.
	 */
	@Override
	public synchronized void onLoaded(boolean succ) {
		
		if (!succ) {
			AppLog.error("DataAccessor", "failed to load reading data from file!");
		}
		
		//	数据就位
		this.synced = true;			
	}

	@Override
	public synchronized void onSaved(boolean succ) {
		if (!succ) {
			AppLog.error("DataAccessor", "failed to save reading data to file!");
		}
		//	数据就位
		this.synced = true;			
	}

	
	/**
	 * Matches pageNum exactly and returns the stored Note objects, so changes to them change this
	 * accessor's data.
	 */
	public ArrayList getNotesOnPage(int pageNum)
	{
		ArrayList ret = new ArrayList();
		
		Iterator it = this.notes.iterator();
		while(it.hasNext()) {
			Note n = (Note)it.next();
			if (n.pageNum == pageNum) {
				ret.add(n);
			}
		}
		return ret;
	}
	
	/**
	 * Keeps highlights with valid fixed-flow info whose start-to-end page span includes pageNum,
	 * and returns new objects from createHighlight(false) filled by copyWhollyTo, not the stored
	 * ones.
	 */
	public ArrayList getHighlightsOnPage(int pageNum, boolean forReflow)
	{
		ArrayList ret = new ArrayList();
		
		Iterator it = this.highlights.iterator();
		while(it.hasNext()) {
			Highlight h = (Highlight)it.next();
			if (h.isValidFixedflowInfo() && isOnPage(h.refContent, pageNum)) {
				
				if(h.getID() == -1){
					AppLog.error("DataAccessor", "id not set");
				}
				Highlight expand = ReadingDataObjectCreator.getInstance().createHighlight(false);
				h.copyWhollyTo(expand);
				ret.add(expand);				
			}
		}
				
		return ret;
	}
	
	/**
	 * Same filter and copying as getHighlightsOnPage, for underlines.
	 */
	public ArrayList getUnderLinesOnPage(int pageNum, boolean forReflow)
	{
		ArrayList ret = new ArrayList();

		Iterator it = this.underLines.iterator();
		while(it.hasNext()) {
			UnderLine u = (UnderLine)it.next();
			if (u.isValidFixedflowInfo() && isOnPage(u.getRefContent(), pageNum)) {
				UnderLine expand = ReadingDataObjectCreator.getInstance().createUnderline(false);
				u.copyWhollyTo(expand);
				ret.add(expand);
			}
		}
				
		return ret;
	}
	
	/**
	 * Same filter and copying as getHighlightsOnPage, for delete lines.
	 */
	public ArrayList getDeleteLinesOnPage(int pageNum, boolean forReflow)
	{
		ArrayList ret = new ArrayList();
		
		Iterator it = this.deleteLines.iterator();
		while(it.hasNext()) {
			DeleteLine d = (DeleteLine)it.next();
			if (d.isValidFixedflowInfo() && isOnPage(d.getRefContent(), pageNum)) {
				DeleteLine expand = ReadingDataObjectCreator.getInstance().createDeleteline(false);
				d.copyWhollyTo(expand);
				ret.add(expand);
			}
		}
				
		return ret;
	}
	
	
	/**
	 * Keeps notes that isContainedBy places inside start to end, after a doc-end end is widened by
	 * normalizeEnd; stored objects are returned.
	 */
	public ArrayList getNotesInRange(CxFlowPosition start, CxFlowPosition end, boolean forReflow)
	{
		end = normalizeEnd(end);
		
		ArrayList ret = new ArrayList();
		
		Iterator it = this.notes.iterator();
		while(it.hasNext()) {
			Note t = (Note)it.next();
			if (t.isContainedBy(start, end, forReflow)) {
				ret.add(t);
			}
		}
				
		return ret;
	}

	/**
	 * A highlight matches when getIntersected reports overlap with start to end; the match is
	 * copied, and only when forReflow the copy's start and end reflow positions are set from the
	 * intersection.
	 */
	public ArrayList getHighlightsInRange(CxFlowPosition start, CxFlowPosition end, boolean forReflow)
	{
		end = normalizeEnd(end);
		
		ArrayList ret = new ArrayList();
				
		// Both positions receive getIntersected's output and are reused for every highlight in the
		// loop.
		CxFlowPosition nPosStart = new CxFlowPosition(), nPosEnd = new CxFlowPosition();

		int i= 0;
		Iterator it = this.highlights.iterator();
		while(it.hasNext()) {
			Highlight t = (Highlight)it.next();
			if (t.getIntersected(start, end, nPosStart, nPosEnd)) {
				
				i = t.getID();
				if(i == -1){
					 AppLog.error("DataAccessor", "id not set , reflow get");
				}
				Highlight expand = ReadingDataObjectCreator.getInstance().createHighlight(false);
				t.copyWhollyTo(expand);
				ret.add(expand);
				if(forReflow)
				{
					expand.getStartRefPos().setReflowPos(nPosStart);
					expand.getEndRefPos().setReflowPos(nPosEnd);
				}
			}
		}
				
		return ret;	
	}

	/**
	 * Same matching, copying and reflow handling as getHighlightsInRange, for underlines.
	 */
	public ArrayList getUnderLinesInRange(CxFlowPosition start, CxFlowPosition end, boolean forReflow)
	{
		end = normalizeEnd(end);
		
		ArrayList ret = new ArrayList();

		CxFlowPosition nPosStart = new CxFlowPosition(), nPosEnd = new CxFlowPosition();
				
		int i = 0;
		Iterator it = this.underLines.iterator();
		while(it.hasNext()) {
			UnderLine u = (UnderLine)it.next();
			if (u.getIntersected(start, end, nPosStart, nPosEnd)) {
				
				i = u.getID();
				if(i == -1) {
					 AppLog.error("DataAccessor", "id not set , reflow get");
				}
				UnderLine expand = ReadingDataObjectCreator.getInstance().createUnderline(false);
				u.copyWhollyTo(expand);
				ret.add(expand);
				if(forReflow)
				{
					expand.getStartRefPos().setReflowPos(nPosStart);
					expand.getEndRefPos().setReflowPos(nPosEnd);
				}
			}
		}
				
		return ret;
		 
	}
	
	/**
	 * Same matching, copying and reflow handling as getHighlightsInRange, for delete lines.
	 */
	public ArrayList getDeleteLinesInRange(CxFlowPosition start, CxFlowPosition end, boolean forReflow)
	{
		end = normalizeEnd(end);

		ArrayList ret = new ArrayList();
		
		CxFlowPosition nPosStart = new CxFlowPosition(), nPosEnd = new CxFlowPosition();

		int i= 0;
		Iterator it = this.deleteLines.iterator();
		while(it.hasNext()) {
			DeleteLine d = (DeleteLine)it.next();
			if (d.getIntersected(start, end, nPosStart, nPosEnd)) {
				
				i = d.getID();
				if(i == -1){
					 AppLog.error("DataAccessor", "id not set , reflow get");
				}
				DeleteLine expand = ReadingDataObjectCreator.getInstance().createDeleteline(false);
				d.copyWhollyTo(expand);
				ret.add(expand);
				if(forReflow)
				{
					expand.getStartRefPos().setReflowPos(nPosStart);
					expand.getEndRefPos().setReflowPos(nPosEnd);
				}
			}
		}
				
		return ret;
	}

	/**
	 * A doc-end position becomes (Integer.MAX_VALUE, Integer.MAX_VALUE), so a range ending at the
	 * doc end reaches every later position; any other position is returned as is.
	 */
	private CxFlowPosition normalizeEnd(CxFlowPosition pos)
	{
		//将pos将docEnd处理成一个极大值
		if (pos.isDocEnd()) {
			return new CxFlowPosition(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
		else {
			return pos;
		}
		
	}

	// whether the page lies within the content's start and end pages
	private boolean isOnPage(RefContent content, int pageNum)
	{
		// Inclusive on both ends: for a span of pages 3 to 5, pages 3, 4 and 5 match and page 6
		// does not.
		return content.segRef.getStartPageNo() <= pageNum && pageNum <= content.segRef.getEndPageNo();
	}

	/**
	 * Null returns false with no flag. Otherwise deleted is raised before removal, so it is up
	 * even when the target is not found and false is returned; the list's remove matches by
	 * equals.
	 */
	public boolean removeNote(Note target)
	{
		if (target == null) {
			return false;
		}
		else {
			 if (target.getID() == -1) {
				 AppLog.error("DataAccessor", "the object to delete is with ID -1");
			 }
			this.deleted = true;
			return notes.remove(target);
		}
	}
	
	/**
	 * Same null and flag rules as removeNote, for highlights.
	 */
	public boolean removeHighlight(Highlight target)
	{
		if (target == null) {
			return false;
		}
		else {
			 if (target.getID() == -1) {
				 AppLog.error("DataAccessor", "the object to delete is with ID -1");
			 }
			this.deleted = true;
			return highlights.remove(target);
		}
	}
	
	public boolean removeUnderLine(UnderLine target)
	{
		if (target == null) {
			return false;
		}
		else {
			 if (target.getID() == -1) {
				 AppLog.error("DataAccessor", "the object to delete is with ID -1");
			 }
			this.deleted = true;
			return underLines.remove(target);
		}
	}
	
	/**
	 * Same null and flag rules as removeNote, for delete lines.
	 */
	public boolean removeDeleteLine(DeleteLine target)
	{
		if (target == null) {
			return false;
		}
		else {
			 if (target.getID() == -1) {
				 AppLog.error("DataAccessor", "the object to delete is with ID -1");
			 }
			this.deleted = true;
			return deleteLines.remove(target);
		}
	}
	
	/**
	 * The flag is raised only when there was something to clear, so clearing an empty list does
	 * not make saveTo write.
	 */
	public void clearNotes() {
		if (!notes.isEmpty()) {
			this.deleted = true;
			notes.clear();
		}
	}
	
	public void clearHighlights() {
		if (!highlights.isEmpty()) {
			this.deleted = true;
			highlights.clear();
		}
	}
	
	public void clearUnderLines() {
		if (!underLines.isEmpty()) {
			this.deleted = true;
			underLines.clear();
		}
	}
	
	public void clearDeleteLines() {
		if (!deleteLines.isEmpty()) {
			this.deleted = true;
			deleteLines.clear();
		}
	}
	

	/**
	 * A null on either side counts as unchanged.
	 */
	private boolean contentChanged(Note fromData, Note toData)
	{
		if ((fromData == null) || (toData == null)) {
			return false;
		}
		
		return !fromData.getContent().equals(toData.getContent());
	}

	/**
	 * Finds the first note with newNote's ID; unchanged content returns true with no timestamp or
	 * flag, changed content updates lastModTime and the content and raises modified. No ID match
	 * returns false.
	 */
	public boolean updateNote(Note newNote)
	{
		Iterator it = this.notes.iterator();
		while(it.hasNext()) {
			Note target = (Note)it.next();
			
			if (target.getID() == newNote.getID()) {
				if (!contentChanged(target, newNote)) {
					return true;
				}
				target.lastModTime = Calendar.getInstance().getTime();
				target.setContent(newNote.getContent());
				
				this.modified = true;
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Keeps the stored alpha and takes only RGB from color, e.g. stored 0x80FF0000 with color
	 * 0xFF00FF00 gives 0x8000FF00. modified is raised for any ID match, even if the color ends up
	 * the same.
	 */
	public boolean setHighlightColor(int id, int color)
	{
		boolean result = false;
		
		Iterator it = this.highlights.iterator();
		while(it.hasNext()) {
			Highlight target = (Highlight)it.next();
			
			if (target.getID() == id) {
				//透明度保留，RGB使用color参数
				int currentA = Color.alpha(target.color);
				int newR = Color.red(color);
				int newG = Color.green(color);
				int newB = Color.blue(color);
				
				target.color = Color.argb(currentA, newR, newG, newB);
				
				this.modified = true;
				result = true;
				return result;
			}
		}
		
		return result;
	}

	
	
	/**
	 * Replaces all four ARGB channels, raising modified only when the value differs; any ID match
	 * returns true, no match false.
	 */
	public boolean setUnderLineColor(int id, int color)
	{
		boolean result = false;
		
		Iterator it = this.underLines.iterator();
		while(it.hasNext()) {
			UnderLine target = (UnderLine)it.next();
			
			if (target.getID() == id) {	
				if (target.color != color) {
					target.color = color;
					this.modified = true;
					result = true;
				}
				else {
					result = true;
				}
				
				
				return result;
			}
		}
		
		return result;
	}

	/**
	 * Same rules as setUnderLineColor, for delete lines.
	 */
	public boolean setDeleteLineColor(int id, int color)
	{
		boolean result = false;
		
		Iterator it = this.deleteLines.iterator();
		while(it.hasNext()) {
			DeleteLine target = (DeleteLine)it.next();
			
			if (target.getID() == id) {	
				
				if (target.color != color) {
					target.color = color;
					this.modified = true;
					result = true;
				}
				else {
					result = true;
				}
				return result;
			}
		}
		
		return result;
	}

	/**
	 * The user-add methods raise added, unlike the loading callbacks, so saveTo will write the new
	 * entry.
	 */
	public boolean addUserNote(Note note)
	{
		this.added = true;
		
		return this.notes.add(note);
	}

	public boolean addUserHighlight(Highlight h)
	{
		this.added = true;
		
		return this.highlights.add(h);
	}
	
	public boolean addUserUnderLine(UnderLine u)
	{
		this.added = true;
		
		return this.underLines.add(u);
	}
	
	public boolean addUserDeleteLine(DeleteLine d)
	{
		this.added = true;
		
		return this.deleteLines.add(d);
	}
}
