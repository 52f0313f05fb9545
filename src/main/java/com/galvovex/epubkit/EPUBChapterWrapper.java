/*
 * Wraps one native chapter handle and turns native page lookups into EPUBPageWrapper objects. Each
 * GetPage overload finds a page by percent, page number, paragraph and element position, or target
 * string, passes the caller's EbParseLayoutResult on to native code, and returns null when the
 * native handle comes back 0. The remaining methods read the chapter number and info, fill flow
 * positions for a target, release pages, clear caches and run parsing and pagination. Per its doc
 * comment, parsing and pagination is slow, which is why it should stay off the UI thread.
 */
package com.galvovex.epubkit;

import com.galvovex.commondef.CommonReflowPosition;

import java.io.Serializable;

/**
 * EPUB章封装接口(章节解析与分页)
 * 
 */
public class EPUBChapterWrapper implements Serializable {
	private static final long serialVersionUID = 2491223863112395750L;
	/**
	 * Native chapter handle, 0 by default; no Java method here reads it, and the native methods
	 * take no handle argument.
	 */
	private long chapter = 0;

	public EPUBChapterWrapper(long chapter) {//保存底层章对象的指针
		this.chapter = chapter;
	}

	private native long nativeGetPageByPercent(float percent,
											   EbParseLayoutResult layoutResult);//根据分页的百分比得到一个页面属性

	/**
	 * 根据分页的百分比得到一个页面属性。
	 * @param layoutResult 
	 * @return EPUBPageWrapper
	 */
	public EPUBPageWrapper GetPage(float percent, EbParseLayoutResult layoutResult) {
		// A 0 handle means no page was found and becomes null; any other value is wrapped.
		long EPUBPage = nativeGetPageByPercent(percent, layoutResult);
		if (EPUBPage == 0) {
			return null;
		} else {
			return new EPUBPageWrapper(EPUBPage);
		}
	}

	private native long  nativeGetPageByPageNo(int pageno,EbParseLayoutResult layoutResult);

	/**
	 * 通过页码得到一个页面信息。页码从 1 开始。
	 * @param pageno
	 * @param layoutResult
	 * @return EPUBPageWrapper
	 */
	public EPUBPageWrapper GetPage(int pageno, EbParseLayoutResult layoutResult) {
		// Page numbers start at 1 per the doc comment; as in the other overloads, a 0 handle
		// yields null.
		long EPUBPage = nativeGetPageByPageNo( pageno, layoutResult);
		if (EPUBPage == 0) {
			return null;
		} else {
			return new EPUBPageWrapper(EPUBPage);
		}
	}

	private native long nativeGetPageByReflowPos(int paraNo,int wordNo,EbParseLayoutResult layoutResult);

	/**
	 * 通过段落指针，字词指针得到一个页面属性。
	 * @param paraIndex
	 * @param elemIndex
	 * @param layoutResult
	 * @return EPUBPageWrapper
	 */
	public EPUBPageWrapper GetPage(int paraIndex,int elemIndex,EbParseLayoutResult layoutResult) {
		long EPUBPage = nativeGetPageByReflowPos(paraIndex,elemIndex,layoutResult);

		if (EPUBPage == 0) {
			return null;
		} else {
			return new EPUBPageWrapper(EPUBPage);
		}
	}
	
	/**
	 * 通过段落指针，字词指针得到一个页面属性。该接口与 GetPage(int, int, EbParseLayoutResult layoutResult)类似，只是可以直接把CommonReflowPosition对象传入，方便调用。
	 * @param reflowPos
	 * @param layoutResult
	 * @return EPUBPageWrapper
	 */
	public EPUBPageWrapper GetPage(CommonReflowPosition reflowPos,EbParseLayoutResult layoutResult) {
		EPUBPageWrapper ret = null;
		
		// A null position returns null without calling native code; otherwise this behaves exactly
		// like the int overload, using the object's paraIndex and elemIndex.
		if(reflowPos != null) {
			long EPUBPage = nativeGetPageByReflowPos(reflowPos.paraIndex, reflowPos.elemIndex, layoutResult);
			if(EPUBPage != 0) 
				ret = new EPUBPageWrapper(EPUBPage);
		}
		
		return ret;
	}

	private native long nativeGetPageByTarget(String target,EbParseLayoutResult layoutResult);

	/**
	 * 通过目录信息得到一个书籍的页面属性。
	 * @param target
	 * @param layoutResult
	 * @return EPUBPageWrapper
	 */
	public EPUBPageWrapper GetPage(String target,EbParseLayoutResult layoutResult)
	{
		EPUBPageWrapper ret = null;
		
		// A null target skips the native call and returns null.
		if(target != null){
			long EPUBPage = nativeGetPageByTarget(target,layoutResult);
			if (EPUBPage != 0)
				ret = new EPUBPageWrapper(EPUBPage);
		}
		return ret;
	}
	
	private native void nativeAutoReleasePage(EPUBPageWrapper pageObj);

	/**
	 * 删除给定的页面的封装对象Page的指针，并且自动调用内部的ReleasePage方法。
	 * @param pageObj 要删除的页面封装对象。
	 */
	public void AutoReleasePage(EPUBPageWrapper pageObj) {
		// Null is ignored; the whole wrapper object, not its handle, is handed to native code.
		if( pageObj != null ) {
			this.nativeAutoReleasePage(pageObj);
		}
	}

	private native int nativeGetFlowPosInfo(String target,EbParseFlowPosInfo flowPosInfo);
	/**
	 * 得到一个目录信息的文章位置信息，具体可参考EbParseFlowPosInfo对象。
	 * @param target
	 * @return EbParseFlowPosInfo
	 */
	public EbParseFlowPosInfo getFlowPosInfo(String target) {
		if(target == null)
			return null;
		EbParseFlowPosInfo flowPosInfo = new EbParseFlowPosInfo();
		// Native code reports 0 for success; any other code discards the partly filled object and
		// returns null.
		if( nativeGetFlowPosInfo(target,flowPosInfo) == 0 )
			return flowPosInfo;
		else
			return null;
	}
	private native void nativeClear(boolean bForced);
	
	/**
	 * 清除当前章的内存及所有的解析缓存.
	 * @param bForced 是否已经不再使用这个章.(推荐使用false,该值为true时,将可能会有隐念错误发生)
	 */
	public void Clear(boolean bForced) {
		// Per the doc comment, pass false while the chapter may still be used.
		nativeClear(bForced);
	}

	
	private native int nativeGetChapterNo();
	
	/**
	 * 获取当前章的章号.
	 * @return 当前章的章号
	 */
	public int GetChapterNo() {
		return nativeGetChapterNo();
	}
	
	private native int nativeGetChapterInfo(EbChapterInfo chapterInfo);
	
	public EbChapterInfo GetChapterInfo() {
		EbChapterInfo chapterInfo = new EbChapterInfo();
		
		// Same convention as getFlowPosInfo: a nonzero code means failure, and the method returns
		// null.
		if( nativeGetChapterInfo(chapterInfo) != 0 ) {
			chapterInfo = null;
		}
		
		return chapterInfo;
	}

	private native int nativeParseAndPaginate();
	/**
	 * 解析和分页.进行章节解析与分页的耗时会比较长,尽量不要在UI线程下调用,以免造成UI停止响应的假像.
	 * @return 成功则返回0,错误则返回相应的错误代码
	 */
	public int parseAndPaginate() {
		// Returns 0 on success, otherwise the native error code unchanged.
		return nativeParseAndPaginate();
	}
}
