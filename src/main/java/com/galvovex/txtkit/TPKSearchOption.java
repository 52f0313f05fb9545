package com.galvovex.txtkit;

/**
 * pattern starts null and contextLen starts at -1 rather than 0, so both are normally set before a
 * search.
 */
public class TPKSearchOption {

	/**
     * Data members:
     */
    
    /**
     * 
     * pattern
     */
	public String pattern = null;
	
    /**
     * 
     * 大小写敏感
     */
	public boolean caseSensitive = false;
    
    /**
     * 
     * CHS CHT 不忽略 false
     */
	public boolean ignoreChsCht = false;
    
    /**
     * 
     * 需要整词匹配
     */
	public boolean wholeWord = false;
    
    /**
     * 
     * 多处匹配
     */
	public boolean multiMatch = false;
    
    /**
     * 
     * 上下文数据长度 
     */
	public int contextLen = -1;
}
