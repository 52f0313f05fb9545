/*
 * Serializable catalog entry holding a title and its position in the document. The copy
 * constructor copies pos and the title reference, and NewTitle builds a new String from a char
 * array.
 */
package com.galvovex.txtkit;

import java.io.Serializable;

public class TPKCatalog implements Serializable
{
	/**
	 * 序列版本号
	 */
	private static final long serialVersionUID = -6037533525496236013L;

    /**
     * Data members:
     */
    
    /**
     * 
     * 标题
     */
    public String title = null;
   
    /**
     * 
     * 位置
     */
    public long pos = 0;

    /**
     * Constructor & Destructor:
     */

    /**
     * 构造函数
     */
    public TPKCatalog()
    {
    	this.title = null;
    	this.pos = 0;
    }
    
    /**
     * 带参数的构造方法
     * 
     * @param catalog
     *            要复制的目录
     */
    public TPKCatalog(TPKCatalog catalog)
    {
    	// catalog must be non-null, or this line throws NullPointerException.
    	this.title = catalog.title;
    	this.pos = catalog.pos;
    }
    
    /**
     * 设置新标题
     * 
     * @param param
     */
    public void NewTitle(char[] param) {
    	this.title = new String(param);
	}
}
