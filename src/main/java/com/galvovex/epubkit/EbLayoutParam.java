package com.galvovex.epubkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * 版式核心参数信息
 * 
 */
public class EbLayoutParam {
	/**
	 * 未定义
	 */
	public static final int HYPHENATION_LANGUAGE_UNDEFINED = 0x00000000; 
	/**
	 * 自动和系统语言
	 */
	public static final int HYPHENATION_LANGUAGE_AUTO = 0x00000001; 
	/**
	 * 断字模块：英语
	 */
	public static final int HYPHENATION_LANGUAGE_EN = 0x00000002; 
	/**
	 * 断字模块：德语
	 */
	public static final int HYPHENATION_LANGUAGE_DE = 0x00000003; 
	/**
	 * 断字模块：旧德语
	 */
	public static final int HYPHENATION_LANGUAGE_DE_TRADITIONAL = 0x00000004; 

	/**
	 * 竖屏显示
	 */
	public static final int SCREEN_VERTICAL = 0; 
	/**
	 * 横屏显示
	 */
	public static final int SCREEN_HORIZONTAL = 1; 
	
	/**
	 * 采用页面指定的边距设置
	 */
	public static final int MARGIN_OPTION_PAGE    = 0; 
	/**
	 * 采用用户定义的边距设置 
	 */
	public static final int MARGIN_OPTION_USERDEF = 1; 
	/**
	 * 采用用户定义的边距设置和页面指定的边距设置的最大值 
	 */
	public static final int MARGIN_OPTION_MAX     = 2; 
	/**
	 * 采用用户定义的边距设置和页面指定的边距设置的最小值 
	 */
	public static final int MARGIN_OPTION_MIN     = 3; 
		
	/**
	 * 版面布局的物理屏幕信息，竖屏
	 */
	public CommonBox boxVertical = null;
	/**
	 * 版面布局的物理屏幕信息，横屏
	 */	
	public CommonBox boxHorizontal = null;
	/**
	 * 版面布局的页边距 
	 */
	public CommonMargin marginVertical = null;
	/**
	 * 版面布局的页边距 
	 */
	public CommonMargin marginHorizontal = null;
	/**
	 * 页边距选项(默认为页面指定和用户输入的值中最大的一个）
	 */
	public int marginOption = MARGIN_OPTION_MAX;

	/**
	 * 指定分页所应用的屏幕方向
	 */
	public int screenDirection = SCREEN_VERTICAL;
	/**
	 * 版面布局使用的字体，请参考EbFontCharsets
	 */
	public EbFontCharsets fontCharsets = null;
	
	/**
	 * 默认的正文字号，默认为10pt
	 */
	public float fontSize = 10.0f;
	/**
	 * 最大字号大小，默认为0，即不控制
	 */
	public float maxFontSize = 0.0f;
	/**
	 * 设备的DPI值，默认值为96
	 */
	public int dpi = 96;
	/**
	 * 整体缩放, 默认值1.0为100%
	 */
	public float zoom = 1.0f;
	/**
	 * 制表符跳转宽度，默认为2（2个空格）
	 */	
	public int tabStop = 2;
	/**
	 * 断字字典选择，默认为HYPHENATION_LANGUAGE_AUTO（1）：自动和系统语言相关，HYPHENATION_LANGUAGE_UNDEFINED（0）：未定义, HYPHENATION_LANGUAGE_EN（2）：英语，HYPHENATION_LANGUAGE_DE（3）：德语，HYPHENATION_LANGUAGE_DE_TRADITIONAL（4）：旧德语
	 */
	public int language = HYPHENATION_LANGUAGE_AUTO;
	
	/**
	 * 章缓冲大小,表示会有几个章保持在内存中
	 */
	public int chapterPageCache = 3;
}
