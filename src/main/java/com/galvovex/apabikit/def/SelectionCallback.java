/*
 * Callbacks for a selection view: showing, hiding, placing and querying its menu, reporting
 * clicked notes and page turns, shading a vertical band and naming a video path that cannot be
 * played.
 */
package com.galvovex.apabikit.def;

import android.graphics.Rect;

public abstract interface SelectionCallback {
	public abstract void hideMenu();

	public abstract void hideMenuAndTime();

	public abstract boolean isMenuShowing();

	public abstract void onNoteClicked(Note note);

	public abstract void onTurnPage();

	public abstract void popupMenuForAnnotationEdit();

	public abstract void popupMenuOnNothingSelected();

	public abstract void popupMenuOnTextSelected(boolean isShowAnnotation);

	public abstract void setMenuPosition(Rect rect);

	public abstract void shadeRect(int top, int bottom);

	public abstract void showMenuAndTime();

	public abstract void videoUnsupported(String path);
}
