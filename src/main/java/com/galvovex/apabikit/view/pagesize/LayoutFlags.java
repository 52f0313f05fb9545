package com.galvovex.apabikit.view.pagesize;

/**
 * 布局标记.
 * 
 * 
 */
public class LayoutFlags {
	/**
	 * 存放是否改变了的标记.
	 */
	public boolean changed = false;
}
