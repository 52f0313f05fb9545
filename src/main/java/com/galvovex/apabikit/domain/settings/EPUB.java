/*
 * Holds format settings for Chinese and Western fonts, a text alignment and a paragraph indent,
 * which start at 1 and 2.0. Font path and name fill in lazily from base-class defaults, with the
 * name derived from the path. Font changes and resets mark this object and the SettingsInfo
 * singleton as changed.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.FontSettings;

public class EPUB extends SettingsBaseInfo {
	private FontInfo mCnFontInfo = null;
	private FontInfo mEnFontInfo = null;
	private int mAlign;
	private float mIndent;

	public EPUB() {
		this.mCnFontInfo = FontSettings.getInstance().createFontInfo();
		this.mEnFontInfo = FontSettings.getInstance().createFontInfo();
		this.mAlign = 1;
		this.mIndent = 2.0F;
	}

	public int getAlign() {
		return this.mAlign;
	}

	/**
	 * A null or empty file name is replaced by the base GB font path and kept for later calls.
	 */
	public String getCnCurFontFullPath() {
		if ((this.mCnFontInfo.getFileName() == null) || (this.mCnFontInfo.getFileName().length() == 0)) {
			String str = getGbFontFilePath();
			this.mCnFontInfo.setFileName(str);
		}
		return this.mCnFontInfo.getFileName();
	}

	/**
	 * A missing name forces the path default first, then getFontNameByPath derives it.
	 */
	public String getCnCurFontName() {
		if ((this.mCnFontInfo.getName() == null) || (this.mCnFontInfo.getName().length() == 0)) {
			String str = getCnCurFontFullPath();
			this.mCnFontInfo.setName(getFontNameByPath(str));
		}
		return this.mCnFontInfo.getName();
	}

	/**
	 * Falls back to the base ANSI font path when the stored name is null or empty.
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

	public float getIndent() {
		return this.mIndent;
	}

	public void resetCnDefaultFont() {
		// Flags are raised when the name object differs from the default name object; the default
		// name and path are written in every case.
		if (getCnCurFontName() != getGbFontName()) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		this.mCnFontInfo.setName(getGbFontName());
		this.mCnFontInfo.setFileName(getGbFontFilePath());
	}

	public void resetEnDefaultFont() {
		// Same as the Chinese reset, using the ANSI font name and path.
		if (getEnCurFontName() != getAnsiFontName()) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		this.mEnFontInfo.setName(getAnsiFontName());
		this.mEnFontInfo.setFileName(getAnsiFontFilePath());
	}

	public void setAlign(int align) {
		this.mAlign = align;
	}

	public void setCnCurFontInfo(FontInfo fontInfo) {
		if (fontInfo != null) {
			String str = this.mCnFontInfo.getFileName();
			// Acts only when a path is already set and differs ignoring case. The name comes from
			// the new path, not from the argument.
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
			// Same rule as the Chinese font: an unchanged path, ignoring case, leaves the font and
			// flags untouched.
			if ((str != null) && (!str.equalsIgnoreCase(fontInfo.getFileName()))) {
				this.mEnFontInfo.setFileName(fontInfo.getFileName());
				this.mEnFontInfo.setName(getFontNameByPath(this.mEnFontInfo.getFileName()));
				SettingsInfo.getInstance().setChanges(true);
				setChanges(true);
			}
		}
	}

	public void setIndent(float indent) {
		this.mIndent = indent;
	}
}
