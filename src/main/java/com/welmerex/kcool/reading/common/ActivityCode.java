package com.welmerex.kcool.reading.common;

/**
 * Define constants representing activity codes.
 */
@SuppressWarnings("unused")
public final class ActivityCode {

    /** For unknown request code. */
    public static final int REQUESTCODE_UNKNOWN = -1;
    
    /** Called from activity of bookmark small process detail list. */
    public static final int REQUESTCODE_BOOKMARKATV = 100;
    
    /** Return from activity of bookmark small process detail list. 
     * the bookmark is selected.  */
    public static final int RESULTCODE_BOOKMARKATVSELECTED = 101;
    
    /** Called from activity of catalog small process detail list. */
    public static final int REQUESTCODE_CATALOGATV = 102;
    
    /** Return from activity of catalog small process detail list. 
     * the catalog is opened.  */
    public static final int RESULTCODE_CATALOG_OPEN = 103;
    
    /** Return from activity of catalog small process detail list. 
     * user press hardware key back and open the last reading. */
    public static final int RESULTCODE_CATALOG_BACK2LASTSCENE = 104;
    
    /** Return from activity of catalog small process detail list. 
     * user press hardware key OPEN and open the catalog of txt */
    public static final int RESULTCODE_CATALOG_OPENTXTCATALOG = 105;
    
    /** Return from activity of catalog small process detail list. 
     * user press hardware key back and open the last reading of txt. */
    public static final int RESULTCODE_CATALOG_BACK2TXTLASTSCENE = 106;

    /** Called from activity of cebx select group small process detail list. */
    public static final int REQUESTCODE_GROUPATV = 107;
    
    /** Return from activity of cebx select group small process detail list.
     * select a cebx group. */
    public static final int RESULTCODE_GROUPATV = 108;
    
    /** Called from activity of postil group small process detail list. */
    public static final int REQUESTCODE_GROUPSELECTATV = 109;

    /** Return from activity of postil group small process detail list. */
    public static final int RESULTCODE_GROUPSELECTATV = 110;
    
    /** Called from activity of epub&txt setting . */
    public static final int REQUESTCODE_SETTINGSATV = 111;
    
    /** Called from activity of note edit small process detail list. */
    public static final int REQUESTCODE_NOTEATV = 121;
    
    /** Return from activity of note edit small process detail list.
     * note is ok, save it.  */
    public static final int RESULTCODE_NOTE_DONE = 122;
    
    /** Return from activity of note edit small process detail list.
     * note is cancelled.  */
    public static final int RESULTCODE_NOTE_CANCELLED = 123;
    
    /** Called from activity of annotation list activity   */
    public static final int REQUESTCODE_ANNOTATIONLISTATV = 125;
    
    /** Return from activity of annotation list activity.
     * user click one item , will locate to it  */
    public static final int RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED = 126;
    
    /** Return from activity of annotation list activity.
     * user back to last activity  */
    public static final int RESULTCODE_ANNOTATIONLIST_BACK = 127;
    
    /** Return from menu finish activity */
    public static final int RESULTCODE_FINISH = 130;
    
    /**
     * Request codes 140 to 157 continue the range above and each must stay distinct, since the
     * result is routed back by this value alone. QR_CODE_RESULTCODE takes 156, between these
     * request codes.
     */
    public static final int REQUESTCODE_COMMON_SETTINGS = 140;
    /**
     * CEBX, PDF, EPUB and TXT settings each get their own code, so the returning screen can tell
     * which format's settings were changed.
     */
    public static final int REQUESTCODE_CEBX_SETTINGS = 141;
    public static final int REQUESTCODE_PDF_SETTINGS = 142;
    public static final int REQUESTCODE_EPUB_SETTINGS = 143;
    public static final int REQUESTCODE_TXT_SETTINGS = 144;
    
    /** 二维码扫描界面*/
    public static final int QR_CODE_RESULTCODE = 156;
    
    /** 设置-账户与同步*/
    public static final int REQUESTCODE_ACCOUNT_SETTINGS = 145;
    /** 设置-关于我们*/
    public static final int REQUESTCODE_ABOUT_US_SETTINGS = 146;
    /** 设置-阅读手势*/
    public static final int REQUESTCODE_READING_GESTURE_SETTINGS = 147;
    /** 设置-主题设置*/
    public static final int REQUESTCODE_THEME_SETTINGS = 148;
    /** 设置-页边距*/
    public static final int REQUESTCODE_PAGE_MARGIN_SETTINGS = 149;
    /** 设置-华文字体*/
    public static final int REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS = 150;
    /** 设置-西文字体*/
    public static final int REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS = 151;
    /** 设置-华文字体*/
    public static final int REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS = 152;
    /** 设置-西文字体*/
    public static final int REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS = 153;
    /** 设置-字体*/
    public static final int REQUESTCODE_PDF_FONT_SETTINGS = 154;
    /** 设置-字体*/
    public static final int REQUESTCODE_TXT_FONT_SETTINGS = 155;
    /** 设置*/
    public static final int REQUESTCODE_ALL = 157;
}
