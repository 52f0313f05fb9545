/*
 * Holds one font setting, defaulting lazily to the base GB font path and a name derived from it.
 * Flags are raised on a reset or on a path change.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.FontSettings;

public class PDF extends SettingsBaseInfo  {
	private FontInfo mFontInfo = FontSettings.getInstance().createFontInfo();

	/**
	 * A null or empty file name is replaced by the GB font path and stored.
	 */
	public String getCurFontFullPath() {
		if ((this.mFontInfo.getFileName() == null) || (this.mFontInfo.getFileName().length() == 0)) {
			String str = getGbFontFilePath();
			this.mFontInfo.setFileName(str);
		}
		return this.mFontInfo.getFileName();
	}

	/**
	 * A missing name forces the path default first, then the name is derived from that path.
	 */
	public String getCurFontName() {
		if ((this.mFontInfo.getName() == null) || (this.mFontInfo.getName().length() == 0)) {
			String str = getCurFontFullPath();
			this.mFontInfo.setName(getFontNameByPath(str));
		}
		return this.mFontInfo.getName();
	}

	public void resetDefaultFont() {
		// Flags are raised when the name object differs from the default name object; the default
		// name and path are written in every case.
		if (getCurFontName() != getGbFontName()) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		this.mFontInfo.setName(getGbFontName());
		this.mFontInfo.setFileName(getGbFontFilePath());
	}

	public void setCurFontInfo(FontInfo fontInfo) {
		if (fontInfo != null) {
			String str = this.mFontInfo.getFileName();
			// Updates only when a path is already set and the new one differs ignoring case; the
			// name is rebuilt from that path.
			if ((str != null) && (!str.equalsIgnoreCase(fontInfo.getFileName()))) {
				this.mFontInfo.setFileName(fontInfo.getFileName());
				this.mFontInfo.setName(getFontNameByPath(this.mFontInfo.getFileName()));
				SettingsInfo.getInstance().setChanges(true);
				setChanges(true);
			}
		}
	}
}
