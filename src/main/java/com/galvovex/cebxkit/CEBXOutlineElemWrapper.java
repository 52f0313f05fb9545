/*
 * Wraps one native outline (bookmark) element. The native getters read its title, style, colour,
 * expand flag and child count. GetChildByIndex wraps a non-zero child handle in a new element
 * wrapper, so a caller can walk the tree downward from CEBXOutlineWrapper.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

public class CEBXOutlineElemWrapper {
	private long mXEKOutlineElem;
	
	public CEBXOutlineElemWrapper(long outlineElem)
	{
		this.mXEKOutlineElem = outlineElem;
	}
	
	//获取书签名称
	public native String GetTitle();
	//获取书签文本标记
	public native byte GetTextStyle();
	//获取书签文本颜色值
	public native int GetTextColor();
	//获取书签展开标记,false关闭，true展开
	public native boolean GetExpand();
	//获取子书签总数
	public native int GetChildCount();
	
	//获取跳转目标
		public native boolean GetGotoDest(CommonGotoDest gotoDest);
		public long GetXEKHandle()
		{
			return this.mXEKOutlineElem;
		}
	//根据书签索引，获取子书签句柄，
	//若获取失败，则返回为空
	public CEBXOutlineElemWrapper GetChildByIndex(int index)
	{
		// index goes to native code unchecked, and a 0 handle means there is no such child.
		long outlineElemChild = GetXEKChildByIndex(index);
		if(outlineElemChild == 0){
			return null;
		}
		
		return new  CEBXOutlineElemWrapper(outlineElemChild);
	}
	private native long GetXEKChildByIndex(int index);
}
