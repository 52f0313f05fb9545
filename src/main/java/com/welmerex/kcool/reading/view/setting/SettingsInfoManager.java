/*
 * Keeps a lazily created single instance that holds five ApabiKitSettings objects: a common one
 * (commen) and one each for CEBX, EPUB, PDF and TXT. It also holds a ReaderSettingsInfo, boolean
 * change flags, and a record of which screen opened the settings page. updateCommenSettings copies
 * the global fields and fixed margins from commen into all four per-format objects. updateSettings
 * then hands one per-format object to the SettingsInfo singleton. Run them in that order, so the
 * object sent out carries the current global values. Callers set the change flags,
 * isSettingChanged reads them together, and resetSettingsState clears only some of them.
 */
package com.welmerex.kcool.reading.view.setting;

import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.domain.settings.SettingsInfo;

/**
 * 设置信息管理类
 */
public class SettingsInfoManager {

    /** 行间距默认值 */
    public static final int LINE_GAP_DEFAULT = -10;
    /** 行间距为1倍行距 */
    public static final int LINE_GAP_ONE = 10;
    /** 行间距为1.5倍行距 */
    public static final int LINE_GAP_ONE_HALF = 15;
    /** 行间距为2倍行距 */
    public static final int LINE_GAP_DOUBLE = 20;
    /** 行间距为3倍行距 */
    public static final int LINE_GAP_THIRD = 35;

    /** 段间距默认值 */
    public static final int PARA_SPACEING_DEFAULT = -10;
    /** 段间距无段间距 */
    public static final int PARA_SPACEING_ZERO = 0;
    /** 段间距为半倍段间距 */
    public static final int PARA_SPACEING_HALF = 5;
    /** 段间距为1倍段间距 */
    public static final int PARA_SPACEING_ONE = 10;
    /** 段间距为1.5倍段间距 */
    public static final int PARA_SPACEING_ONE_HALF = 15;
    /** 段间距为2倍段间距 */
    public static final int PARA_SPACEING_DOUBLE = 20;

    /** 缩进默认值 */
    public static final int INDENT_TYPE_DEFAULT = -10;
    /** 缩进为二缩进 */
    public static final int INDENT_TYPE_TWO = 20;
    

    /** "1.7.4" 版本号 */
    public static final String VERSION_NAME_1_7_4 = "1.7.4";
    /** "1.4.0" 版本号 */
    public static final String VERSION_NAME_1_4_0 = "1.4.0";
    /** "1.3.0" 版本号 */
    public static final String VERSION_NAME_1_3_0 = "1.3.0";
    /** "1.2.*" 版本号(* 表示任意整数) */
    public static final String VERSION_NAME_1_2 = "1.2.";
    /** "1.1.0" 版本号 */
    public static final String VERSION_NAME_1_1_0 = "1.1.0";
    /** "1.0.0" 版本号 */
    public static final String VERSION_NAME_1_0_0 = "1.0.0";

    /**
     * The first call creates the instance and later calls return that same object. The constructor
     * is private, so this is the only way to obtain one.
     */
    public static SettingsInfoManager getInstance() {

        if (null == settingsManager) {
            settingsManager = new SettingsInfoManager();
        }
        
        return settingsManager;
    }

    /**
     * Each format gets its own object, created on first access. A change to one format does not
     * reach the others until cloneCommenSettings copies the global fields across.
     */
    public ApabiKitSettings getCebx() {
        if (null == cebx) {
            cebx = new ApabiKitSettings();
        }
        
        return cebx;
    }

    public ApabiKitSettings getEpub() {
        if (null == epub) {
            epub = new ApabiKitSettings();
        }
        
        return epub;
    }

    public ApabiKitSettings getPdf() {
        if (null == pdf) {
            pdf = new ApabiKitSettings();
        }
        
        return pdf;
    }

    public ApabiKitSettings getTxt() {
        if (null == txt) {
            txt = new ApabiKitSettings();
        }
        
        return txt;
    }
    
    /**
     * Holds the values the user sets for all formats. It is only a source: the per-format objects
     * receive its fields through cloneCommenSettings.
     */
    public ApabiKitSettings getCommen() {
		if (commen == null) {
			commen = new ApabiKitSettings();
		}
		return commen;
	}

