/*
 * Describes one laid-out character: its char, orientation and charset codes drawn from the
 * constants below, a visibility flag, the origin coordinates and a boundary box.
 */
package com.galvovex.mercury;

import com.galvovex.commondef.CommonBox;

import java.util.List;

public class MpCharInfo {
	
	public static final int MP_GRAVITY_SOUTH = 0;
	public static final int MP_GRAVITY_WEST = 1;
	public static final int MP_GRAVITY_NORTH = 2;
	public static final int MP_GRAVITY_EAST = 3;
	public static final int MP_GRAVITY_AUTO = 4;
	
	public static final int MP_CHARSET_ANSI = 0;
	public static final int MP_CHARSET_PRC = 1;
	public static final int MP_CHARSET_BIG5 = 2;
	
	public char ch;
	public int gravity;
	public int realGravity;
	public int charSet;
	public boolean bVisible = true;
	
	public double x = 0;		// the x coordinate of the origin of the char need rendering
	public double y = 0;
	public boolean isHyphen;		// 表示当前字符是否为连字符
	public CommonBox boxBoundary;
	
	public int glyphIndex;
	
	// get start position of the char at charIndex, -1 if the char is not visible
	static public int getStartPosOfChar(List lstChars, int charIndex)
	{
    	// Reads element charIndex twice, casting it each time. A hidden char yields -1; otherwise
    	// x is truncated toward zero, so 12.9 gives 12. An index out of range or an element that
    	// is not an MpCharInfo throws.
    	return !((MpCharInfo)lstChars.get(charIndex)).bVisible ? -1 : (int)((MpCharInfo)lstChars.get(charIndex)).x;
	} 
}
