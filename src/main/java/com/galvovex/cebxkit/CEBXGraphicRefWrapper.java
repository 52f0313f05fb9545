package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

/**
 * Wraps a native graphic-ref handle, with 0 meaning none. The no-argument constructor leaves it at
 * 0 until SetXEKGraphicRef is called.
 */
public class CEBXGraphicRefWrapper {
	private  long mXEKGraphicRef;
	public CEBXGraphicRefWrapper(){
		mXEKGraphicRef =0;
	}
	public CEBXGraphicRefWrapper(long iekGraphicRef){
		mXEKGraphicRef =iekGraphicRef;
	}
	//返回 ActionOp的数量
	public native int GetActionOpCount( );
	//通过nIndex返回某个ActionOp
	public CEBXActionOpWrapper GetActionOp(int nIndex)
	{
		// A handle of 0 gives null. Otherwise a new wrapper is built, so two calls with the same
		// index return different objects.
		long nativeGetXEKActionOp = GetXEKActionOp(nIndex);
		CEBXActionOpWrapper  ActionOp = null;
		if(nativeGetXEKActionOp != 0)
		{
			 ActionOp = new CEBXActionOpWrapper();
			 ActionOp.SetXEKActionOp(nativeGetXEKActionOp);
		}
		return ActionOp;
	}
	//返回 某个ActionOp
	public native long GetXEKActionOp(int nIndex);
	//获取变换矩阵
	public native void GetMatrix(CxMatrix matrix);
	//获取绘图对象的包围盒
	public native void GetBoundary(CommonRect rect);
	//返回绘图单元类型
	public native int GetUnitType();
	//读取编码信息个数
	public native int GetTextCodeCount();
	//读取编码信息
	public native boolean GetTextCode(int index,CxTextCodeInfo pTextCode);
	
	public long GetXEKGraphicRef() {
	    return mXEKGraphicRef;
	  }

	  public void SetXEKGraphicRef(long mXEKGraphicRef) {
	    this.mXEKGraphicRef = mXEKGraphicRef;
	  }
	  
	  /**
	   *获取 GraphicUnit对象
	   *@return 绘图对象
	   */
	public CEBXGraphicUnitWrapper getGraphicUnit(){
		  // Returns null when the native unit handle is 0. Otherwise a new wrapper is built on
		  // each call.
		  long xekGraphicUnit = nativeGetGraphicUnit();
		  if(xekGraphicUnit == 0){
			  return null;
		  }
		  return new CEBXGraphicUnitWrapper(xekGraphicUnit);
	  }
	  /**
	   *获取 GraphicUnit对象的句柄
	   *@return 绘图对象句柄
	   */
	  private native long nativeGetGraphicUnit();
}
