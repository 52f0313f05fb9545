/*
 * Wraps a native graphic unit and narrows it to a specific interface. Each queryInterface method
 * fetches an interface ID from native code, passes it to nativeQueryInterface, and wraps a
 * non-zero result in a new base-unit or video wrapper, returning null for 0. GetFile first makes
 * sure the given directory exists and then returns the path produced by native code.
 */
package com.galvovex.cebxkit;

import java.io.File;

public class CEBXGraphicUnitWrapper {
	private long xekGraphicUnit;
	public CEBXGraphicUnitWrapper(long iekGraphicUnit)
	{
		this.xekGraphicUnit = iekGraphicUnit;
	}
	/**
	 *查询绘图元素的接口，一般用于判断该绘图类型，从而调用获取绘图元素接口
	 *@param idxIID		IXEK_***接口
	 *@return 有效的IXEK_***， 0失败
	 */
	private native  long  nativeQueryInterface (int idxIID); 
	/**
	 *获取IXEK_Video的接口标识
	 *@return IXEK_Video接口标识
	 */
	private native int nativeGetXEK_IID_Video();
	
	
	/**
	 *获取IXEK_Video的接口标识
	 *@return IXEK_Video的接口标识
	 */
	public int getXEK_IID_Video() {
		return nativeGetXEK_IID_Video();
	}
	
	
	/**
	 *获取IXEK_BaseUnit的接口标识
	 *@return IXEK_BaseUnit的接口标识
	 */
	private native int nativeGetXEK_IID_BaseUnit();
	
	
	/**
	 *获取IXEK_BaseUnit的接口标识
	 *@return IXEK_BaseUnit的接口标识
	 */
	public int getXEK_IID_BaseUnit() {
		return nativeGetXEK_IID_BaseUnit();
	}
	
	/**
	 *返回基本绘图单元对象
	 *@return 基本绘图单元对象
	 */
	public CEBXBaseUnitWrapper queryInterfaceBaseUnit() {
		// The interface ID is fetched from native code on every call rather than cached.
		long queryInterface =  nativeQueryInterface(getXEK_IID_BaseUnit());
		if(queryInterface == 0){
			return null;
		}
		return new CEBXBaseUnitWrapper(queryInterface);
	} 
	/**
	 *返回视频对象
	 *@return 视频对象
	 */
	public  CEBXVideoWrapper queryInterfaceVideo() {
		long queryInterface =  nativeQueryInterface(getXEK_IID_Video());
		if(queryInterface == 0){
			return null;
		}
		return new CEBXVideoWrapper(queryInterface);
	}
	/**
	 *返回文件所在路径
	 *@param szFileExt	目标目录，不存在时创建
	 *@return 文件路径
	 */
	public synchronized String GetFile(String szFileExt) {
		
		// A null or empty path returns null before touching the file system.
		if(szFileExt == null || szFileExt.length() == 0){
			return null;
		}
		
		File  isExist = new File(szFileExt); 
		// mkdirs also creates missing parent directories. Its boolean result is ignored, and the
		// native call runs either way.
		if(!isExist.exists()){//创建文件夹
			isExist.mkdirs();
		}
		return nativeGetFile(szFileExt);
	}

	private native String nativeGetFile(String szFilePath);
}
