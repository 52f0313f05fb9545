package com.welmerex.kcool.reading.common;

/**
 * Predefined keys. 
 */
public class KeysForBundle {

	/** The key for base data. */
    public static final String BASEDATA = "BaseData";

    /** The key for file path. */
    public static final String FILEPATH = "FilePath";
    
    /** The key for current document position info. */
    public static final String CURDOCPOSINFO = "CurDocPosInfo";

    /** The key for catalog element. */
    public static final String CATALOGELEM = "catalogElem";

    /** The key for goto destination. */
    public static final String GOTODEST = "GotoDest";

    /** The key for progress. */
    public static final String PROGRESS = "Progress";

    /** The key for current group ID. */
    public static final String CURGROUPID = "CurGroupId";
    
    /** The key for voucher path. */
    public static final String VOUCHERPATH = "VoucherPath";
    
    /** The key for cache dir path. */
    public static final String CACHEDIR = "CachedDir";
    
    /** The key for book info. */
    public static final String BOOKINFO = "BookInfo";
    
    /** The key for file association flag. */
    public static final String ISFILEASSOCIATION = "FileAssociation";

    /**
     * Several values here differ from their constant names: HAVETOAST is "FileOpenFlag" and
     * CACHEDIR is "CachedDir". Senders and receivers must use these constants rather than literal
     * strings. Changing a value silently breaks any lookup that still uses the old string.
     */
    public static final String ISBOOKMOVED = "BookMoved";
    
    /** The key for Toast flag. */
    public static final String HAVETOAST = "FileOpenFlag";
    
    /** The key for Note data. */
    public static final String NOTE = "Note";
    
    /** The key for Note changes. */
    public static final String HAVECHANGES = "HaveChanges";
    
    /** The key for catalog changes. */
    public static final String ISCATALOGCHANGED = "CatalogChanged";
    
    /** The key for error info string. */
    public static final String ERRORINFOSTR = "ErrorInfo";
    
    /** The key for CurrentTxtOffset. */
    public static final String CURTXTOFFSET = "CurrentTxtOffset";
    
    /** The key for TPKCatalog. */
    public static final String TPKCATALOG = "TPKCatalog";
    
    /** The key for TXTDocWrapper. */
    public static final String TXTDOCWRAPPER = "TXTDocWrapper";

   /** The key for CEBXDocWrapper. */
    public static final String CEBXDOCWRAPPER = "CEBXDocWrapper";
    
    /** The key for TXTCATALOGMGR. */
    public static final String TXTCATALOGMGR = "TxtCatalogMgr";
    
    /** The key for READING DATA. */
    public static final String READINGDATA = "ReadingData";
    
    /** The key for OutlineGetter. */
    public static final String OUTLINEGETTER = "OutlineGetter";
    
    /** The key for outline. */
    public static final String OUTLINE = "OutLine";
    
    /** The key for APP SOURCE. */
    public static final String APP_SOURCE = "appSource";
    
	/** The key for TOAST CONTENT. */
    public static final String TOAST_CONTENT = "ToastContent";
}
