package com.welmerex.kcool.reading.view.setting;

/**
 * Holds reader-level options. Defaults are: upgrade reminder STATE_ON, system bar STATE_OFF, empty
 * book path and version, and folder-change flag false.
 */
public class ReaderSettingsInfo {
    /** 我的书架列表状态----搜索 */
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0;
    /** 我的书架列表视图----本地书 */
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 1;
    /** 我的书架列表视图----更多书库里的书 */
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD = 2;
    
    /** 我的书架视图分型：网格视图 */
    public static final int MY_BOOKSHELF_GRID_VIEW = 1;
    /** 我的书架视图分型：列表视图 */
    public static final int MY_BOOKSHELF_LIST_VIEW = 2;
    
    public static final int SCREEN_ORIENTATION_STATE_ON = 1;
    public static final int SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
    public static final int SCREEN_ORIENTATION_STATE_PORTRAIT = 3;
    
    /** 关闭*/
    public static final int STATE_OFF = 1;
    /** 打开*/
    public static final int STATE_ON = 2;
	
	/** 本地书路径*/
	private String localBookDir = "";
	/** 升级提醒设置*/
	private int upgradeState = STATE_ON;
	/** 系统栏显示状态设置 1：关闭  2：打开*/
	private int showSysStateBar = STATE_OFF;
	
	/** 新版本号 */
	private String version = "";
	
	/** 是否保留文件夹改变时旧书时状态 */
	private boolean mIsReserveOldBooksWhenFolderChanged;
	
	/**
	 * 设置本地书路径
	 * @param localbookdir  本地书路径
	 */
	public void setLocalBookDir(String localbookdir){
		this.localBookDir = localbookdir;
	}
	
	/**
	 * 获取升级提醒设置
	 * @return 升级提醒设置
	 */
	public int getUpgradeState() {
		return upgradeState;
	}
	
	/**
	 * 设置升级提醒设置
	 * @param tipUpgrade  升级提醒设置
	 */
	public void setUpgradeState(int tipUpgrade){
		// Stored as given. Nothing limits the value to STATE_OFF or STATE_ON.
		this.upgradeState = tipUpgrade;
	}

	/**
	 * 获取系统栏显示状态设置
	 * @return 系统栏显示状态设置
	 */
	public int showSysBarState() {
		// Returns STATE_OFF (1) or STATE_ON (2), not a boolean value. Compare it against these
		// constants, not against 0 or 1.
		return showSysStateBar;
	}
	
	/**
	 * 设置系统栏显示状态设置
	 * @param shopSysStateBar  系统栏显示状态设置
	 */
	public void setShowSysBarState(int shopSysStateBar){
		this.showSysStateBar = shopSysStateBar;
	}

	/**
	 * 获取新版本号
	 * @return 新版本号
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * 设置新版本号
	 * @param version 版本号
	 */
	public void setVersion(String version){
		this.version = version;
	}
	
	/**
     * 是否保留文件夹改变时旧书时状态
     * @return 是否保留文件夹改变时旧书时状态
     */
	public boolean ismIsReserveOldBooksWhenFolderChanged() {
		return mIsReserveOldBooksWhenFolderChanged;
	}

	/**
     * 设置是否保留文件夹改变时旧书时状态
     * @param mIsReserveOldBooksWhenFolderChanged 是否保留文件夹改变时旧书时状态
     */
	public void setmIsReserveOldBooksWhenFolderChanged(
			boolean mIsReserveOldBooksWhenFolderChanged) {
		this.mIsReserveOldBooksWhenFolderChanged = mIsReserveOldBooksWhenFolderChanged;
	}
}
