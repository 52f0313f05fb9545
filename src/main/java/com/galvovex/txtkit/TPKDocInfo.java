/*
 * Serializable document summary: the catalog list and its count, the text encoding and the
 * document size. It is the argument TXTDocWrapper.nativeGetDocInfo takes. Encoding codes 0 to 5
 * match TXTTextConverter's constants and index its charset table, so 0 maps to GBK and both UTF-8
 * codes map to UTF-8.
 */
package com.galvovex.txtkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TPKDocInfo implements Serializable
{
	/**
	 * 序列版本号
	 */
	private static final long serialVersionUID = 4810260815213045663L;
    /**
     * 
     * 北大 0
     */
    public static final int TEXT_ENCODING_ASCII = 0;

    /**
     * 
     * Unicode LE 1
     */
    public static final int TEXT_ENCODING_UTF16LE = 1;

    /**
     * 
     * Unicode BE 2
     */
    public static final int TEXT_ENCODING_UTF16BE = 2;

    /**
     * 
     * 含BOM的UTF8 3
     */
    public static final int TEXT_ENCODING_UTF8 = 3;

    /**
     * 
     * 无BOM的UTF8 4
     */
    public static final int TEXT_ENCODING_UTF8_NOBOM = 4;

    /**
     * 
     *  BIG5 5
     */
    public static final int TEXT_ENCODING_BIG5 = 5;
	

    /**
     * Data members:
     */
	
    /**
     * 
     * 目录数量
     */
	public int catalogCount = 0;
	
    /**
     * 
     * TPKCatalog列表
     */
	public ArrayList catalogs = new ArrayList();
	
    /**
     * 
     * 编码
     */
	public int textEncoding = TEXT_ENCODING_ASCII;
	
	/**
     * 
     * 文件大小
     */
	public long docSize = 0;

	  /**
	     * Operations:
	     */

	    /**
	     * 获取TPKCatalog 列表。
	     *
	     * @return 包含TPKCatalog 对象的 List。
	     * 
	     */
	public List getElements(){
		// Returns the catalogs list itself, not a copy, so changes the caller makes alter this
		// object.
		return catalogs;
	}
	
	/**
     * 判断目录列表是否为空
     *
     * @return 如果列表为null或为空，返回true，否则false
     * 
     */
	public boolean isEmpty(){
		return (catalogs != null && catalogs.isEmpty() == false) ? false : true;
	}
	
	/**
     * 把一条TPKCatalog 的副本添加到TPKCatalog 列表尾部。
     *
     * @param param
     *            TPKCatalog
     * 
     */
	private void addCatalog(TPKCatalog param) {
		// Stores a copy made by TPKCatalog's copy constructor, so changing pos on the argument
		// later does not reach the stored entry. catalogCount is not updated here.
		TPKCatalog oneCatalog = new TPKCatalog(param);
		catalogs.add(oneCatalog);
		
	}
	
}
