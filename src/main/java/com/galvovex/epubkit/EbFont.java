/*
 * Value object for one font entry: a name, a charset code and a font class. The shorter
 * constructors default charset and class to 0.
 */
package com.galvovex.epubkit;

/**
 * 字体对象,定义字体支持语言名,所支持的语言字符集,字库类别
 * 
 */
public class EbFont {
	/**
	 * 字体名
	 */
	public String fontName;
	/**
	 * 字符集
	 */
	public int charset;
	/**
	 * 字库系列,非必设字段,若不设置可设0
	 */
	public int fontClass;

	public EbFont() {
		this(null, 0x00, 0);
	}

	public EbFont(String _fontName, int _charset) {
		this(_fontName, _charset, 0);
	}

	public EbFont(String _fontName, int _charset, int _fontClass) {
		fontName = _fontName;
		charset = _charset;
		fontClass = _fontClass;
	}

}
