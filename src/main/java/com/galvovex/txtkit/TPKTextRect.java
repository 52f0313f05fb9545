/*
 * Collects CommonBox rectangles for a text range on one page, and is the result argument of the
 * nativeGetTextRects calls on the document and page wrappers.
 */
package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;

import java.util.ArrayList;

public class TPKTextRect {
	
	/**
     * 
     * 矩形列表
     */
	public ArrayList rects = new ArrayList();
	
	/**
     * 
     * 矩形数量
     */
	public int rectCount = 0;

	
	/**
     * 
     * 该文字所属页面
     */
	public int pageNum = -1;

	/**
     * 添加一个矩形到矩形列表尾次。
     *
     * @param x
     *            该矩形。
     * 
     */
	private void addRect(CommonBox x) {
		// rectCount is left unchanged by this append.
		rects.add(x);
	}
}