    /**
     * The five change flags are set by callers and combined in isSettingChanged.
     */
    public boolean isCommenSettingsChanged() {
		return commenSettingsChanged;
	}

	public void setCommenSettingsChanged(boolean commenSettingsChanged) {
		this.commenSettingsChanged = commenSettingsChanged;
	}

	public boolean isEpuSettingsChanged() {
		return epuSettingsChanged;
	}

	public void setEpuSettingsChanged(boolean epuSettingsChanged) {
		this.epuSettingsChanged = epuSettingsChanged;
	}

	public boolean isTxtSettingsChanged() {
		return txtSettingsChanged;
	}

	public void setTxtSettingsChanged(boolean txtSettingsChanged) {
		this.txtSettingsChanged = txtSettingsChanged;
	}
	
	public void setCebxSettingsChanged(boolean cebxSettingsChanged) {
		this.cebxSettingsChanged = cebxSettingsChanged;
	}

	public boolean isCebxSettingsChanged() {
		return cebxSettingsChanged;
	}
	
	public void setAnimationTypeChanged(boolean animationTypeChanged) {
		this.animationTypeChanged = animationTypeChanged;
	}

	public boolean isAnimationTypeChanged() {
		return animationTypeChanged;
	}


	/**
	 * Returns true if any one of the five flags is set. For example, with only
	 * animationTypeChanged set, the result is true.
	 */
	public boolean isSettingChanged()
    {
    	return commenSettingsChanged || epuSettingsChanged || txtSettingsChanged ||
    			cebxSettingsChanged || animationTypeChanged;
    }
    
	/**
	 * Chooses the object for aType. For example, APABIKIT_DOC_TYPE_EPUB gives getEpub(). For any
	 * other type, settings stays null and null is passed on.
	 */
	public void updateSettings(APABIKIT_DOC_TYPE aType) {

		ApabiKitSettings settings = null;
		switch (aType) {
		case APABIKIT_DOC_TYPE_CEBX:
			settings = getCebx();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			settings = getPdf();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			settings = getTxt();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			settings = getEpub();
			break;
		default:
			break;
		}
		
        // Because the getters are lazy, a format never touched before is sent as a newly
        // constructed object here.
        SettingsInfo.getInstance().updateSettingInfo(settings, aType);
	}
	
	/**
	 * Syncs all four formats. The order does not matter, because each copy reads only from commen.
	 */
	public void updateCommenSettings() {

		cloneCommenSettings(getCebx());
		cloneCommenSettings(getEpub());
		cloneCommenSettings(getTxt());
		cloneCommenSettings(getPdf());
	}

	/**
	 * 将可以全局控制的属性复制到指定的设置中
	 * @param settings 目标设置
	 */
	private void cloneCommenSettings(ApabiKitSettings settings) {
		
		// Called for its side effect, so commen is non-null before its fields are read below.
		getCommen();
		
    	settings.setAnimationType(commen.animationType);
    	settings.setDirectionReverse(commen.bDirectionReverse);
    	settings.setViewDegree(commen.viewDegree);
    	settings.setScreenOrientation(commen.screenOrientation);
    	settings.setPageTypeForLandcape(commen.pageTypeForLandcape);
        
        //四周的边距
        settings.setTopPageMargin(DEFAULT_PAGE_MARGIN_VALUE);
        // The margins are not copied from commen. Every side is set to DEFAULT_PAGE_MARGIN_VALUE
        // (10), replacing any per-format margin on each sync.
        settings.setBottomPageMargin(DEFAULT_PAGE_MARGIN_VALUE);
        settings.setLeftPageMargin(DEFAULT_PAGE_MARGIN_VALUE);
        settings.setRightPageMargin(DEFAULT_PAGE_MARGIN_VALUE);
        
        settings.setHyphenationLanguage(commen.nHyphenationLanguage);
        settings.setViewDegreeByGesture(commen.bEnableAjustLightDegreeByGesture);
        settings.setSlideVerticalEventType(commen.slideVerticalEventType);
        settings.setBackgroundColor(commen.backgroundColor);
	}
    
