/*
 * Lazily created shared holder of two fixed folder names, "Bookmark" and "TxtCatalog", which the
 * constructor sets and the getters expose read-only. Because the constructor is public, callers
 * can also create separate instances alongside the one getInstance caches.
 */
package com.galvovex.apabikit.domain;

/** 
 * system configuration parameters
 * 
 */
public class SystemConfiguration {
	/**
	 * bookmark folder
	 */
	private final String mBookmarkFolderName ;
	
	
	/**
	 * save txt catalog in this folder
	 */
	private final String mTxtCatalogFolderName;
	
	
	private static SystemConfiguration mInstance = null;
	
	public SystemConfiguration()
	{
		mTxtCatalogFolderName = "TxtCatalog";
		mBookmarkFolderName = "Bookmark";
	}
	
	public static SystemConfiguration getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new SystemConfiguration();
		}
		return mInstance;
	}
	
	public String getBookmarkFolderName()
	{
		return mBookmarkFolderName;
	}

	
	public String getTxtCatalogFolderName()
	{
		return mTxtCatalogFolderName;
	}
}
