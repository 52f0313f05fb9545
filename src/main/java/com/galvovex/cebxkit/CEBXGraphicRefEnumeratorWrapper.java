/*
 * Walks graphic references through a native enumerator handle. MoveNext advances the position, and
 * current wraps the present element's handle in a CEBXGraphicRefWrapper, returning null when the
 * handle is 0.
 */
package com.galvovex.cebxkit;

public class CEBXGraphicRefEnumeratorWrapper {
	private long xekGraphicRefEnumerator;
	

	public CEBXGraphicRefEnumeratorWrapper(long iekGraphicRefEnumerator)
	{
		this.xekGraphicRefEnumerator = iekGraphicRefEnumerator;
	}
	//移动到下一个元素
	public boolean MoveNext()
	{
		 return nativeMoveNext();
	}
	//获取当前元素
	public CEBXGraphicRefWrapper current()
	{
		long nativeCurrent = nativeCurrent();
		CEBXGraphicRefWrapper obj = null;
		if(nativeCurrent != 0)
		{
			// A new wrapper is built on each call, so two calls for the same element give distinct
			// objects.
			obj = new CEBXGraphicRefWrapper();
			obj.SetXEKGraphicRef(nativeCurrent);		
		}
		
		return obj;
	}
	
	//本地调用
	private native boolean nativeMoveNext();
	private native long   nativeCurrent();
}
