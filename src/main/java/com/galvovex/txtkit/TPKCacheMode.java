/*
 * Integer codes for the file, memory and converted-file cache modes, plus a default buffer size of
 * 1024*1024 = 1048576.
 */
package com.galvovex.txtkit;

public class TPKCacheMode {
	
	/**
     * 缓存模式:文件
     */
	public static final int TPK_CACHE_MODE_FILE = 0;
	
	/**
     * 缓存模式:内存
     */
	public static final int TPK_CACHE_MODE_MEMORY = 1;
	
	/**
     * 读取模式:文件(对于只读文件，分将整个文件转换到内存形式)
     */
	public static final int TPK_CONVERTED_MODE_FILE = 2;
	
	/**
     * 默认Buffer的大小
     */
	public static final long DEFAULT_MEMORY_SIZE = 1024 * 1024;
	
}
