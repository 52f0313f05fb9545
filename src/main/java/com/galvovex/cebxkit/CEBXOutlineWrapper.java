/*
 * Wraps the native outline root. GetChildCount and GetChildByIndex list the top-level bookmarks,
 * wrapping each non-zero child handle in a new CEBXOutlineElemWrapper and mapping 0 to null.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CEBXOutlineWrapper implements Serializable{
	private static final long serialVersionUID = -7734428780331961583L;

	//获取子书签总数
	public native int GetChildCount();
	
	private long mXEKOutline;
	
	public CEBXOutlineWrapper(long outline)
	{
		this.mXEKOutline = outline;
	}

	//根据书签索引，获取子书签句柄，
	//若获取失败，则返回为空
	public  CEBXOutlineElemWrapper GetChildByIndex(int index)
	{
		long outlineElem = GetXEKChildByIndex(index);
		if(outlineElem == 0){
			return null;
		}
		return new CEBXOutlineElemWrapper(outlineElem);
	}
	private native long GetXEKChildByIndex(int index);
}
