/*
 * Holds one shared set of reader preferences: common options, one settings object per document
 * format (TXT, CEBX, PDF, EPUB), bookshelf, page margin and annotation objects, the last reader
 * version and a few flags. Values from ApabiKitSettings come in through updateSettingInfo. It
 * always applies the common block, then the block for the given document type. Private switch
 * helpers turn the kit's enum choices into integer codes on the way. Callers reach the same
 * instance through getInstance, and the section getters hand out the held objects, so every caller
 * sees changes made through them.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.FontSettings;
import com.galvovex.commondef.Hyphen;

public final class SettingsInfo extends SettingsBaseInfo
{
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static SettingsInfo mInstance = null;
    
    /**
     * 公共配置信息
     */
    private Common              mCommon   = new Common();
    
    /**
     * TXT文档设置信息
     */
    private TXT                 mTXT      = new TXT();
    
    /**
     * Cebx文档设置信息
     */
    private CEBX                mCEBX     = new CEBX();
    
    /**
     * PDF文档设置信息
     */
    private PDF                 mPDF      = new PDF();

    /**
     *  EPUB文档设置信息
     */
    private EPUB                mEPUB     = new EPUB();
    
    /**
     * 书架配置信息
     */
    private Bookshelf           mBookshelf         = new Bookshelf();
    
    /**
     * 页边栏的配置信息
     */
    private PageMargin          mPageMargin        = new PageMargin();
    
    /**
     * 笔记的定制信息
     */
    private Annotations         mAnnotation         = new Annotations();
    
    /**
     * 最近一次启动阅读器的版本信息
     */
    private String              mLastReaderVersion = "";
    
    /**
     * getFileStorePath overwrites this field before returning it, so a path stored by
     * setFileStorePath lasts only until the next getFileStorePath call.
     */
    private String              mFileStorePath;
    
    /**
     * 书架换置换时，是否重新把原先的所有书拷入新的路径下。
     */
    private boolean             mIsReserveOldBooksWhenFolderChanged;
    /**
     * 用户是否变更了翻页动画的类型。
     */
    private boolean             mHasTurnPageAnimationChanged;
    
    /**
     * 是否关闭版本升级提示
     */
    private int closeUpgradeTipsState=1;
    
    
    /**
     * The constructor is private, so this is the only way to get an instance. The first call
     * creates it, and every later call returns that same object.
     */
    public static SettingsInfo getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SettingsInfo();
        }
        
        return mInstance;
    }
    
    private SettingsInfo()
    {
    }
    
    /**
     * 比较两个版本号的大小（按字符串比较）
     * @return 0：表示相等
     * 正数：表示当前版本号比较版本号高
     * 负数：表示当前版本号比较版本号低
     */
    public int compareVersion(String compareVersionNum)
    {
        // This is a plain String comparison done character by character, not a numeric one. "1.10"
        // against "1.9" differs at the third character, where '1' sorts below '9', so the result
        // is negative even though 10 > 9. While the stored version is still the initial empty
        // string, any non-empty argument gives a negative result. A null argument throws
        // NullPointerException.
        return mLastReaderVersion.compareTo(compareVersionNum);
    }
    
    public Annotations getAnnotationSettings()
    {
        // Returns the held object itself, as the other section getters do, so edits made through
        // it change the shared settings.
        return mAnnotation;
    }
    
    public Bookshelf getBookShelfSettings()
    {
        return mBookshelf;
    }
    
    public CEBX getCEBXSettings()
    {
        return mCEBX;
    }

    public int getCloseUpgradeTipsState() {
		return closeUpgradeTipsState;
	}
    
    public Common getCommonSettings()
    {
        return mCommon;
    }
    
    public EPUB getEPUBSettings()
    {
        return mEPUB;
    }
    
    public String getFileStorePath()
    {
    	// Reloads the path from ApabiKitManager's base directory on every call, replacing any
    	// value that setFileStorePath stored.
    	mFileStorePath = ApabiKitManager.getInstance().getBaseDir();
        return mFileStorePath;
    }
    
    public PDF getPDFSettings()
    {
        return mPDF;
    }
    
    public PageMargin getPageMarginSettings()
    {
        return mPageMargin;
    }
    
    public String getReaderVersion()
    {
        return mLastReaderVersion;
    }
    
    public TXT getTXTSettings()
    {
        return mTXT;
    }
    
    /**
     * 判断书架换置换时，是否重新把原先的所有书拷入新的路径下。
     */
    public boolean isReserveOldBooksWhenFolderChanged()
    {
        return mIsReserveOldBooksWhenFolderChanged;
    }
    
    /**
     * 判断版本号是否相同，返回True时表示相同，否则表示不相同
     * @param compareVersionNum 被比较的版本号
     * @return boolean 返回true为相同，false为不相同
     */
    public boolean isSameVersion(String compareVersionNum)
    {
        // A null argument gives false instead of an exception. Otherwise the match ignores case,
        // so "V1.0" and "v1.0" count as the same version.
        return compareVersionNum == null ? false : (mLastReaderVersion.equalsIgnoreCase(compareVersionNum));
    }
    
    public boolean isTurnPageAnimationChanged()
    {
        return mHasTurnPageAnimationChanged;
    }

    public void setCloseUpgradeTipsState(int closeUpgradeTipsState) {
		this.closeUpgradeTipsState = closeUpgradeTipsState;
	}
    
    public void setFileStorePath(String path)
    {
        // A null path is ignored and the previous value is kept.
        if (path != null)
        {
            mFileStorePath = path;
        }
    }
    
    
    public void setReaderVersion(String code)
    {
        // Stored as given. compareVersion and isSameVersion call methods on this value, so they
        // need it to be non-null.
        mLastReaderVersion = code;
    }
    
    public void setReserveOldBooksWhenFolderChanged(boolean needReserve)
    {
        mIsReserveOldBooksWhenFolderChanged = needReserve;
    }
    
    public void setTurnPageAnimationChanged(boolean hasChange)
    {
        mHasTurnPageAnimationChanged = hasChange;
    }
    
    /**
     * Applies settings in a fixed order: common values first, then only the section for document
     * type t. A PDF type, for example, refreshes mCommon, mPageMargin and mPDF but leaves the TXT,
     * CEBX and EPUB objects as they were.
     */
    public void updateSettingInfo(ApabiKitSettings s, APABIKIT_DOC_TYPE t)
    {
        // 更新公共配置
        loadCommon(s);
        
        switch (t)
        {
            case APABIKIT_DOC_TYPE_TXT:
                // 更新TXT配置
                loadTXT(s);
                break;
                
            case APABIKIT_DOC_TYPE_PDF:
                // 更新PDF配置
                loadPDF(s);
                break;
                
            case APABIKIT_DOC_TYPE_CEBX:
                // 更新CEBX配置
                loadCEBX(s);
                break;
                
            case APABIKIT_DOC_TYPE_EPUB:
            	// 更新EPUB配置
            	loadEPUB(s);
            	break;
            	
            // Any other document type gets only the common update done above.
            default:
                break;
        }
    }
    
    /**
     * 获取滑动事件
     * @param s
     * @return
     */
    private SlideEvent getSlideEvent(ApabiKitSettings s)
    {
        // A fresh SlideEvent is built on each call. Only the vertical code is set, so the
        // horizontal code keeps SlideEvent's initial value of 2.
        SlideEvent event = new SlideEvent();
        
        //上滑动，下滑动事件(上，下,无事件)
        switch (s.slideVerticalEventType)
        {
            case APABIKIT_SLIDE_TURN_PAGE:
                // Vertical codes: turn page 2, brightness adjustment 3, no handling 1. Any other
                // value also falls through to 1 in the default branch.
                event.setSlideVertical(2);
                break;
                
            case APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS:
                event.setSlideVertical(3);
                break;
                
            case APABIKIT_EVENT_NO_COPE:
                event.setSlideVertical(1);
                break;
                
            default:
                event.setSlideVertical(1);
                break;
         
        }
        return event;
    }
    
    /**
     * 获取横屏模式的比例下的阅读方式
     * @param s
     * @return
     */
    private int getZoomTypeLandscapeView(ApabiKitSettings s)
    {
        // Fit width maps to 1 and fit page to 2. Any other value keeps the initial 1, so fit width
        // is the fallback.
        int zoomtype = 1;
        
        switch (s.pageTypeForLandcape)
        {
            case APABIKIT_PAGE_FIT_WIDTH:
                zoomtype = 1;
                break;
                
            case APABIKIT_PAGE_FIT_PAGE:
                zoomtype = 2;
                break;
        }
        return zoomtype;
    }
    
    /**
     * 获取当前动画类型
     * @param s
     * @return
     */
    private int loadAnimationType(ApabiKitSettings s)
    {
        // No animation maps to 1, slide to 2 and curl to 3. Unlisted values give 1, the same as no
        // animation.
        int ani = 1;
        
        switch (s.animationType)
        {
            case APABIKIT_ANIMATION_NONE:
                ani = 1;
                break;
                
            case APABIKIT_ANIMATION_SLIDE:
                ani = 2;
                break;
                
            case APABIKIT_ANIMATION_CURL:
                ani = 3;
                break;
                
            default:
                ani = 1;
                break;
        }
        return ani;
    }
    
    /**
     * 获取当前空行处理模式
     * @param s
     * @return
     */
    private int loadBlankLineStrategy(ApabiKitSettings s)
    {
        // The codes do not follow the enum order: copy is 0, single is 1 and ignore-all is 2.
        // Unlisted values keep 1, the single-line code.
        int bls = 1;
        
        switch (s.blanklineStrategy)
        {
            case APABIKIT_BLANKLINE_STRATEGY_SINGLE:
                bls = 1;
                break;
            case APABIKIT_BLANKLINE_STRATEGY_COPY:
                bls = 0;
                break;
            case APABIKIT_BLANKLINE_STRATEGY_IGNOREALL:
                bls = 2;
                break;
        }
        
        return bls;
    }
    
    /**
     * 加载CEBX类型文档配置信息
     * @param s
     */
    private void loadCEBX(ApabiKitSettings s)
    {
        //解析字体
        mCEBX.setCnCurFontInfo(loadFontInfo(s.gbFontFilePath, s.gbFontFileName));
        // The Chinese font comes from the gb path and name, and the English font from the ansi
        // pair. Each one is a separate FontInfo obtained through loadFontInfo.
        mCEBX.setEnCurFontInfo(loadFontInfo(s.ansiFontFilePath, s.ansiFontFileName));
        
        //解析行间距及段间距
        mCEBX.setLineSpace(s.lineSpace);
        mCEBX.setParagraphSpace(s.paraSpace);
        
        //设置阅读模式
        mCEBX.setReadMode(loadReadMode(s));
    }
    
    
    /**
     * 加载公共配置信息
     * @param s
     */
    private void loadCommon(ApabiKitSettings s)
    {
        //解析连字
        mCommon.setHyphen(loadHyphen(s));
        
        //设置当前动画状态
        mCommon.setPageAnimation(loadAnimationType(s));
        
        //设置翻页区域事件的方向
        mCommon.getTurnPageArea().setTurnPageAreaValue(s.bDirectionReverse ? 2
                : 1);
        
        
        //设置滑动事件
        mCommon.setSlideEvent(getSlideEvent(s));
        
        //设置屏幕亮度级别
        mCommon.setScreenLightState(s.viewDegree);

        //设置屏幕朝向的类型
        mCommon.setScreenOrientation(loadScreenOrientation(s));
        
        //设置横屏显示的类型
        mCommon.setZoomTypeForLandscapeView(getZoomTypeLandscapeView(s));
        
        //设置阅读主题
        mCommon.setTheme(s.backgroundColor);
        
        //设置页边距
        mPageMargin.setBottom(s.bottomPageMargin);
        // Margins are written to mPageMargin, not mCommon. They are still refreshed on every
        // update, because loadCommon runs for every document type.
        mPageMargin.setTop(s.topPageMargin);
        mPageMargin.setRight(s.rightPageMargin);
        mPageMargin.setLeft(s.leftPageMargin);
    }

    /**
     * 解析EPUB的配置信息
     * @param s
     */
    private void loadEPUB(ApabiKitSettings s)
    {
        //解析字体
        mEPUB.setCnCurFontInfo(loadFontInfo(s.gbFontFilePath, s.gbFontFileName));
        mEPUB.setEnCurFontInfo(loadFontInfo(s.ansiFontFilePath, s.ansiFontFileName));
        
        //设置行间距和段间距的大小
        mEPUB.setLineSpace(s.lineSpace);
        mEPUB.setParagraphSpace(s.paraSpace);
        
        //设置文本的对齐方式
        mEPUB.setAlign(loadTextAlign(s));
        
        //设置段首缩进
        mEPUB.setIndent(s.firstLineIndent);
    }
    
    /**
     * 根据字体文件路径和字体名生成FontInfo消息结构
     * @param fileName
     * @param name
     * @return
     */
    private FontInfo loadFontInfo(String fileName, String name)
    {
        // Gets a FontInfo from FontSettings' createFontInfo. The first argument is stored as its
        // file name; callers pass a font file path there. The second argument is stored as its
        // name.
        FontInfo fo = FontSettings.getInstance().createFontInfo();
        fo.setFileName(fileName);
        fo.setName(name);
        return fo;
    }
    
    /**
     * 解析连字消息结构
     * @param s
     * @return
     */
    private Hyphen loadHyphen(ApabiKitSettings s)
    {
        // Hyphenation codes: none 0, auto 1, English 2, German 3. Any other value leaves the
        // language as the new Hyphen had it.
        Hyphen hyphen = new Hyphen();
        
        switch (s.nHyphenationLanguage)
        {
            case APABIKIT_HYPHENATION_LANG_NONE:
                hyphen.setLanguage(0);
                break;
            case APABIKIT_HYPHENATION_LANG_AUTO:
                hyphen.setLanguage(1);
                break;
            case APABIKIT_HYPHENATION_LANG_ENGLISH:
                hyphen.setLanguage(2);
                break;
                
            case APABIKIT_HYPHENATION_LANG_GERMAN:
                hyphen.setLanguage(3);
                break;
            
        }
        
        return hyphen;
    }
    
    /**
     * 加载PDF配置信息
     * @param s
     */
    private void loadPDF(ApabiKitSettings s)
    {
        //解析字体
        mPDF.setCurFontInfo(loadFontInfo(s.gbFontFilePath, s.gbFontFileName));
    }
    
    /**
     * 读取阅读模式
     * @param s
     * @return
     */
    private int loadReadMode(ApabiKitSettings s)
    {
        // Fixed layout maps to 1 and reflow to 2. Unlisted values keep 2, so reflow is the
        // fallback.
        int readMode = 2;
        
        switch (s.readMode)
        {
            case APABIKIT_READ_STATE_FIXED:
                readMode = 1;
                break;
                
            case APABIKIT_READ_STATE_REFLOW:
                readMode = 2;
                break;
        }
        
        return readMode;
    }
    
    /**
     * 读取当前屏幕模式
     * @param s
     * @return
     */
    private int loadScreenOrientation(ApabiKitSettings s)
    {
        // Portrait maps to 3, landscape to 2 and the on state to 1. Unlisted values keep 1.
        int screenModel = 1;
        
        switch (s.screenOrientation)
        {
            case APABIKIT_ORIENTATION_STATE_PORTRAIT:
                screenModel = 3;
                break;
                
            case APABIKIT_SCREEN_ORIENTATION_STATE_LANDSCAPE:
                screenModel = 2;
                break;
                
            case APABIKIT_SCREEN_ORIENTATION_STATE_ON:
                screenModel = 1;
                break;
        }
        
        return screenModel;
    }
    
    /**
     * 加载TXT配置信息
     * @param s
     */
    private void loadTXT(ApabiKitSettings s)
    {
        //解析字体
        mTXT.setCurFontInfo(loadFontInfo(s.gbFontFilePath, s.gbFontFileName), false);
        
        //解析行间距
        mTXT.setLineSpace(s.lineSpace);
        
        //解析段间距
        mTXT.setParagraphSpace(s.paraSpace);
        
        //解析空白行处理类型
        mTXT.setBlankLineStrategy(loadBlankLineStrategy(s));
        
        //读取吸附模式
        mTXT.setSnapMode(loadSnapMode(s));
        
    }
    
    /**
     * 文本对齐方式
     * @param s
     * @return
     */
    private int loadTextAlign(ApabiKitSettings s)
    {
        // Left 1, right 2, center 3, justify 4. The default choice and unlisted values give -10.
        // Right and center use different codes here than in loadSnapMode.
        int align = -10;
        
        switch (s.textAlign)
        {
            case APABIKIT_TEXT_ALIGN_DEFAULT:
                align = -10;
                break;
                
            case APABIKIT_TEXT_ALIGN_LEFT:
                align = 1;
                break;
                
            case APABIKIT_TEXT_ALIGN_CENTER:
                align = 3;
                break;
                
            case APABIKIT_TEXT_ALIGN_RIGHT:
                align = 2;
                break;
                
            case APABIKIT_TEXT_ALIGN_JUSTIFY:
                align = 4;
                break;
        }
        
        return align;
    }
    
    /**
     * 根据文本对齐方式读取吸附模式
     * @param s
     * @return
     */
    private int loadSnapMode(ApabiKitSettings s)
    {
        // Derived from the same textAlign as loadTextAlign, but with its own codes: left 0, right
        // 1, center 2. Justify, default and unlisted values give 3. A right-aligned setting
        // therefore yields align 2 for EPUB and snap mode 1 for TXT.
        int mode = 3;
        
        switch (s.textAlign)
        {
            case APABIKIT_TEXT_ALIGN_LEFT:
                mode = 0;
                break;
                
            case APABIKIT_TEXT_ALIGN_CENTER:
                mode = 2;
                break;
                
            case APABIKIT_TEXT_ALIGN_RIGHT:
                mode = 1;
                break;
        }
        
        return mode;
    }
}