	/**
	 * True only when mLastStateGotoSet equals LAST_STATE_GOTO_SET_FROM_MAIN. The field starts at
	 * that value, so this returns true until setLastStateGotoSet passes something else, such as
	 * LAST_STATE_GOTO_SET_FROM_READ.
	 */
	public boolean isShelfGotoSettings() {
		return mLastStateGotoSet == LAST_STATE_GOTO_SET_FROM_MAIN;
	}
	
    /**
     * Any int is stored as given. Every value except 1 makes isShelfGotoSettings return false.
     */
    public void setLastStateGotoSet(int state) {
    	mLastStateGotoSet = state;
    }
    
    public int getLastStateGotoSet() {
    	return mLastStateGotoSet;
    }
    
    /**
     * Clears only the common, EPUB and TXT flags. The CEBX and animation flags stay set until
     * their setters receive false, so isSettingChanged can still return true afterwards.
     */
    public void resetSettingsState() {
    	commenSettingsChanged = false;
    	epuSettingsChanged = false;
    	txtSettingsChanged = false;
    }

    /**
     * Created on first access. After setReaderSettingsInfo(null), the next call builds a fresh
     * object with default values.
     */
    public ReaderSettingsInfo getReaderSettingsInfo() {
    	if (readerSettingsInfo == null) {
    		readerSettingsInfo = new ReaderSettingsInfo();
    	}
    	
		return readerSettingsInfo;
	}

    public void setReaderSettingsInfo(ReaderSettingsInfo readerSettingsInfo) {
	    this.readerSettingsInfo = readerSettingsInfo;
    }

	//////////////////////////////////////////////////////////////////////////
	// const define
	/** 默认最小亮度 */
    public static final int MIN_SCREEN_BRIGHTNESS_VALUE = 50;
	/** 默认最大亮度 */
    public static final int MAX_SCREEN_BRIGHTNESS_VALUE = 255;
    /** 默认亮度 */
    public static final int DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;
    /** 默认边距 */
    public static final int DEFAULT_PAGE_MARGIN_VALUE = 10;
    /** 界面从首页到设置页 */
    public static final int LAST_STATE_GOTO_SET_FROM_MAIN = 1;
    /** 界面从阅读页到设置页 */
    public static final int LAST_STATE_GOTO_SET_FROM_READ = 2;

    /** 默认的行间距和段间距值 */
    public static final float LINE_GAP_DEFAULT_VALUE = 1.0f;
    /**
     * Paragraph spacing defaults to none (0.0f), which corresponds to PARA_SPACEING_ZERO. The line
     * gap default of 1.0f corresponds to LINE_GAP_ONE, the code for single spacing.
     */
    public static final float PARA_SPACEING_DEFAULT_VALUE = 0.0f;

	//////////////////////////////////////////////////////////////////////////
	// member
	
	/** 普通 */
	private ApabiKitSettings commen = null;	
	/** cebx设置类型为APABIKIT_DOC_TYPE_CEBX */
	private ApabiKitSettings cebx = null;
	
	/** epub设置类型为APABIKIT_DOC_TYPE_EPUB */
	private ApabiKitSettings epub = null;
	
	/** pdf设置类型为APABIKIT_DOC_TYPE_PDF */
	private ApabiKitSettings pdf = null;
	
	/** txt设置类型为APABIKIT_DOC_TYPE_TXT */
	private ApabiKitSettings txt = null;
	
	/** 阅读器设置 */
	private ReaderSettingsInfo readerSettingsInfo = null;

	/** 系统设置（唯一）对象 */
    private static SettingsInfoManager settingsManager = null;
    
    /** 普通设置标识*/
	private boolean commenSettingsChanged = false;
	/** EPUB设置改变标识*/
	private boolean epuSettingsChanged = false;
	/** TXT设置改变标识*/
	private boolean txtSettingsChanged = false;
	
	/** CEBX设置改变标识*/
	private boolean cebxSettingsChanged = false;
	
	/** 翻页动画类型改变标识*/
	private boolean animationTypeChanged = false;

	/** 设置界面从何处进入 */
	private int mLastStateGotoSet = LAST_STATE_GOTO_SET_FROM_MAIN;
    private SettingsInfoManager() {

    }
}
