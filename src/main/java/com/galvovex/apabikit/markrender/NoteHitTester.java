/*
 * Fills dest with a note's anchor in book coordinates; false makes NoteRenderer skip the note.
 */
package com.galvovex.apabikit.markrender;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;

public interface NoteHitTester {
	boolean hitTest(Note note, FloatPoint dest);
}
