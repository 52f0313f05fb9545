/*
 * Java handle for one opened text document, whose long value comes from TXTAPIWrapper.CreateDoc.
 * Most work goes straight to native methods: opening, layout and font settings, pagination and
 * catalog extraction with a progress callback, search, text and rectangle queries, page lookup and
 * rendering. getPageNumByPos and getPage convert between 1-based page numbers and the native
 * 0-based ones, and the position helpers turn a non-zero native code into -1.
 */
package com.galvovex.txtkit;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;

import java.io.Serializable;

public class TXTDocWrapper implements Serializable{
	private static final long serialVersionUID = -3119072277869538647L;
	private long doc;
	public TXTDocWrapper(long newDoc){
		doc = newDoc;
	}
	String tag = "TXTDocWrapper";
	
	public long GetDoc(){
		return doc;
	}
	public native int nativeOpen(String path,int textEncoding,TXTTextConverter textConverter,long descSize);
	public native int nativeGetDocInfo(TPKDocInfo docInfo);
	public native int nativeGetTextRects(int start_line,int start_char,TPKTextRect text_rect);
	private native int nativeGetPageNumByPos(long textPos,CommonLong pagePos);
	public native int nativeGetPageByPos(TXTPageWrapper page,int textPos);
	private native int nativeSetFont(TPKFont font, int textType);
	public native int nativeRenderPage(TPKRenderInfo renderInfo,Bitmap bitmap,TXTPageWrapper page);
	private native int nativeClose();
	public native int nativeExtractCatalog(boolean isReopen,ITXTCallBackHandler callBacker);
	public native int nativeGetText(long txtStartPos, long txtEndPos,CommonString utf16TextData);
	private native int nativeGetPageCount();
	public native int nativeGetNextPage(TXTPageWrapper page,TXTPageWrapper nextPage);
	public native int nativeGetPrevPage(TXTPageWrapper block_in, TXTPageWrapper block_out);
	public native int nativePagination(ITXTCallBackHandler callBacker);
	public native int nativeSearchText(TPKSearchOption searchoption, TPKSearchResultManager searchResultManager,CommonInt maxResult,long startFromLine,ITXTCallBackHandler callBacker);
	private native int nativeGetPage(TXTPageWrapper page,int pageNumber);
	public native int nativeGetPosByPageNum(long iPage,CommonLong p_textPos);
	private native void nativeReleasePage(TXTPageWrapper page);
	public native int nativeSetScaler(double dScale);
	public native int nativeSetLayoutParam(TPKLayoutParam layoutParam);
	
	public int getPageNumByPos(long textPos){
		int page = -1;
		CommonLong iPage = new CommonLong();
		// Native code returns 0 on success and writes the page into iPage. Any other code is
		// logged and the result stays -1.
		int ret = nativeGetPageNumByPos(textPos, iPage);
		if(ret != 0){
			Log.e(tag, "nativeGetPageNumByPos is faild!");
		}else{
			// The +1 mirrors the -1 in getPage: an iPage of 0 gives page 1.
			page = (int) iPage.longValue + 1;
		}
		return page;
	}
	public TXTPageWrapper getPage(TXTPageWrapper page_wrapper ,long pageNumber){
		// Turns the 1-based pageNumber into a 0-based one, so 1 requests native page 0. The native
		// result code is dropped, and the same wrapper is returned whether or not it was filled.
		nativeGetPage(page_wrapper, (int) (pageNumber - 1));	
		return page_wrapper;
	}
	public int getPageCount(){
		return nativeGetPageCount();
	}
	public int getPosByPageNum(long pageNumber){
		int textPos = -1;
		CommonLong p_textPos = new CommonLong();
		// Unlike getPage, this passes pageNumber to native code unchanged. On a non-zero code the
		// result stays -1.
		int ret = nativeGetPosByPageNum(pageNumber,p_textPos);
		if(ret != 0){
			Log.e(tag, "nativeGetPageNumByPos is faild!");
		}else{
			// Narrows the long position to int, so any value above Integer.MAX_VALUE would wrap.
			textPos = (int) p_textPos.longValue;
		}
		return textPos;
	}

	/**
	 * @param font
	 */
	public void setFont(TPKFont font){
		// font must be non-null, because its name is read for this log before the native call.
		Log.i(tag, "font.fontfaceName:" + font.fontfaceName);
		// Always sends the body text type, so TPK_TEXT_TYPE_TITLE is never sent from here.
		int nTextType = TPKFont.TPK_TEXT_TYPE_BODY;
	
		nativeSetFont(font, nTextType);
	}

}
