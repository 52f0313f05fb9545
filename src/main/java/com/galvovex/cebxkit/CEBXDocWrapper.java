/*
 * Wraps an open native document, given as a document handle and a structure-document handle, and
 * fronts page access, text search, rendering, rights checks, and outline and structure lookups.
 * Page wrappers are cached in mPageVector, which is sized to the page count at construction and
 * filled lazily by GetPage. Search results collect in arraySearchResults through AddSearchResult.
 * FindTextInPage does not clear that list itself, so callers use ClearSearchResult between
 * searches. The structure-document wrapper is built once and then reused.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CEBXDocWrapper implements Serializable {

	private static final long serialVersionUID = 8612365785736851184L;
	// SMOOTH类型
	public static final transient int	DK_SMOOTH_NONE	= 0;   //没有反走样
	/**
	 * The values are distinct powers of two, so they can be combined with bitwise OR. For example,
	 * image plus text smoothing gives 2 | 8 = 10.
	 */
	public static final transient int	DK_SMOOTH_IMAGE	= 2;   //绘制图片时反走样
	public static final transient int	DK_SMOOTH_GRAPH	= 4;   //绘制图形时反走样
	public static final transient int	DK_SMOOTH_TEXT	= 8;   //绘制文本时反走样

	// XEKGetPageBox 接口中 PageBox 的类型波名
	public static final transient int	XEK_PAGEBOX_PHYSICALBOX	 = 0;
	public static final transient int	XEK_PAGEBOX_APPLICATIONBOX	= 1;
	public static final transient int	XEK_PAGEBOX_CONTENTBOX		= 2;
	public static final transient int	XEK_PAGEBOX_BLEEDBOX	    = 3;

	/**
	 * FindTextInPage returns this same instance on every success, so a later search changes the
	 * list an earlier caller still holds.
	 */
	private ArrayList arraySearchResults;
	/**
	 * Holds one slot per page, where slot = page number minus 1. setSize in the constructor starts
	 * every slot as null, and GetPage fills them.
	 */
	private Vector mPageVector; // 电子文档计算页的 Vector
	/**
	 * The constructor sets this to XEK_FIND_ERROR, so GetLastFindRetcode reports an error before
	 * any search has run.
	 */
	private int nFindRetcode; // 记录最后一次查找状态值
	public native void GetDocInfo(CommonDocInfo docInfo);
	public native float GetDocUnit();
	public native int GetPageCount();
	public native boolean Save(boolean bIncremental);
	public native boolean GetPageBox(long xekPage, int nBoxType,
			CommonRect rect);
	public native boolean SetDefaultFontFaceName(String strFontFaceName,
			int nTextCharset);
	public static final transient int XEK_RIGHT_NONE 							= 0;
	public static final transient int XEK_RIGHT_USER 							= 10;
	public static final transient int XEK_RIGHT_DRM                                             =50;
	public static final transient int XEK_RIGHT_ADMIN 							= 99;
	//鉴权接口
	private native int nativeGetAuthority();
	public int getAuthority(){
		return nativeGetAuthority();
	}
	private native int nativeIdentifyAuthority(String szPermssion);	
	public int identifyAuthority(String szPermssion){
		return nativeIdentifyAuthority(szPermssion);
	}
	/*
	 * 目标设备渲染接口
	 */
	public native boolean RenderPage(CommonBitmapInfoDev bitmapInfo,
			int arrFrame[], int nContentWidth, int nContentHeight, CommonRect clipRect,
			double dScale, double dRotate, double dContentXOffset,
			long nRenderflag);

	// 添加查找结果
	private void AddSearchResult(CommonSearchResult ele) {
		arraySearchResults.add(ele);
	}

	// 清空查找结果
	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

	// 获取上次查找文本的结果
	public int GetLastFindRetcode() {
		return nFindRetcode;
	}

	// 查找文本
	public ArrayList FindTextInPage(int nPageIndex, CommonSearchOption option) {
		// Each known native code is recorded, and only success hands back the list. For example, a
		// native 2 stores XEK_FIND_NOMATCHWORD and returns null.
		switch (XEKFindTextInPage(nPageIndex, option)) {
		case XEK_FIND_SUCCESS:
			nFindRetcode = XEK_FIND_SUCCESS;
			return arraySearchResults;
		case XEK_FIND_NOMATCHWORD:
			nFindRetcode = XEK_FIND_NOMATCHWORD;
			return null;
		case XEK_FIND_USERSTOP:
			nFindRetcode = XEK_FIND_USERSTOP;
			return null;
		case XEK_FIND_ERROR:
			nFindRetcode = XEK_FIND_ERROR;
			return null;
		}
		// Any code outside 1 to 4 is recorded as XEK_FIND_ERROR.
		nFindRetcode = XEK_FIND_ERROR;
		return null;
	}

	private native int XEKFindTextInPage(int nPageIndex,
			CommonSearchOption option); // 实际调用的查找文本并获取结果的函数

	public CEBXPageWrapper GetPage(int nIndexPage) { // 通过索引获取Page节点类的方法

		// Page numbers are 1-based. With 10 pages, nIndexPage 1 to 10 maps to slots 0 to 9, while
		// 0 or 11 returns null.
		if (mPageVector == null || nIndexPage - 1 < 0
				|| (nIndexPage - 1) >= mPageVector.size()) {
			return null;
		} else {
			CEBXPageWrapper page = (CEBXPageWrapper) mPageVector
					.get(nIndexPage - 1);
			// The first request for a page creates and stores its wrapper, so later calls return
			// the same object.
			if (page == null) {
				page = new CEBXPageWrapper();
				mPageVector.set(nIndexPage - 1, page);
			}

			// 每次都重新获取一次XEKPage的handle
			page.SetXEKPage(GetXEKPage(nIndexPage));
			return page;
		}
	}

	private native long GetXEKPage(int nIndexPage); // 实际调用的获取XEKPage指针的函数

	/**
	 * Only the native page is released. The cached wrapper stays in mPageVector and receives a
	 * fresh handle on the next GetPage.
	 */
	public void ReleasePage(int nIndexPage) {
		ReleaseXEKPage(nIndexPage);
	}

	private native void ReleaseXEKPage(int nIndexPage); // 实际调用的释放XEKPage指针的函数

	/**
	 * The handles are stored before GetPageCount runs, and the page cache is then sized from that
	 * count.
	 */
	public CEBXDocWrapper(long xekDoc, long xekStructureDoc) {
		mXEKDoc = xekDoc;
		mXEKStructureDoc = xekStructureDoc;
		mStructureDocWrapper = null;
		arraySearchResults = new ArrayList();
		mPageVector = new Vector();
		mPageVector.setSize(GetPageCount());
		nFindRetcode = XEK_FIND_ERROR;
	}

	public CEBXStructureDocWrapper GetStructureDoc() {
		// A zero handle means there is no structure document. A non-zero one is wrapped once, and
		// that wrapper is returned afterwards even if SetXEKStructureDoc later changes the handle.
		if (mXEKStructureDoc != 0) {
			if (mStructureDocWrapper == null) {
				mStructureDocWrapper = new CEBXStructureDocWrapper(
						mXEKStructureDoc);
			}
			return mStructureDocWrapper;
		} else
			return null;
	}

	public CEBXOutlineWrapper GetOutline() {
		// Unlike the structure document, the outline gets a new wrapper on every call; a native 0
		// means there is no outline.
		long xekOutline = GetXEKOutline();
		if (xekOutline != 0) {
			return new CEBXOutlineWrapper(xekOutline);
		} else {
			return null;
		}
	}
	
	private native long GetXEKOutline();
	
	public long GetXEKDoc() {
		return mXEKDoc;
	}

	/**
	 * Only the stored handle changes; mPageVector keeps its original size.
	 */
	public void SetXEKDoc(long doc) {
		this.mXEKDoc = doc;
	}

	public native boolean RenderPageOnBitmap(Bitmap bitmap, int nContentWidth,
			int nContentHeight, CommonRect clipRect, double dScale,
			double dRotate, double dContentXOffset, long nRenderflag);

	public static final transient int XEK_CHARSET_ANSI = 0;
	public static final transient int XEK_CHARSET_SHITJIS = 128;
	public static final transient int XEK_CHARSET_BIG5 = 136;
	public static final transient int XEK_CHARSET_JOHAB = 130;
	public static final transient int XEK_CHARSET_GB = 134;
	
	//扩展部分
	public native boolean GetExtensionPart(CxExtensionPart extensionPart);
	public native boolean SetExtensionPart(CxExtensionPart extensionPart);
	
	public void SetXEKStructureDoc(long xekStructureDoc) {
		this.mXEKStructureDoc = xekStructureDoc;
	}

	private long mXEKDoc;
	private long mXEKStructureDoc;
	private CEBXStructureDocWrapper mStructureDocWrapper;

	// 查找文本成功返回的代码值
	public static final transient int XEK_FIND_SUCCESS = 1;
	// 查找文本无匹配返回的代码值
	public static final transient int XEK_FIND_NOMATCHWORD = 2;
	// 查找文本过程中userstop返回的代码值
	public static final transient int XEK_FIND_USERSTOP = 3;
	// 查找文本出错返回的代码值
	public static final transient int XEK_FIND_ERROR = 4;	
}
