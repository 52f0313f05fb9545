/*
 * Passed into each EPUBChapterWrapper.GetPage call together with the lookup arguments. Its public
 * fields have no Java writers here. renderOption starts as 0x0001, which is
 * Option_Render_UsePageNo.
 */
package com.galvovex.epubkit;

/**
 * 段落位置信息
 * 
 */
public class EbParseLayoutResult {
	/**
	 * These are distinct codes 1 to 4, not bits: 0x0003 equals 0x0001 | 0x0002, so OR-ing two
	 * options produces another option's code.
	 */
	public static final int Option_Render_UsePageNo         = 0x0001;
	public static final int Option_Render_UseReflowPosition = 0x0002;
	public static final int Option_Render_UsePercent        = 0x0003;
	public static final int Option_Render_UseTag            = 0x0004;

	private int renderOption    = 0x0001;
	public int ret       = 0;
	public int pageCount = 0;

	// 页面指针或百分比值
	public int pageNo;
	public float percent;
	
	// 字流位置
	public int paraIndex; // 段落指针
	public int elemIndex; // 字词指针

	// 目录标记
	public String tag;

	public int getRenderOption() {
		return renderOption;
	}

	public void setRenderOption(int renderOption) {
		this.renderOption = renderOption;
	}
}
