/*
 * Layout settings given to native pagination through TXTDocWrapper.nativeSetLayoutParam. Separate
 * page boxes and margins are kept for portrait and landscape, and screenDirection defaults to 0,
 * the value of SCREEN_VERTICAL. The other fields set alignment, line and paragraph spacing,
 * first-line indent, tab width and the blank-line policy, each alignment or policy given as one of
 * the int constants declared here.
 */
package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * Defaults give a 600 by 800 portrait box and an 800 by 600 landscape box at the origin, 96 DPI,
 * justified text, a line gap of 1.5, a paragraph space of 1, a first-line indent of 2 characters,
 * a tab stop of 2 spaces, and blank lines copied unchanged.
 */
public class TPKLayoutParam {

	/**
	 * 
	 * 竖屏模式（0）
	 */
	 public static final int SCREEN_VERTICAL = 0;

	
	/**
	 * 
	 * 横屏模式(1)
	 */
	 public static final int SCREEN_HORIZONTAL = 1;

	
	/**
	 * 
	 * 对齐方式 - 左
	 */
     public static final int ALIGN_LEFT = 0;
	
   
	/**
	 * 
	 * 对齐方式 - 右
	 */
     public static final int ALIGN_RIGHT = 1;
	
	
	/**
	 * 
	 * 对齐方式 - 中
	 */
     public static final int ALIGN_CENTER = 2;
	

	/**
	 * 
	 * 对齐方式 - 拉满
	 */
     public static final int ALIGN_JUSTIFY = 3;
	

	/**
	 * 
	 * 由于有些文件，没有空行，所以会出现多个段落集中在一个页面的情况，这种情况下，影响阅读
     * 制定这个属性，指定段落之间是否插入一些空行，puTPK_Config_BlankLine_CopyToDoc 是指原样拷贝到文件中去。
	 */
     public static final int TPK_BLANKLINE_COPY = 0;
    
	/**
	 * 
	 * puTPK_Config_BlankLine_SingleLineToDoc 是指每一个空行段落，在文件中插入一个空行
	 */
     public static final int TPK_BLANKLINE_SINGLE = 1;
    
	
	/**
	 * 
	 * puTPK_Config_BlankLine_IgnoreToDoc是指不把空行移到文件中
	 */
     public static final int TPK_BLANKLINE_IGNOREALL = 2;
    
	
	
	/***********************************************************************************************************/
	
	
	
	
	/**
     * 
     * 当进行 竖 屏分页时使用的矩形
     */
	public CommonBox rcBoxV = new CommonBox(0, 0, 600, 800);
	
	/**
     * 
     * 当进行 横 屏分页时使用的矩形
     */
	public CommonBox  rcBoxH = new CommonBox(0, 0, 800, 600);
	
	/**
     * 
     * 竖屏边图信息
     */
	public CommonMargin marginV = new CommonMargin();
	
    /**
     * 
     * 横屏边图信息
     */
	public CommonMargin marginH = new CommonMargin();
	
    /**
     * 
     * 指示当前屏幕方向
     */
	public int screenDirection = 0;
	
	/**
     * 
     * 当前DPI
     */
	public int DPI = 96;
	
	/**
     * 
     * 对齐方式
     */
	public int alignType = ALIGN_JUSTIFY;
	
	/**
     * 
     * 行间距[0 - N)
     */
	public double lineGap = 1.5;
	
    /**
     * 
     * 段间距[0 - N)
     */
	public double paraSpace = 1;
    /**
     * 
     * 首行缩进[0 - N], 2表示首行空两个字
     */
	private double firstLineIndent = 2;
	
	/**
     * 
     * Tab stop 宽度(单位：英文空格符）
     */
	public int tabStop = 0x02;
    
	/**
     * 
     * 空行策略 - 0：拷贝[]；1：一行 [$]；2. 全部忽略 []
     */
	public int blankLineStategy = TPK_BLANKLINE_COPY;
}
