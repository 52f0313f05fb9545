/*
 * Font settings handed to the native layer through TXTDocWrapper.setFont: a face name, a bit-field
 * style, a private size and an ARGB color. Style flags combine with OR, so FONT_STYLE_BOLD |
 * FONT_STYLE_ITALIC gives 3, and 0 means normal.
 */
package com.galvovex.txtkit;

import com.galvovex.epubkit.EbARGBColor;

public class TPKFont {

	/**
	 * 非时间线文本属性：
	 *加粗 FONT_STYLE_BOLD
	 *斜体 FONT_STYLE_ITALIC
	 *也可以合并设置，粗体和斜体合并就用 FONT_STYLE_BOLD | FONT_STYLE_ITALIC合并
	 */

	/**
	 * 
	 * 正常字体
	 */
	 public static final int FONT_STYLE_NROMAL = 0;


	/**
	 * 
	 * 粗体
	 */
	 public static final int FONT_STYLE_BOLD = 1;


	/**
	 * 
	 * 斜体
	 */
	 public static final int FONT_STYLE_ITALIC = 2;

	/**
	 * 
	 *  文本类型1--Title
	 */
    public final static int TPK_TEXT_TYPE_TITLE = 1;
    
	/**
	 * 
	 *  文本类型 2--Body
	 */
    public final static int TPK_TEXT_TYPE_BODY = 2;

	/**
     * Data members:
     */
    
    /**
     * 
     * 默认字体名称
     */
    public String fontfaceName = "DefaultGBFontName";
    
    
	/**
     * 
     * 在字体风格中，正常，斜体，粗体以位域形式定义
     */
    
    public int fontStyle = FONT_STYLE_NROMAL;

    /**
     * 
     * 字体大小，值类型，字号，值类型，单位:pound
     */
    
    
     private double fontSize = 16;
    

    /**
     * 
     * 字体的颜色，ARGB
     */
    public EbARGBColor objFontColor = new EbARGBColor();

	/**
	 * Plain assignment, so the font keeps the caller's color object and later edits to that object
	 * show up here.
	 */
	public void setObjFontColor(EbARGBColor objFontColor) {

		this.objFontColor = objFontColor;

	}



}
