/*
 * Paragraph layout settings handed to EPUBDocWrapper.UseCustompParagraphStyle. customOption is a
 * bit mask of the USED_CUSTOM_* flags that selects which values apply. For example, LINEGAP |
 * INDENT is 0x0005, which enables line gap and indent only, while USED_CUSTOM_ALL is 0x00ff and
 * sets all eight low bits.
 */
package com.galvovex.epubkit;

/**
 * 版式段落属性设置,用于版式的全局属性的设置,与用户交互无关.
 * 
 */
public class EbParagraphStyle {
	/**
	 * 默认值(无效设置时的默认值)
	 */
	public static final int  USED_CUSTOM_NONE         = 0x0000; 
	/**
	 * 应用行间距设置
	 */
	public static final int  USED_CUSTOM_LINEGAP      = 0x0001; 
	/**
	 * 应用段间距设置
	 */
	public static final int  USED_CUSTOM_PARAGAP      = 0x0002; 
	/**
	 * 应用首行缩进设置
	 */
	public static final int  USED_CUSTOM_INDENT       = 0x0004; 
	/**
	 * 应用对齐
	 */
	public static final int  USED_CUSTOM_ALIGN        = 0x0008; 
	/**
	 * 应用全部适用类别设置
	 */
	public static final int  USED_CUSTOM_ALL          = 0x00ff; 

	/**
	 * 将使用电子书制作页面的默认方式对齐 
	 */
	public static final int  ALIGN_VALUE              = 0;  
	
	/**
	 * 段落对齐,对齐方式未知 
	 */
	public static final int  ALIGN_UNKNOWN            = -1; 
	/**
	 * 段落左对齐 
	 */
	public static final int  ALIGN_LEFT               = 2;  
	
	/**
	 * 段落右对齐 
	 */
	public static final int  ALIGN_RIGHT              = 3;  
	/**
	 * 段落居中对齐 
	 */
	public static final int  ALIGN_CENTER             = 4;  
	/**
	 * 段落两端对齐 
	 */
	public static final int  ALIGN_JUSTIFY            = 5; 

	/**
	 * 标题是否不应用该段落样式
	 */
	public boolean titleExcept;
	/**
	 * 是否自动合并段落,true：允许该规则,false：不允许该规则
	 */
	public boolean autoMergePara;
	/**
	 * 定制选项(可以多个选项同时使用)
	 */
	public int customOption;
	/**
	 * 定制行间距倍率
	 */
	public float lineGap;
	/**
	 * 指段落第1行的左侧空间大小,单位为em(em指的是当前字号的大小),如果小于0,则不进行缩进
	 */
	public float indent; 
	/**
	 * 指定段落默认的对齐方式,ALIGN_VALUE为电子书预设值
	 */
	public int align;
	/**
	 * Spacing between paragraphs; it is the fifth constructor argument, between lineGap and
	 * indent.
	 */
	public float paragraphGap;
	
	public EbParagraphStyle() {
		// Defaults: titles excepted, no merging, a line gap of 1.0, a paragraph gap of 0.5, a 2.0
		// em indent and left alignment. customOption is USED_CUSTOM_NONE, so no flag selects any
		// of these values.
		this(true, false, EbParagraphStyle.USED_CUSTOM_NONE, 1.0f, 0.5f, 2.0f, EbParagraphStyle.ALIGN_LEFT);
	}
	
	public EbParagraphStyle(boolean titleExcept, boolean autoMergePara,
			int customOption, float lineGap, float paragraphGap, float indent,
			int align) {
		super();
		this.titleExcept = titleExcept;
		this.autoMergePara = autoMergePara;
		this.customOption = customOption;
		this.lineGap = lineGap;
		this.paragraphGap = paragraphGap;
		this.indent = indent;
		this.align = align;
	}   
}
