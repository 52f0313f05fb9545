/*
 * Holds settings for one book format: separate Chinese and Western fonts, a read mode, and nested
 * note and line settings. A font's path and name are filled in lazily on first read from the
 * base-class defaults, and the name is derived from the path. Changing or resetting a font marks
 * both this object and the SettingsInfo singleton as changed.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.FontSettings;

public class CEBX extends SettingsBaseInfo {
	private FontInfo mCnFontInfo = FontSettings.getInstance().createFontInfo();
	private FontInfo mEnFontInfo = FontSettings.getInstance().createFontInfo();

	/**
	 * 2 means reflow, per isReadModeReflow; the setter accepts any value.
	 */
	private int mReadMode = 2;

	private CEBXNote mCEBXNote = new CEBXNote();

	private CEBXFixed mCEBXFixed = new CEBXFixed();

	public CEBXFixed getCEBXFixed() {
		return this.mCEBXFixed;
	}

	public CEBXNote getCEBXNote() {
		return this.mCEBXNote;
	}

	/**
	 * A null or empty file name is replaced by the base GB font path and stored, so later calls
	 * return that stored value.
	 */
	public String getCnCurFontFullPath() {
		if ((this.mCnFontInfo.getFileName() == null) || (this.mCnFontInfo.getFileName().length() == 0)) {
			String str = getGbFontFilePath();
			this.mCnFontInfo.setFileName(str);
		}
		return this.mCnFontInfo.getFileName();
	}

	/**
	 * A missing name first forces the path default, then getFontNameByPath derives the name from
	 * that path.
	 */
	public String getCnCurFontName() {
		if ((this.mCnFontInfo.getName() == null) || (this.mCnFontInfo.getName().length() == 0)) {
			String str = getCnCurFontFullPath();
			this.mCnFontInfo.setName(getFontNameByPath(str));
		}
		return this.mCnFontInfo.getName();
	}

	/**
	 * Same lazy fill-in as the Chinese font, but from the base ANSI font path.
	 */
	public String getEnCurFontFullPath() {
		if ((this.mEnFontInfo.getFileName() == null) || (this.mEnFontInfo.getFileName().length() == 0)) {
			String str = getAnsiFontFilePath();
			this.mEnFontInfo.setFileName(str);
		}
		return this.mEnFontInfo.getFileName();
	}

	public String getEnCurFontName() {
		if ((this.mEnFontInfo.getName() == null) || (this.mEnFontInfo.getName().length() == 0)) {
			String str = getEnCurFontFullPath();
			this.mEnFontInfo.setName(getFontNameByPath(str));
		}
		return this.mEnFontInfo.getName();
	}

	public int getReadMode() {
		return this.mReadMode;
	}

	public boolean isReadModeReflow() {
		return this.mReadMode == 2;
	}

	public void resetCnDefaultFont() {
		// The flags are raised when the current name is not the same object as the default name.
		// The default name and path are then written in every case.
		if (getCnCurFontName() != getGbFontName()) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		this.mCnFontInfo.setName(getGbFontName());
		this.mCnFontInfo.setFileName(getGbFontFilePath());
	}

	public void resetEnDefaultFont() {
		if (getEnCurFontName() != getAnsiFontName()) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		this.mEnFontInfo.setName(getAnsiFontName());
		this.mEnFontInfo.setFileName(getAnsiFontFilePath());
	}

	public void setCnCurFontInfo(FontInfo fontInfo) {
		if (fontInfo != null) {
			String str = this.mCnFontInfo.getFileName();
			// Acts only when a file name is already set and differs ignoring case; "A.ttf" against
			// "a.TTF" leaves the font and the flags unchanged. The name is rebuilt from the new
			// path, so the argument's own name is not used.
			if ((str != null) && (!str.equalsIgnoreCase(fontInfo.getFileName()))) {
				this.mCnFontInfo.setFileName(fontInfo.getFileName());
				this.mCnFontInfo.setName(getFontNameByPath(this.mCnFontInfo.getFileName()));
				SettingsInfo.getInstance().setChanges(true);
				setChanges(true);
			}
		}
	}

	public void setEnCurFontInfo(FontInfo fontInfo) {
		if (fontInfo != null) {
			String str = this.mEnFontInfo.getFileName();
			// Same rule as the Chinese font: only a different path, ignoring case, updates the
			// font and raises the flags.
			if ((str != null) && (!str.equalsIgnoreCase(fontInfo.getFileName()))) {
				this.mEnFontInfo.setFileName(fontInfo.getFileName());
				this.mEnFontInfo.setName(getFontNameByPath(this.mEnFontInfo.getFileName()));
				SettingsInfo.getInstance().setChanges(true);
				setChanges(true);
			}
		}
	}

	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
}
