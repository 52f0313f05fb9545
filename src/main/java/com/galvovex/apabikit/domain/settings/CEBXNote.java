/*
 * Stores a note text color and background color as plain ints, both starting at 1, with getters
 * and setters that accept any value.
 */
package com.galvovex.apabikit.domain.settings;

public class CEBXNote extends SettingsBaseInfo {
	private int mNoteTextColor = 1;

	private int mNoteBackgroundColor = 1;

	public int getBackgroundColor() {
		return this.mNoteBackgroundColor;
	}

	public int getNoteTextColor() {
		return this.mNoteTextColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mNoteBackgroundColor = backgroundColor;
	}

	public void setNoteTextColor(int noteTextColor) {
		this.mNoteTextColor = noteTextColor;
	}
}
