/*
 * Holds plain-text reader settings: a font, a default font size, and integer blank-line and snap
 * modes. The font's path and name are filled in from the inherited default-font helpers the first
 * time they are read, so getCurFontName goes through getCurFontFullPath. Font changes flag both
 * this object and the shared SettingsInfo singleton, while the size and mode setters flag nothing.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.FontSettings;
import com.galvovex.apabikit.view.txt.TXTPageView;

public class TXT extends SettingsBaseInfo {

    private FontInfo mFontInfo;
    private int mDefaultFontSize;
    private int mIngoreBlankLine;
    private int mSnapMode;

    public TXT() {
        this.mFontInfo = FontSettings.getInstance().createFontInfo();
        this.mDefaultFontSize = TXTPageView.defaultPageSize;
        this.mIngoreBlankLine = 2;
        this.mSnapMode = 3;
    }

    public int getBlankLineStrategy() {
        return this.mIngoreBlankLine;
    }

    public String getCurFontFullPath() {
        // A null or empty file name falls back to the default font path, and that path is stored
        // so later calls skip the lookup.
        if ((this.mFontInfo.getFileName() == null) || (this.mFontInfo.getFileName().length() == 0)) {
            this.mFontInfo.setFileName(getGbFontFilePath());
        }
        return this.mFontInfo.getFileName();
    }

    public String getCurFontName() {
        // The name is derived from the path rather than kept on its own, so an empty name still
        // resolves to the font file actually in use.
        if ((this.mFontInfo.getName() == null) || (this.mFontInfo.getName().length() == 0)) {
            String str = getCurFontFullPath();
            this.mFontInfo.setName(getFontNameByPath(str));
        }
        return this.mFontInfo.getName();
    }

    public int getDefaultFontSize() {
        return this.mDefaultFontSize;
    }

    public int getSnapMode() {
        return this.mSnapMode;
    }

    public void resetDefaultFont() {
        String curFontName = getCurFontName();
        // Null-safe comparison: a change is flagged only when the current name differs from the
        // default name, yet name and path below are overwritten in every case.
        if (curFontName == null ? getGbFontName() != null : !curFontName.equals(getGbFontName())) {
            SettingsInfo.getInstance().setChanges(true);
            setChanges(true);
        }

        this.mFontInfo.setName(getGbFontName());
        this.mFontInfo.setFileName(getGbFontFilePath());
    }

    public void setBlankLineStrategy(int value) {
        this.mIngoreBlankLine = value;
    }

    public void setCurFontInfo(FontInfo fontInfo, boolean isChanged) {
        if (fontInfo == null) {
            return;
        }

        String curFontPath = this.mFontInfo.getFileName();
        // Paths compare ignoring case, the name is derived again from the new path instead of
        // taken from fontInfo, and isChanged is written to both the shared settings and this
        // object.
        if ((curFontPath != null) && (!curFontPath.equalsIgnoreCase(fontInfo.getFileName()))) {
            this.mFontInfo.setFileName(fontInfo.getFileName());
            this.mFontInfo.setName(getFontNameByPath(this.mFontInfo.getFileName()));

            SettingsInfo.getInstance().setChanges(isChanged);
            setChanges(isChanged);
        }
    }

    public void setDefaultFontSize(int value) {
        this.mDefaultFontSize = value;
    }

    public void setSnapMode(int value) {
        this.mSnapMode = value;
    }
}
