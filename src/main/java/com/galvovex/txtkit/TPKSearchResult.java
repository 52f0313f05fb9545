package com.galvovex.txtkit;

/**
 * textPos starts at -1 and text at null until a result is filled in.
 */
public class TPKSearchResult {

	/**
     * Data members:
     */
	
	/**
     * 
     * text pos 
     */
	public long textPos = -1;
	
	/**
     * 
     * Context Text 
     */
	public String text = null;
	
	/**
     * 
     * 匹配开始位置 
     */
	public int matchBegin =0;
	
	/**
     * 
     * 匹配长度 
     */
	public int matchLength = 0;
	
	
	/**
     * 设置上下文文本
     * 
     * @param param
     */
	private void NewText(char[] param) {
		// Builds a new String from the chars, so later edits to param do not reach text.
		this.text = new String(param);
	}

}
