/*
 * Holds one laid-out line: the index of its first char, its char count, its start point and its
 * extreme ascent and descent. Integer edges are derived from these values.
 */
package com.galvovex.mercury;

public class MpLineInfo {
	/**
	 * Defaults to -1, so getEndPos on an object never filled returns -1 plus nCharCount.
	 */
	public int nStartPos = -1;
	public int nCharCount = 0;
	public double dXStart = 0;
	public double dYStart = 0;
	public double dMaxAscent = 0;
	public double dMaxDescent = 0;
	
	// 取得行在水平文本行则指文本行的高度，对于竖排文本行则指行的宽度
	public int getHeight()
	{
		// Each edge is subtracted from dYStart and truncated separately. For example, dYStart 20,
		// ascent 15 and descent -4 give top 5, bottom 24 and height 19.
		int top = (int)(dYStart - dMaxAscent);
		int bottom = (int)(dYStart - dMaxDescent);
		
		return (bottom-top);
	}
	
	public int getTop()
	{
		return (int)(dYStart - dMaxAscent);
	}
	
	public int getBottom()
	{
		return (int)(dYStart - dMaxDescent);
	}
	
	public int getLeft()
	{
		return (int)dXStart;
	}
	
	public int getEndPos()
	{
		// Exclusive end index: a start of 10 with 5 chars gives 15.
		return nStartPos + nCharCount;
	}
	
	// 判断某个特定的y坐标点是否落入此行范围当中
	public boolean isContainedVertically(int y)
	{
		// Both edges are inclusive, so a y equal to the top or the bottom counts as inside.
		return y >= getTop() && y <= getBottom();
	}
	
	// 重写toString 处理
	public String toString()
	{
		return String.format("top %d bottom %d start Index %d , chars count %d", getTop(), getBottom(), nStartPos, nCharCount);
	}
}
