/*
 * Holds reader configuration as public mutable fields, each starting at a default declared below.
 * Setters copy their argument straight into the matching field with no range, null or enum checks,
 * so any value, including negatives or null constants, is kept for whatever reads the object
 * later. Fields can also be read and written directly, bypassing the setters. Nothing is
 * synchronized, so writes from one thread while another reads are not guarded.
 */
package com.galvovex.apabikit;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_BLANKLINE_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_HYPHENATION_LANG;
import com.galvovex.apabikit.def.APABIKIT_IMAGEMAP_TYPE;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.APABIKIT_READ_MODE;
import com.galvovex.apabikit.def.APABIKIT_SCREEN_ORIENTATION;
import com.galvovex.apabikit.def.APABIKIT_SLIDE_VERTICAL_EVENT;
import com.galvovex.apabikit.def.APABIKIT_TEXT_ALIGN;
import com.galvovex.apabikit.def.APABIKIT_VIEW_LAYOUT;
import com.galvovex.apabikit.def.ApabiKitAnnObjectStyle;
import com.galvovex.apabikit.def.ApabiKitColor;
import com.galvovex.apabikit.def.ApabiKitPageInfo;
import com.galvovex.apabikit.def.ApabiKitRect;
import com.galvovex.apabikit.def.ApabiKitSize;
import com.galvovex.apabikit.def.ApabiKitViewBackground;

import java.lang.reflect.Array;

public class ApabiKitSettings {
    
    public void setCatalogFilePath(String customCatalogPath) {
        
    }
    
    public void setViewBoundryRect(int bound, int side, int right, int bottom) {
        
    }
    
    /**
     * A null argument keeps the current value, so one part can be changed alone: setAnsiFont(null,
     * path) updates only ansiFontFilePath. The family-name argument is stored in ansiFontFileName.
     */
    public void setAnsiFont(String fontFamilyName, String fontFileName) {
        if (fontFamilyName != null) {
            ansiFontFileName = fontFamilyName;
        }
        if (fontFileName != null) {
            ansiFontFilePath = fontFileName;
        }
    }

    /**
     * Same null rule as setAnsiFont, for the GB fields: a non-null family name goes to
     * gbFontFileName and a non-null file name to gbFontFilePath.
     */
    public void setGBKFont(String fontFamilyName, String fontFileName) {
        if (fontFamilyName != null) {
            gbFontFileName = fontFamilyName;
        }
        if (fontFileName != null) {
            gbFontFilePath = fontFileName;
        }
    }
    
    public void setViewLayout(APABIKIT_VIEW_LAYOUT layoutType) {
        
    }
    
    public void setViewScale(float zoomAmount) {
        
    }
    
    /**
     * Stored without clamping, replacing the default of 200 declared on viewDegree.
     */
    public void setViewDegree(int degree) {
        viewDegree = degree;
    }
    
    public void setViewDegreeByGesture(boolean condition) {
        bEnableAjustLightDegreeByGesture = condition;
    }
    
    public void setViewPressPageLeftEnabled(boolean enabled) {
        
    }
    
    /**
     * Spacing and indent values are copied as given; zero, the field default, and negative values
     * are accepted unchanged.
     */
    public void setLineSpacing(float lineSpacing) {
        lineSpace = lineSpacing;
    }
    
    public void setParaSpacing(float paraSpacing) {
        paraSpace = paraSpacing;
    }
    
    public void setTextAlginType(APABIKIT_TEXT_ALIGN textAlgin) {
        textAlign = textAlgin;
    }
    
    public void setFirstLineIndent(float indent) {
        firstLineIndent = indent;
    }
    
    public void setHyphenationLanguage(APABIKIT_HYPHENATION_LANG lang) {
        nHyphenationLanguage = lang;
    }
    
    /**
     * Each margin setter writes only its own side, so setting all four takes four calls.
     */
    public void setTopPageMargin(int margin) {
        topPageMargin = margin;
    }
    
    public void setBottomPageMargin(int margin) {
        bottomPageMargin = margin;
    }
    
    public void setLeftPageMargin(int margin) {
        leftPageMargin = margin;
    }
    
    public void setRightPageMargin(int margin) {
        rightPageMargin = margin;
    }
    
    public void setAnimationType(APABIKIT_PAGE_ANIMATION animation) {
        animationType = animation;
    }
    
    public void setDirectionReverse(boolean reverseDirection) {
        bDirectionReverse = reverseDirection;
    }
    
    public void setBlankLineStrategyType(APABIKIT_BLANKLINE_STRATEGY strategy) {
        blanklineStrategy = strategy;
    }
    
    /**
     * The int is stored as is, with no conversion or check.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
    
    public void setBackground(ApabiKitViewBackground viewBackground) {
        
    }
    
    public void setScreenOrientation(APABIKIT_SCREEN_ORIENTATION orientation) {
        screenOrientation = orientation;
    }
    
    /**
     * The parameter shadows the field, so this. is required; without it the value would be
     * assigned to itself and the field would keep its default.
     */
    public void setPageTypeForLandcape(APABIKIT_PAGE_TYPE_FOR_LANDCAPE pageTypeForLandcape)
    {
        this.pageTypeForLandcape = pageTypeForLandcape;
    }
    
