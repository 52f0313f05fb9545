/*
 * Library entry point: init passes resource and font paths to the native layer, CreateDoc opens a
 * text file and wraps the document handle, and destroy tears the native side down.
 */
package com.galvovex.txtkit;

public class TXTAPIWrapper {

	private long mTXTFile;
	private static long mInitialized = 1;

	private native boolean Init(String res, String fontPath);
	private native boolean Destroy();
	private native boolean Create(String TXTFilePath);

	public native boolean DestroyDoc(TXTDocWrapper doc);
	public TXTAPIWrapper() {
		mTXTFile = 0;
		// Every construction resets the static flag that all instances share, so CreateDoc returns
		// null until that flag is positive again.
		mInitialized = 0;
	}

	public static long getInitialized() {
		return mInitialized;
	}
	
	public long GetTXTFile() {return mTXTFile;}

	public boolean destroy() {
		return Destroy();
	}
	
	public boolean init(String res, String fontPath) {
		return Init(res, fontPath);
	}
	public TXTDocWrapper CreateDoc(String TXTFilePath) {
		TXTDocWrapper txtdocwrap = null;
		if(mInitialized > 0 && Create(TXTFilePath)){
			// Wraps whatever value mTXTFile holds at this moment. The Java constructor sets it to
			// 0.
			txtdocwrap = new TXTDocWrapper(mTXTFile);
		}
		return txtdocwrap;
	}
	public native int RegisterFontFaceName(String fontFamilyName,String FontFileName);
}
