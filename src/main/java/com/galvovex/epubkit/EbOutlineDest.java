/*
 * Destination of an outline entry, filled through EPUBOutlineElemWrapper.GetDest: a chapter number
 * and a tag string.
 */
package com.galvovex.epubkit;

import java.io.UnsupportedEncodingException;

/**
 * EPUB目录对象
 * 
 */
public class EbOutlineDest {
	/**
	 * 当前节点的章节号
	 */
	public int chapterNo = 0;
    /**
     * 标记
     */
    public String tag = null;
    
	//Used for JNI
	private void createTag(byte[] tagBuffer) {
		try {
			// The tag arrives as raw bytes and is decoded as UTF-16LE; if decoding throws, tag
			// stays null.
			tag = new String(tagBuffer,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
