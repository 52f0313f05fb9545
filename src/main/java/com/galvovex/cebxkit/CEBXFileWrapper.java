/*
 * Wraps a native file and opens the documents it contains, handing each one out as a
 * CEBXDocWrapper. Both OpenDoc overloads require mInitialized to be above 0 and the native open to
 * return 0. They then build the wrapper from mXEKDoc and mXEKStructureDoc. Java code in this class
 * writes those two fields only in the constructor, where they are set to 0, so any other value
 * comes from the native side.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;

public class CEBXFileWrapper {
	// 常量定义
	public static final int XEK_SECURITY_NONE = 0;
	public static final int XEK_SECURITY_LOCAL = 1;
	public static final int XEK_SECURITY_DRM = 2;

	// 句柄成员变量
	
	private long mXEKFile;
	private long mXEKDoc;
	private long mXEKStructureDoc;
	/**
	 * Because this is static, the initialisation state is shared by every instance. The static
	 * block sets it to 0, and IsInitialized and both OpenDoc overloads test whether it is above 0.
	 */
	private static long mInitialized;

	// 构造函数
	public CEBXFileWrapper() {
		mXEKFile = 0;
		mXEKDoc = 0;
		mXEKStructureDoc = 0;
	}
	
	static {
		mInitialized = 0;
	}

	// 本地方法
	private native long OpenXEKDoc(int index);

	private native void CloseXEKDoc(long xekDoc);

	private native int nativeGetDocDRMInfo(int index, XekDRMInfo drmInfo);

	private native long OpenXEKDoc(int index, String szPermssion);
	
	/**
	 * 以本地模式和DRM模式初始化引擎
	 * 
	 * @param szPermCtrlSysDataPath
	 *            用于本地模式控制权限的系统数据路径
	 * @param szAuthUrl
	 *            DRM认证的地址
	 * @param szLibPath
	 *            DRM动态库所在目录
	 * @return 是否成功
	 */
	public native boolean Init(String szPermCtrlSysDataPath, String szAuthUrl, String szLibPath);

	/**
	 * 引擎关闭接口，不再用引擎时须关闭
	 * 
	 * @return 是否成功
	 */
	public native boolean Destroy();

	public boolean IsInitialized() {

		if (mInitialized > 0) {
			return true;
		}

		return false;
	}

	// 注册字体
	public native boolean RegisterFontFaceName(String szFontFaceName,
			String szFontFilePath);
	
	// 获取电子文档数量
	public native int GetDocumentCount();

	// 打开文件
	public native boolean Open(String szFilePath, int nSecurityType);

	// 关闭文件
	public native void Close();

	// 获取文件版本号
	public native void GetFileVersion(CxFileVersion version);

	// 无权限参数打开电子文档
	public CEBXDocWrapper OpenDoc(int index) {
		if (mInitialized > 0) {
			// The native open reports success with 0 rather than with a handle. Any non-zero
			// result falls through and returns null.
			if (OpenXEKDoc(index) == 0) {
				CEBXDocWrapper docWrapper = new CEBXDocWrapper(mXEKDoc,
						mXEKStructureDoc);
				return docWrapper;
			}
		}
		return null;
	}

	// 带权限参数打开电子文档
	public CEBXDocWrapper OpenDoc(int index, String szPermssion) {
		// A null permission string returns null without calling native code.
		if (mInitialized > 0 && szPermssion != null) {
			if (OpenXEKDoc(index, szPermssion) == 0) {
				CEBXDocWrapper docWrapper = new CEBXDocWrapper(mXEKDoc,
						mXEKStructureDoc);
				return docWrapper;
			}
		}
		return null;
	}

	public void CloseDoc(CEBXDocWrapper docWrapper) {
		// docWrapper must not be null, since its handle is read directly.
		CloseXEKDoc(docWrapper.GetXEKDoc());
	}

	public native void GetDocInfo(int index, CommonDocInfo docInfo);

	// 检查Doc中DRM信息
	public int getDocDRMInfo(int index, XekDRMInfo drmInfo) {
		// A null drmInfo returns -1 without reaching the native call.
		if (drmInfo == null)
			return -1;

		return nativeGetDocDRMInfo(index, drmInfo);
	}

	public native int GetDocSecurityType(int index);

	// 获取自定义信息个数
	public native int GetCustomInfoCount(int index);

	// 获取自定义信息
	public native void GetCustomInfo(int index1, int index2,
			CxDocCustomInfo customInfo);

	public native void GetDocCoverData(int index, CommonFileInfo docCoverData);
}
