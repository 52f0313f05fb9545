/*
 * Serves as the base of settings objects such as PageMargin and gathers the code constants they
 * share for paging, alignment, themes, brightness and spacing. Font lookups go to the FontSettings
 * singleton on each call. Each instance also carries line and paragraph spacing and a change flag.
 * Nothing connects the flag to the spacing setters: it changes only through setChanges.
 */
package com.galvovex.apabikit.domain.settings;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.domain.FontSettings;
import com.galvovex.apabikit.util.FileUtil;

public class SettingsBaseInfo {
    /**
     * Reads the default ANSI font from FontSettings on every call and caches nothing, so a later
     * change there shows up on the next call.
     */
    protected String getAnsiFontFilePath() {
        return FontSettings.getInstance().getDefaultAnsiFont().getFileName();
    }
    protected String getAnsiFontName() {
        return FontSettings.getInstance().getDefaultAnsiFont().getName();
    }
    
    /**
     * The default of 179 lies inside the brightness range of 50 to 255 defined below.
     */
    public static final int DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;

    /**
     * Maps a font path to a display name. Null gives null. A path containing one of the two
     * bundled font file names gives a fixed key, so "/any/dir/DroidSerif-Regular.ttf" returns
     * "DefaultAnsiFontName". Any other path is passed to FontSettings.convertText.
     */
    protected String getFontNameByPath(String path) {
        String realFontName = null;
        if(path == null) {
            realFontName = null;
        } else if(path.contains("DroidSansFallback.ttf")) {
            realFontName = "DefaultGBFontName";
        } else if(path.contains("DroidSerif-Regular.ttf")) {
            realFontName = "DefaultAnsiFontName";
        } else {
            realFontName = FontSettings.getInstance().convertText(path);
            // A null result and an empty result both fall back to the file name that FileUtil
            // takes from the path.
            if(realFontName == null || realFontName.length() == 0) {
                realFontName = FileUtil.getFileNameByPath(path);
            }
        }
        return realFontName;
    }

    
    /**
     * Like the ANSI lookups, this reads FontSettings afresh on every call.
     */
    protected String getGbFontFilePath() {
        return FontSettings.getInstance().getDefaultGbFont().getFileName();
    }
    protected String getGbFontName() {
        return FontSettings.getInstance().getDefaultGbFont().getName();
    }

    public static final int TURN_PAGE_LEFT_RIGHT = 1;
    public static final int TURN_PAGE_RIGHT_LEFT = 2;
    public static final int EVENT_NO_COPE    = 1;
    public static final int STATE_OFF        = 1;
    public static final int STATE_ON         = 2;
    /**
     * INDENT_TYPE_DEFAULT, ALIGN_TYPE_DEFAULT and STYLE_ORIGINAL use -10, outside the positive
     * codes of their groups, and PARA_SPACEING_DEFAULT uses -10.0f in the same way;
     * LINE_GAP_DEFAULT instead uses -1.0f.
     */
    public static final int INDENT_TYPE_DEFAULT = -10;
    public static final int INDENT_TYPE_TWO  = 2;
    public static final int ALIGN_TYPE_LEFT  = 1;
    public static final int ALIGN_TYPE_RIGHT = 2;
    public static final int ALIGN_TYPE_CENTER = 3;
    public static final int ALIGN_TYPE_JUSTIFY = 4;
    public static final int ALIGN_TYPE_DEFAULT = -10;
    public static final int LAST_STATE_GOTO_SET_FROM_MAIN = 1;
    public static final int LAST_STATE_GOTO_SET_FROM_READ = 2;
    
    // blankLine
    public static final int BLANKLINE_COPY       = 0;
    /**
     * Unlike most code groups here, the blank-line codes start at 0.
     */
    public static final int BLANKLINE_SINGLE     = 1;
    public static final int BLANKLINE_IGNOREALL  = 2;
    
    // animation
    public static final int ANIMATION_DEFAULT      = 1;
    public static final int ANIMATION_TRANSLATION   = 2;
    public static final int ANIMATION_VOLUME    = 3;
    
    // screen orientation state
    public static final int SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
    /**
     * The orientation codes are not in declaration order: ON is 1, LANDSCAPE 2 and PORTRAIT 3.
     */
    public static final int SCREEN_ORIENTATION_STATE_ON = 1;
    public static final int SCREEN_ORIENTATION_STATE_PORTRAIT = 3;
    // screen font state
    public static final int REFLOW_FONT_NAME_SANS_SERIF = 1;
    public static final int REFLOW_FONT_NAME_SANS_CALL_BACK  = 2;
    public static final int REFLOW_FONT_NAME_MONOSPACE = 3;
    public static final int REFLOW_FONT_NAME_SERIF = 4;
    
    
    // font
    public static final int REFLOW_FONT_STYLE_NORMAL = 1;
    public static final int REFLOW_FONT_STYLE_BOLD = 2;
    public static final int REFLOW_FONT_STYLE_ITALIC = 3;
    
