/*
 * Wraps a native graphic-reference handle and exposes its action ops, transform matrix, boundary,
 * unit type and text codes. The object-returning getters share one pattern: fetch a raw handle
 * from native code, return null for 0, and otherwise wrap it in a new wrapper. XEK_UNIT_TYPE lists
 * unit kinds, and its ordinals are the type codes CEBXPageWrapper sends to native code.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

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
		// nIndex goes to native code unchecked; GetActionOpCount gives the bound.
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

	/**
	 * Ordinals are passed to native code as type codes, so reordering or inserting constants
	 * changes those codes. For example, XEK_UNIT_TYPE_TEXT has ordinal 13.
	 */
	public enum XEK_UNIT_TYPE {
		XEK_UNIT_TYPE_NONE,				//未定义类型
		XEK_UNIT_TYPE_TEMPLATEPAGE, 	        //IXEK_TemplatePage
		XEK_UNIT_TYPE_PAGEBLOCK,		        //IXEK_PageBlock
		XEK_UNIT_TYPE_GRAPHICREF,		        //IXEK_GraphicRef
		XEK_UNIT_TYPE_PIECESTYLE,		        //样式
		XEK_UNIT_TYPE_FORM,			            //IXEK_Form
		XEK_UNIT_TYPE_TIMELINE,			        //IXEK_Timeline
		XEK_UNIT_TYPE_COLORSPACE,		        //颜色空间
		XEK_UNIT_TYPE_DRAWPARAM,		        //绘图参数
		XEK_UNIT_TYPE_EFC,			            // EFC 描述单元
		XEK_UNIT_TYPE_FONT,			            //字体类型
		XEK_UNIT_TYPE_SCRIPT,  					//IXEK_Script
		XEK_UNIT_TYPE_FUNCTION,			        //函数
		XEK_UNIT_TYPE_TEXT,			            //文本
		XEK_UNIT_TYPE_PATH, 					// IXEK_Path
		XEK_UNIT_TYPE_IFC,			            // IXEK_IFC
		XEK_UNIT_TYPE_IMAGE, 					// 图像
		XEK_UNIT_TYPE_AUDIO,
		XEK_UNIT_TYPE_VIDEO,
		XEK_UNIT_TYPE_CGUS,			            //压缩图形单位存储
		XEK_UNIT_TYPE_SHADING,			        //渐变类图案
		XEK_UNIT_TYPE_AXIALSHD,
		XEK_UNIT_TYPE_RADIALSHD,
		XEK_UNIT_TYPE_TRISHD,
		XEK_UNIT_TYPE_PATTERN,			        //Pattern类图案
		XEK_UNIT_TYPE_CONTROL,			        //交互式控件
		XEK_UNIT_TYPE_TABLE,			        //表格
		XEK_UNIT_TYPE_MAXVALUE			
	}
}
