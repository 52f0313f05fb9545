package com.galvovex.epubkit;

/**
 * 字流位置信息
 * 
 */
public class EbParseFlowPosInfo {	
	/**
	 * Native code fills these two indices, which are the same pair that
	 * EPUBChapterWrapper.GetPage(int, int, ...) accepts.
	 */
	public int paraIndex; // 段落指针
	public int elemIndex; // 字词指针

	// 目录在本章中起始页码占本章所有页码比例(0~1.0)
	public float percent;
}
