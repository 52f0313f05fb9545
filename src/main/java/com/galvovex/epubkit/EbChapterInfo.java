/*
 * Plain holder created by EPUBChapterWrapper.GetChapterInfo and filled by native code.
 */
package com.galvovex.epubkit;

/**
 * 章信息对象
 * 
 */
public class EbChapterInfo {	
	public float sizePercent;
	public int contentSize;
}
