/*
 * Carries one search hit: a list of rectangles, the number of rectangles, the context text, and
 * the match's start and length within that text. Newrects must run before Setrects, because it
 * creates the list that Setrects appends to. The class is Serializable, with a fixed
 * serialVersionUID.
 */
package com.galvovex.commondef;

import java.io.Serializable;
import java.util.ArrayList;

/// <summary>
/// 查找结果
/// </summary>
public class CommonSearchResult implements Serializable {
	private static final long serialVersionUID = 8823419032867234267L;
	/// <summary>
	/// 矩形区域列表
	/// </summary>
	public ArrayList rects;
	/// <summary>
	/// 矩形区域个数
	/// </summary>
	public int rectcount;
	/// <summary>
	/// 匹配查找字符串的整个段落上下文字符串
	/// </summary>
	public String text;
	/// <summary>
	/// 匹配字符串在整个上下文中的起始字符的索引
	/// </summary>
	public int matchBegin;
	/// <summary>
	/// 匹配字符串的长度
	/// </summary>
	public int matchLength;
	
	public CommonSearchResult(){
		rects = null;
		rectcount = 0;
		text = null;
		matchBegin = 0;
		matchLength = 0;
	}
	
	/**
	 * Records the announced count and starts an empty list; rectcount is not checked against how
	 * many rectangles are later added.
	 */
	public void Newrects(int m_rectcount){
		rectcount = m_rectcount;
		rects = new ArrayList();
	}
	
	/**
	 * Appends one CommonRect. It throws NullPointerException if Newrects has not run, since rects
	 * starts null.
	 */
	public void Setrects(float x, float y, float width, float height){
		CommonRect rect = new CommonRect();
		rect.SetRectValue(x, y, width, height);
		rects.add(rect);
	}
	
	public void Newtext(char[] OcharArray){
		text = new String(OcharArray);
	}
}
