/*
 * Wraps a native page handle and offers text extraction, hit testing, clickable-action queries and
 * traversal of the page's graphic references. Text code info and selection rectangles build up in
 * two lists through AddTextCodeInfo and AddTextContentRect. GetPageTextCodeContentStream and
 * GetTextContentEx clear their list before the native call, and the result is read afterwards from
 * the return value or from GetTextContentRects. CEBXDocWrapper caches instances and resets
 * mXEKPage on each GetPage.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXPageWrapper implements Serializable {

	private static final long serialVersionUID = -8742227621603240702L;
	private long              mXEKPage;        // 页指针
	private long              mXEKPageDistiller;
	private long              mXEKGRefEnumerator;
	/**
	 * GetPageTextCodeContentStream returns this list itself, so the caller's reference is cleared
	 * and refilled by the next call.
	 */
	private ArrayList arrayTextCodeInfos;

	// 文本内容选取相关的结构、常量
	public static final transient int	XEK_TEXT_SELECTION_RAW = 1;
	public static final transient int	XEK_TEXT_SELECTION_RECT = 2;
	/**
	 * GetTextContentRects returns this same list, so read it before the next GetTextContentEx
	 * clears it.
	 */
	private ArrayList arrayTextContentRects;
	// 添加一个编码信息
	private void AddTextCodeInfo(CxTextCodeInfo info) {
		arrayTextCodeInfos.add(info);

	}

	// 清除编码信息
	public void ClearTextCodeInfo() {
		arrayTextCodeInfos.clear();
	}

	// 获取页面内容的编码流
	public ArrayList GetPageTextCodeContentStream() {
		// Clearing first keeps entries from an earlier call out of the result; a false native
		// result returns null instead of the list.
		arrayTextCodeInfos.clear();
		if (XEKGetPageTextCodeContentStream() == true) {
			return arrayTextCodeInfos;
		} else {
			return null;
		}
	}

	// Action相关接口
	public static final transient int	DK_ACTION_EVENT_UNKNOWN	= 0;
	public static final transient int	DK_ACTION_EVENT_ME	= 1;
	public static final transient int	DK_ACTION_EVENT_MX	= 2;
	public static final transient int	DK_ACTION_EVENT_LMD	= 3;
	public static final transient int	DK_ACTION_EVENT_LMU	= 4;
	public static final transient int	DK_ACTION_EVENT_RMD	= 5;
	public static final transient int	DK_ACTION_EVENT_RMU	= 6;
	public static final transient int	DK_ACTION_EVENT_FO	= 7;
	public static final transient int	DK_ACTION_EVENT_FL	= 8;
	public static final transient int	DK_ACTION_EVENT_DO	= 9;
	public static final transient int	DK_ACTION_EVENT_WC	= 10;
	public static final transient int	DK_ACTION_EVENT_WS	= 11;
	public static final transient int	DK_ACTION_EVENT_DS	= 12;
	public static final transient int	DK_ACTION_EVENT_WP	= 13;
	public static final transient int	DK_ACTION_EVENT_DP	= 14;
	public static final transient int	DK_ACTION_EVENT_FWC	= 15;
	public static final transient int	DK_ACTION_EVENT_FDC	= 16;
	
	private native boolean XEKGetPageTextCodeContentStream();

	public CEBXPageWrapper() {
		mXEKPage = 0;
		mXEKPageDistiller = 0;
		mXEKGRefEnumerator = 0;
		arrayTextCodeInfos = new ArrayList();
	    arrayTextContentRects = new ArrayList();
	}
	
	/**
	 * This constructor leaves mXEKPageDistiller and mXEKGRefEnumerator at Java's default of 0, the
	 * same values the no-argument constructor sets.
	 */
	public CEBXPageWrapper(long xekPage) {
		mXEKPage = xekPage;
		arrayTextCodeInfos = new ArrayList();
		arrayTextContentRects = new ArrayList();
	}
	public long GetXEKPage() {
		return mXEKPage;
	}
	public void SetXEKPage(long xekPage) {
		this.mXEKPage = xekPage;
	}
	

	
	public native void End();
	
	public native long GetActionCount();

	public native boolean CheckPointOnClickable(double x, double y, CxClickInfo info);
	
	public native boolean CheckPointOnText(double x, double y);
	
	public native long GetFirstClickableActionOp(double x, double y, int mode);
	
	public native long GetActionEventType(long actionid);
	
	public native long GetActionOpCountByIndex(long actionid);
	
	public native long GetActionOpByIndex(long actionid, long opid);
	
	public native boolean GetSelectionEndpoint(double startX, double startY, double endX, double endY, CxGRefElemPos startpos, CxGRefElemPos endpos, boolean bExact);
	public native void Restart();
	
	public native boolean MoveNext();
	
	// 获取文本内容
	public String GetTextContentEx(double left, double top, double right, double bottom, int nSelectionMode,boolean bExact, boolean bAppendESC){
		// Clearing here means the rectangles always belong to the latest selection only.
		arrayTextContentRects.clear();
		return XEKGetTextContentEx(left,top,right,bottom,nSelectionMode,bExact,bAppendESC);
	}
	
	  // 添加文本内容矩形
	  private void AddTextContentRect(CommonRect ele) {
	    arrayTextContentRects.add(ele);
	  }
	
	public ArrayList GetTextContentRects(){
		return arrayTextContentRects;
	}
	
	private native String XEKGetTextContentEx(double left, double top, double right, double bottom, int nSelectionMode,boolean bExact, boolean bAppendESC);
	
	public CEBXGraphicRefWrapper Current(){
		// A 0 handle means there is no current graphic reference and yields null.
		long xekCurrent = XEKCurrent();
		CEBXGraphicRefWrapper obj = null;
		if(xekCurrent != 0){
			obj = new CEBXGraphicRefWrapper();
			obj.SetXEKGraphicRef(xekCurrent);
		}
		return obj;
	}
	
	public CEBXGraphicRefWrapper GetGraphicREFByID(long refID){
		long xekGraphicREF = XEKGetGraphicREFByID(refID);
		CEBXGraphicRefWrapper obj = null;
		if(xekGraphicREF != 0){
			obj = new CEBXGraphicRefWrapper();
			obj.SetXEKGraphicRef(xekGraphicREF);
		}
		return obj;
	}
	
	private native long XEKCurrent();
	
	private native long XEKGetGraphicREFByID(long refID);
	/**
	 *获取当前页中的所有绘图对象
	 *@param nType	绘图类型
	 *@return		返回指定类型的绘图对象, 获取失败时返回null
	 */
	public CEBXGraphicRefEnumeratorWrapper getPageGraphicRefEnumerator(CEBXGraphicRefWrapper.XEK_UNIT_TYPE nType ){
		CEBXGraphicRefWrapper temp = new CEBXGraphicRefWrapper() ;
		// Sends the enum ordinal as the native unit type code; for example, XEK_UNIT_TYPE_IMAGE
		// sends 16.
		long enumerator = nativeGetPageGraphicRefEnumerator(nType.ordinal());
		if(enumerator == 0){
			return null;
		}
		return new CEBXGraphicRefEnumeratorWrapper(enumerator);
	}
	
	/**
	 *pFromPoint 源坐标点 
	 *nMode 搜索模式
	 *返回源坐标点所命中的最上层的一个位图或文本
	 */
	public CEBXGraphicRefWrapper hitTestTop(CommonPoint pFromPoint,boolean nMode ){
		// The point goes straight to native code; a 0 result means nothing was hit, and null is
		// returned.
		long nativeHitTestTop = nativeHitTestTop(pFromPoint,nMode);
		if(nativeHitTestTop == 0){
			return null;
		}
		return new CEBXGraphicRefWrapper(nativeHitTestTop);
	}
	
	private native long nativeHitTestTop( 
			
			CommonPoint				pFromPoint, /*源坐标点*/
			boolean			nMode    /*搜索模式*/
	        );
	
	private native long nativeGetPageGraphicRefEnumerator(int nUnitType );
	



}