    // background
    public static final int REFLOW_THEME_DEFALT = 0xFFE7DECC;
    /**
     * The other theme values are ARGB literals with full alpha 0xFF. REFLOW_THEME_NIGHT instead
     * takes its value from the generated resource id R.id.encode_succeeded.
     */
    public static final int REFLOW_THEME_YELLOW = 0xFFEBD798;
    public static final int REFLOW_THEME_GREEN  = 0xFFCCE0C5;
    public static final int REFLOW_THEME_LAMBSKIN = 0xFFEDE0CD;
    public static final int REFLOW_THEME_NIGHT = R.id.encode_succeeded;
    public static final int REFLOW_THEME_BLUE = 0xFFCAD0E6;
    public static final int REFLOW_THEME_PINK = 0xffeac7c4;
    public static final int REFLOW_THEME_WHITE = 0xFFEDEDED;
    public static final int REFLOW_THEME_RICE_YELLOW = 0xFFEEEDD9;
    
    //slide
    public static final int SLIDE_TURN_PAGE = 2;
    public static final int SLIDE_VERTICAL_ADGUST_BRIGHTNESS = 3;
    //double finger zoom
    public static final int DOUBLE_FINGER_EVENT_ZOOM_PAGE = 2;
    
    // readstate
    public static final int READ_STATE_FIXED = 1;
    public static final int READ_STATE_REFLOW = 2;

    public static final String VERSION_NAME_1_0_0 = "1.0.0";
    public static final String VERSION_NAME_1_1_0 = "1.1.0";
    /**
     * Unlike its neighbours, this holds the three-character-plus-dot string "1.2." rather than a
     * full three-part version.
     */
    public static final String VERSION_NAME_1_2 = "1.2.";
    public static final String VERSION_NAME_1_3_0 = "1.3.0";
    public static final String VERSION_NAME_1_4_0 = "1.4.0";
    public static final String VERSION_NAME_1_7_4 = "1.7.4";

    // mybookshelf booklist state
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0;
    /**
     * The bookshelf list states are long values, while the other code groups are int.
     */
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 1;
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD = 2;
    
    // list view and grid view
    public static final int MY_BOOKSHELF_GRID_VIEW = 1;
    public static final int MY_BOOKSHELF_LIST_VIEW = 2;
    public static final int STYLE_ORIGINAL = -10;
    
    public static final int MIN_LINE_WIDTH = 1;
    public static final int DEFAULT_FIXED_LINE_WIDTH = 5;
    
    public final static int DEFAULT_FIXED_LINE_COLOR = 1;
    
    public final static int DEFAULT_NOTE_TEXT_COLOR = 1;
    
    public final static int DEFAULT_NOTE_BACKGROUND_COLOR = 1;
    
    /**
     * Brightness is bounded from 50 to 255, the top of an 8-bit range.
     */
    public static final int MIN_SCREEN_BRIGHTNESS_VALUE = 50;
    public static final int MAX_SCREEN_BRIGHTNESS_VALUE = 255;
    
    public static final float LINE_GAP_ONE = 1.0f;
    public static final float LINE_GAP_ONE_HALF = 1.5f;
    public static final float LINE_GAP_DOUBLE = 2.0f;
    public static final float LINE_GAP_DEFAULT = -1.0f;
    
    
    public static final float PARA_SPACEING_DEFAULT = -10.0f;
    public static final float PARA_SPACEING_ZERO = 0.0f;
    public static final float PARA_SPACEING_HALF = 0.5f;
    public static final float PARA_SPACEING_ONE = 1.0f;
    public static final float PARA_SPACEING_ONE_HALF = 1.5f;
    public static final float PARA_SPACEING_DOUBLE = 2.0f;
    
    /**
     * New instances start at line gap 1.0 and paragraph spacing 0.5, not at the negative DEFAULT
     * values.
     */
    private float mLineSpace = LINE_GAP_ONE;
    private float mParagraphSpace = PARA_SPACEING_HALF;
    /**
     * Starts false; only setChanges alters it, so callers that change spacing must mark the change
     * themselves.
     */
    private boolean mHasChanges = false;
    
    public boolean isChanges() {
        return mHasChanges;
    }

    public void setChanges(boolean mhasChanges) {
        this.mHasChanges = mhasChanges;
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    public float getParagraphSpace() {
        return mParagraphSpace;
    }

    public void setLineSpace(float space) {
        // Any float is stored unchecked, so LINE_GAP_DEFAULT (-1.0f) or a value outside the
        // LINE_GAP constants is kept as given.
        this.mLineSpace = space;
    }

    public void setParagraphSpace(float space) {
        // Like setLineSpace, this stores the value as given and leaves the change flag alone.
        this.mParagraphSpace = space;
    }
}