    public void setReadMode(APABIKIT_READ_MODE mode) {
        readMode = mode;
    }
    
    public void setSlideVerticalEventType(APABIKIT_SLIDE_VERTICAL_EVENT eventType)
    {
        slideVerticalEventType = eventType;
    }
    public void setDataBase(SQLiteDatabase dataBase, Object acount)
    {
        
    }

    public void setHighlightStyle(ApabiKitAnnObjectStyle style) {
        
    }

    public void setUnderlineStyle(ApabiKitAnnObjectStyle style) {
        
    }

    public void setDeletelineStyle(ApabiKitAnnObjectStyle style) {
        
    }

    public void setFreehandStyle(ApabiKitAnnObjectStyle style) {
        
    }

    public void setPagesBreakEnable(boolean enabled) {
        
    }

    public void setPagesBreakInfo(Array pagesBreakInfo) {
        
    }

    //basic properties
	public int zoomLevels = 0;
	/**
	 * These default font fields are not written by any setter in this class; setAnsiFont and
	 * setGBFont change the fields further below.
	 */
	public String defaultAnsiFontFileName = "";
	public String defaultGBFontFileName = "";
	public String defaultAnsiFontFilePath = "";
	public String defaultGBFontFilePath = "";
	public boolean bEnablePagesBreak = false;
	public boolean bEnablePageLelf = false;
	public ApabiKitPageInfo pagesBreakInfo = null; 
	
	/**
	 * These stay empty until setAnsiFont or setGBFont is called with a non-null argument.
	 */
	public String ansiFontFileName = "";
	public String gbFontFileName = "";
	public String ansiFontFilePath = "";
	public String gbFontFilePath = "";
	public boolean bStretch = false;
	/**
	 * No initializer, so it is null until assigned directly.
	 */
	public Bitmap backgroundImage;
	/**
	 * Used when setViewDegree is never called.
	 */
	public int viewDegree = 200;
	public ApabiKitRect boundryRect = null;
	public APABIKIT_VIEW_LAYOUT viewLayoutType;

	//ApabiKit default values.
	public APABIKIT_HYPHENATION_LANG nHyphenationLanguage = APABIKIT_HYPHENATION_LANG.APABIKIT_HYPHENATION_LANG_AUTO;
	public APABIKIT_TEXT_ALIGN textAlign             = APABIKIT_TEXT_ALIGN.APABIKIT_TEXT_ALIGN_LEFT;
	public APABIKIT_PAGE_ANIMATION animationType         = APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_NONE;
	public String directoryOfCatalog = null;
	public boolean bDirectionReverse = false;
	public APABIKIT_BLANKLINE_STRATEGY blanklineStrategy = APABIKIT_BLANKLINE_STRATEGY.APABIKIT_BLANKLINE_STRATEGY_IGNOREALL;
	public APABIKIT_SCREEN_ORIENTATION screenOrientation = APABIKIT_SCREEN_ORIENTATION.APABIKIT_SCREEN_ORIENTATION_STATE_ON;
	public APABIKIT_PAGE_TYPE_FOR_LANDCAPE pageTypeForLandcape = APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_WIDTH;
	public APABIKIT_READ_MODE readMode = APABIKIT_READ_MODE.APABIKIT_READ_STATE_REFLOW;
	/**
	 * Set by setViewDegreeByGesture.
	 */
	public boolean bEnableAjustLightDegreeByGesture = false;
	public APABIKIT_SLIDE_VERTICAL_EVENT slideVerticalEventType = APABIKIT_SLIDE_VERTICAL_EVENT.APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS;
	public boolean isShowShadows = false;
	public boolean bNightMode = false;

	//Colors define
	public ApabiKitColor textColor;
	/**
	 * Seen by readers until setBackgroundColor replaces it; stored as a packed int.
	 */
	public int backgroundColor = 0xffe7decc;

	//Annotation styles
	public ApabiKitAnnObjectStyle highlightStyle = null;
	public ApabiKitAnnObjectStyle underlineStyle = null;
	public ApabiKitAnnObjectStyle deletelineStyle = null;
	public ApabiKitAnnObjectStyle freehandStyle = null;
	public String selectTextImagePath = null;
	public String selectMagicGlassImagePath = null;
	/**
	 * No setter here and no initializer, so it is null unless assigned directly.
	 */
	public APABIKIT_IMAGEMAP_TYPE mapStyle;

	/**
	 * appDPI and scale have no initializers, so they start at Java's zero defaults until assigned
	 * directly.
	 */
	public int appDPI;
	public float scale;
	public float zoomAmount = 0;
	public float lineSpace = 0;
	public float paraSpace = 0;
	public float firstLineIndent = 0;
	public ApabiKitSize pageSize = null;

	public float contentInset = 0.0f;
	/**
	 * Margins start at zero and change only through the four margin setters or direct assignment.
	 */
	public int topPageMargin = 0;
	public int leftPageMargin = 0;
	public int rightPageMargin = 0;
	public int bottomPageMargin = 0;
    
}
