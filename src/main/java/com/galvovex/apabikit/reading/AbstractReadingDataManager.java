/*
 * Keeps the reading data last picked on a page: a note, highlight, underline or delete line, held
 * in readingData. Its methods colour, describe, delete or read text from that object.
 * findReadingData sets the current object, trying the note handler first and then the subclass
 * lookup. The save methods take new marks from subclass finders, stamp them with the author and
 * the colour in the shared MarkColors, and store them through ReadingDataAccessor. Drawing runs
 * only while isAvailable holds, and refreshes first whenever needsRefresh asks for it.
 */
package com.galvovex.apabikit.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.markrender.SelectionOverlay;
import com.galvovex.apabikit.selection.MarkColors;
import com.galvovex.apabikit.selection.MarkRectProvider;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public abstract class AbstractReadingDataManager implements MarkRectProvider {
    protected SelectionOverlay renderView = null;
    /**
     * Current pick; replaced by every findReadingData call, cleared by deleteData, and used by the
     * type, colour and text queries.
     */
    private Object readingData = null;
    protected Context context = null;
    /**
     * Shared MarkColors instance; updateColor writes the last chosen colour per mark kind here,
     * and the save methods read it back.
     */
    protected MarkColors style = MarkColors.getInstance();
    protected String author = null;

    public AbstractReadingDataManager(Context context){
        this.context = context;
    }

    /**
     * A null or empty list gives null. The returned rect is a new rect bounding every element; the
     * list is left as it is.
     */
    protected static CommonRect intersectRects(ArrayList list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Starts from a copy of the first element, so growing minRect never changes the caller's
        // rect. Elements must all be CommonRect; null entries after the first are skipped.
        CommonRect minRect = new CommonRect((CommonRect) list.get(0));
        for (Object rectObj : list) {
            CommonRect rect = (CommonRect) rectObj;

            if (rect != null) {
                if (rect.top < minRect.top){
                    minRect.top = rect.top;
                }
                if (rect.bottom > minRect.bottom){
                    minRect.bottom = rect.bottom;
                }
                if (rect.left < minRect.left){
                    minRect.left = rect.left;
                }
                if (rect.right > minRect.right){
                    minRect.right = rect.right;
                }
            }
        }
        return minRect;
    }

    /**
     * Copies the selection tool's text into the note when a tool exists and holds content;
     * otherwise the note's content is left unchanged.
     */
    private void applyContent(Note note) {
        SelectionTool ctrl = getControl();
        if (ctrl == null) {
            return;
        }
        if (ctrl.hasContent()) {
            note.setContent(ctrl.getContent().text);
        }
    }

    public Rect getRect(BasePageView holder) {
        // Gives null when nothing is picked; otherwise the subclass computes the rect of the
        // current object for this view.
        return readingData == null ? null : this.getRectForData(readingData,holder);
    }
    public abstract void refreshData();

    public abstract boolean isAvailable();
    public abstract Rect getRectForData(Object dataObj, BasePageView pageView);
    protected abstract Object findReadingDataAt(int xInScreen, int yInScreen, BasePageView holder);
    public abstract String getDataText(Object dataObj);

    protected abstract boolean needsRefresh();

    protected abstract void drawData(Canvas canvas, BasePageView holder);
    /**
     * Finds the note or the marked text (highlighted or underlined) at the given position.
     */
    public Object findReadingData(int x, int y, BasePageView holder) {
        // A note found at the point takes priority over marks. Either result replaces readingData,
        // so a miss on both clears the current pick.
        Object note = this.getNoteHandler().createNoteAt(x, y, holder);
        if (note != null) {
            readingData= note;
        }
        else {
            Object result = findReadingDataAt(x,y,holder);
            readingData= result;
        }
        return readingData;
    }

    public void drawRenderView(Canvas canvas, BasePageView holder) {
        if (!isAvailable()){
            return ;
        }
        // Refreshing before drawing keeps renderView in step with the subclass data.
        if (needsRefresh()) {
            refreshData();
        }
        if (renderView != null) {
            renderView.draw(canvas, holder);
        }
    }
    public SelectionOverlay getRenderView() {
        return renderView ;
    }

    @Override
    public ArrayList getRects(CommonBaseForUnderLineAndDeleteLine overlay, BasePageView holder) {
        // Takes rects from the two-argument overload and maps each one to screen space for this
        // view; a null result stays null rather than becoming an empty list.
        ArrayList rects = this.getRects(overlay,true);
        if (rects == null) {
            return null;
        }
        else {
            return mapRects(holder, rects);
        }
    }

    @Override
    public ArrayList getRects(Highlight overlay, BasePageView holder) {
        ArrayList rects = this.getRects(overlay,true);
        if (rects == null) {
            return null;
        }
        else {
            return mapRects(holder, rects);
        }
    }

    protected ArrayList mapRects(BasePageView holder, ArrayList rects) {
        // Builds a new list of screen rects in the same order; the input list is not changed, and
        // every entry must be a CommonRect.
        ArrayList transRects = new ArrayList();

        for (Object rectObj : rects) {
            CommonRect rect = (CommonRect) rectObj;
            transRects.add(holder.toScreenRect(rect));
        }
        return transRects;
    }

    /**
     * 更新已保存的笔记内容
     */
    public boolean updateData(CEBXDocWrapper doc, Note note) {
        // The doc argument is not used; the update goes only through the note handler.
        return this.getNoteHandler().updateNote(note);
    }

    public void draw(Canvas canvas, BasePageView holder) {
        if (!isAvailable()) {
            return;
        }
        if (needsRefresh()) {
            refreshData();
        }
        drawData(canvas, holder);
    }

    public void setAuthor(String author) {
        this.author =  author;
    }

    public boolean hasAuthor() {
        return this.author != null;
    }

    public boolean updateColor(int colorInARGB) {
        // Refuses when nothing is picked or the colour is -1. On success the colour also becomes
        // the default that the matching save method uses next.
        if (readingData == null || colorInARGB == -1) {
            return false;
        }
        if (readingData instanceof DeleteLine) {
            DeleteLine dl = (DeleteLine) readingData;
            // Delete lines share the highlightColor slot, which saveDeleteLine reads; highlights
            // use noteColor, as saveHighlight does.
            this.style.highlightColor = colorInARGB;
            return ReadingDataAccessor.getInstance().setDeleteLineColor(dl.getID(), colorInARGB);
        }
        else  if (readingData instanceof UnderLine) {
            UnderLine ul = (UnderLine) readingData;
            this.style.underlineColor = colorInARGB;
            return ReadingDataAccessor.getInstance().setUnderLineColor(ul.getID(), colorInARGB);
        }
        else  if (readingData instanceof Highlight) {
            Highlight hl = (Highlight) readingData;
            this.style.noteColor = colorInARGB;
            return ReadingDataAccessor.getInstance().setHighlightColor(hl.getID(), colorInARGB);
        }
        else {
            return false;
        }
    }

    public boolean removeNote(Note note) {
        return this.getNoteHandler().removeNote(note);
    }

    public abstract Highlight findHighlight(CEBXDocWrapper doc);

    public boolean saveHighlight(CEBXDocWrapper doc) {
        Highlight hl = findHighlight(doc);

        if (hl == null) {
            return false;
        }

        // Author and colour come from this manager's state, so setAuthor and any colour choice
        // must come before saving.
        hl.author = this.author;
        hl.color = this.style.noteColor;

        return ReadingDataAccessor.getInstance().addUserHighlight(hl);
    }

    public abstract DeleteLine findDeleteLine(CEBXDocWrapper doc);

    public boolean saveDeleteLine(CEBXDocWrapper doc) {
        DeleteLine line = findDeleteLine(doc);
        if (line == null) {
            return false;
        }
        line.author = this.author;
        line.color = this.style.highlightColor;
        return ReadingDataAccessor.getInstance().addUserDeleteLine(line);
    }

    public abstract UnderLine findUnderLine(CEBXDocWrapper doc);

    public boolean saveUnderLine(CEBXDocWrapper doc) {
        UnderLine line = findUnderLine(doc);
        if (line == null) {
            return false;
        }
        line.author = this.author;
        line.color = this.style.underlineColor;
        if (!ReadingDataAccessor.getInstance().addUserUnderLine(line)) {
            return false;
        }
        return true;
    }

    public abstract boolean addNoteToDoc(CEBXDocWrapper doc, Note note);

    public boolean saveNoteToDoc(CEBXDocWrapper doc, Note note) {
        // The steps run in order: first add the note to the document, then copy in the selection
        // text, then store it through the handler. The selection is reset only if all of them
        // succeed; a failure at any step returns false and leaves the selection as it was.
        if (!this.addNoteToDoc(doc, note)) {
            return false;
        }
        applyContent(note);

        if (getNoteHandler().addNote(note)) {
            this.notifyControl();
            return true;
        }
        return false;
    }

    public Note createNote(CEBXDocWrapper doc, String authorName){
        // Returns null when saving fails, so callers get either a stored note or nothing.
        Note note = getNoteHandler().createAuthoredNote(authorName);

        if (!saveNoteToDoc(doc, note)) {
            return null;
        }
        return note;
    }

    public abstract String getDataTextAt(Object dataObj, int range, CEBXPageWrapper page);

    protected void notifyControl() {
        SelectionTool control = getControl();
        if(control == null) {
            return;
        }

        // Resets the selection only when it holds content; with no tool this does nothing.
        if (control.hasContent()) {
            control.reset();
        }
    }

    /**
     * The base version returns null. findReadingData, removeNote, updateData, deleteData,
     * saveNoteToDoc and createNote all call methods on the result without a null check.
     */
    public AbstractNoteHandler getNoteHandler() {
        return null;
    }

    public SelectionTool getControl() {
        return null;
    }

    public int getDataType() {
        // Codes: 0 for nothing picked, 1 for a highlight, 2 for an underline, 3 for a delete line,
        // 4 for a note. Any other object is logged and gives 0.
        int type = 0;
        if (readingData != null) {
            if (readingData instanceof DeleteLine) {
                type = 3;
            }
            else  if (readingData instanceof UnderLine) {
                type = 2;
            }
            else  if (readingData instanceof Highlight) {
                type = 1;
            }
            else if (readingData instanceof Note) {
                type = 4;
            }
            else {
                AppLog.log("ReadingDataMgr", "unexpected reading data type");
            }
        }

        return type;
    }

    public boolean deleteData() {
        if (readingData == null) {
            return false;
        }

        // The pick is cleared before removal, so it is gone even if the accessor or handler
        // reports failure.
        Object dataObj = readingData;
        readingData = null;

        if (dataObj instanceof DeleteLine) {
            DeleteLine dl = (DeleteLine) dataObj;
            return ReadingDataAccessor.getInstance().removeDeleteLine(dl);
        }
        else  if (dataObj instanceof UnderLine) {
            UnderLine ul = (UnderLine) dataObj;
            return ReadingDataAccessor.getInstance().removeUnderLine(ul);
        }
        else  if (dataObj instanceof Highlight) {
            Highlight hl = (Highlight) dataObj;
            return ReadingDataAccessor.getInstance().removeHighlight(hl);
        }
        else  if (dataObj instanceof Note) {
            Note note = (Note) dataObj;
            return this.getNoteHandler().removeNote(note);
        }
        else {
            return false;
        }
    }


    public Note getNote() {
        if (readingData == null) {
            return null;
        }
        else if (readingData instanceof Note) {
            return (Note)readingData;
        }
        else {
            return null;
        }
    }

    public String getDataContent() {
        return readingData == null ? null : getDataText(readingData);
    }

    public boolean hasMarkup() {
        // True only for the three mark kinds; a note or an empty pick gives false.
        return readingData != null && (readingData instanceof DeleteLine || readingData instanceof UnderLine || readingData instanceof Highlight);
    }
}
