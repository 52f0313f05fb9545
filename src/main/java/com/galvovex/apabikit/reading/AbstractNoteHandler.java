/*
 * Base class for note handling. Subclasses find notes at screen points and supply the annotations
 * to draw. This class drives a NoteRenderer and passes add, update and remove calls to the shared
 * ReadingDataAccessor. setSource must run before drawing, because it builds the renderer that
 * drawAnnotations and loadIcons use, and each later call replaces it.
 */
package com.galvovex.apabikit.reading;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.domain.doc.cebx.ReadingDataAccessor;
import com.galvovex.apabikit.markrender.NoteHitTester;
import com.galvovex.apabikit.markrender.NoteRenderer;
import com.galvovex.apabikit.view.BasePageView;

import java.util.ArrayList;

public abstract class AbstractNoteHandler {
    /**
     * Stays null until setSource runs; loadIcons checks for that, but drawAnnotations and
     * getRenderer do not.
     */
    private NoteRenderer renderer = null;

    public  abstract Note createNoteAt(int screenXpos, int screenYpos, BasePageView holder);

    /**
     * Builds the note through the ReadingDataObjectCreator singleton, passing true, and stamps the
     * author; the note is not stored until addNote is called.
     */
    public Note createAuthoredNote(String authorName) {
        Note note = ReadingDataObjectCreator.getInstance().createNote(true);
        note.author = authorName;
        return note;
    }

    protected NoteRenderer getRenderer() {
        return renderer;
    }

    protected abstract ArrayList getAnnotations();

    public void drawAnnotations(Canvas canvas, BasePageView pageView) {
        // Gives the renderer the subclass's list again on every draw, so the drawing follows the
        // current data.
        renderer.setNotes(getAnnotations());
        renderer.draw(canvas, pageView);
    }

    public void setSource(NoteHitTester source) {
        renderer = new NoteRenderer(source);
    }

    public boolean removeNote(Note note) {
        return ReadingDataAccessor.getInstance().removeNote(note);
    }

    public boolean addNote(Note note) {
        return ReadingDataAccessor.getInstance().addUserNote(note);
    }

    public boolean updateNote(Note note) {
        return ReadingDataAccessor.getInstance().updateNote(note);
    }

    /**
     * load the icon identified by resID in resource
     * @param rest: resource to load data from
     * @param resID: id of the icon in the resource
     * @return false if no renderer is set or loading fails.
     */
    public boolean loadIcons(Resources rest, int resID) {
        if (renderer == null) {
            return false;
        }
        return renderer.loadIcon(rest, resID);
    }

}
