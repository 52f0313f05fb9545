/*
 * Builds an ordered list of EbFont entries and hands them out one at a time through getFont. Each
 * Set...Font call appends one entry with the charset constant for its language. fontCount starts
 * at 2 and is reset to the list size after every append. getFont copies the entry at a private
 * cursor into the caller's object and advances the cursor. Nothing resets the cursor, so once
 * every entry has been read, further calls copy nothing.
 */
package com.galvovex.epubkit;

import java.util.ArrayList;

/**
 * 字库信息对象
 * 
 */
public class EbFontCharsets {
	/**
	 * 默认字符集
	 */
	public static final int CHARSET_ANSI = 0; 


	/**
	 * Entries are appended, never replaced: calling SetChineseFont twice stores two GB entries in
	 * call order.
	 */
	public ArrayList fontCharsets = new ArrayList();
	/**
	 * Reads 2 until the first append; after any append it equals the list size, e.g. 1 after a
	 * single SetEnglishFont.
	 */
	public int fontCount = 2;
	private int index = 0;

	/**
	 * This overload adds a null name as it is, whereas the overload with fontClass returns early
	 * on null.
	 */
	public void SetChineseFont(String fontName) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_GB);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}

	public void SetChineseFont(String fontName, int fontClass) {
		if(fontName == null)
			return;
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_GB,fontClass);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	/**
	 * A null name is skipped, leaving the list and fontCount unchanged.
	 */
	public void SetEnglishFont(String fontName) {
		if(fontName == null)
			return;
		
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_ANSI);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	public void SetEnglishFont(String fontName, int fontClass) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_ANSI,fontClass);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}

	
	//--------------------------------//
	/**日文字库*/
	public static final int CHARSET_SHITJIS = 0x80;
	/**韩文字库*/	
	public static final int CHARSET_JOHAB = 0x82;
	/**中文字库*/	
	public static final int CHARSET_GB = 0x86;
	
	/**台湾字库*/
	public static final int CHARSET_BIG5 = 0x88;
	//--------------------------------//
	
	public void SetJapanseFont(String fontName) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_SHITJIS);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	
	public void SetJapanseFont(String fontName, int fontClass) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_SHITJIS,fontClass);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}

	
	public void SetKoreanFont(String fontName) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_JOHAB);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	public void SetKoreanFont(String fontName, int fontClass) {
		EbFont font = new EbFont(fontName, EbFontCharsets.CHARSET_JOHAB,fontClass);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	
	public void SetTaiwanFont(String fontName) {
		EbFont font = new EbFont(fontName,EbFontCharsets.CHARSET_BIG5);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	
	public void SetTaiwanFont(String fontName, int fontClass) {
		EbFont font = new EbFont(fontName,EbFontCharsets.CHARSET_BIG5,fontClass);
		this.fontCharsets.add(font);
		this.fontCount = this.fontCharsets.size();
	}
	

	/**
	 * 依次取出下一个字体,写入给定的对象
	 * @param font
	 */
	public void getFont(EbFont font) {
		
		// Valid cursor values run from 0 to size-1. With 3 fonts, calls one to three copy entries
		// 0, 1 and 2, and a fourth call returns without touching font. With an empty list, size-1
		// is -1, so the first call already returns.
		if(index < 0 || index > (fontCharsets.size() - 1))
			return;
		font.charset = ((EbFont) fontCharsets.get(index)).charset;
		font.fontName = ((EbFont) fontCharsets.get(index)).fontName;
		font.fontClass = ((EbFont) fontCharsets.get(index)).fontClass;
		index ++;
		
	}
	
	//--------------------------------//
	/**字库系列，Default为默认分类*/
	public static final int FONTCLASS_DEFAULT = 0;
	/**字库系列，Serif为衬线字种*/
	public static final int FONTCLASS_SERIF = 1;
	/**字库系列，Sansserif为非衬线字种*/
	public static final int FONTCLASS_SANSSERIF = 2;
	/**字库系列，Monospace为等宽字种*/
	public static final int FONTCLASS_MONOSPACE = 3;
	/**字库系列，Cursive为草书字种*/
	public static final int FONTCLASS_CURSIVE = 4;
	/**字库系列，Fantasy为艺术字种*/
	public static final int FONTCLASS_FANTASY = 5;
}
