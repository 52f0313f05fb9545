package com.galvovex.apabikit.def;

/**
 * Plain holder of reading state, with every field public and set directly. Page and chapter
 * numbers start at 1, while paragraph and element indexes default to 0.
 */
public class FileHistoryInfo {
	/**
    * base position y
    */
	public float basePosY;
	public int fieldID;
	/**
    * the file path
    */
	public String filePath;
	public boolean isContentBox;
	/**
    * last element index
    */
	public int lastElemIndex;
	/**
    * last pagecropstyle
    */
	public int lastFixedPageCropType = 2;
	/**
    * last scale
    */
	public float lastFixedScale = 1.0F;
	/**
    * last screen orientation
    */
	public int lastFixedScreenOrientation = 1;
	/**
    * the last offset x
    */
	public float lastFixedPageOffsetX;
	/**
    * the last offset y
    */
	public float lastFixedPageOffsetY;
	/**
    * last chapter number
    */
	public int lastChapterNumber = 1;
	public int lastPageNumber = 1;
	/**
    * last paragraph index
    */
	public int lastParaIndex;
	/**
    * last reading mode
    */
	public int lastReadingMode = 1;
	/**
    * last reading process
    */
	public float lastReadingProcess;
	/**
    * last reading time
    */
	public long lastReadingTime;
	/**
    * last scale
    */
	public float lastReflowScale = 1.0F;
	public int rowCount;

	public FileHistoryInfo() {
		// DO NOTHING
	}
}
