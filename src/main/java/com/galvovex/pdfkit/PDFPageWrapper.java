/*
 * Wraps a native page handle for page boxes, text search and text extraction. Search results and
 * text rectangles are kept in Java lists. AddSearchResult appends to the current result list,
 * which FindTextInPage replaces before each native search and returns only on success.
 * GetTextContentEx empties the rectangle list before extracting, and GetTextContentRects returns
 * that same list object.
 */
package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public class PDFPageWrapper {

	public final static int DPK_PAGEBOX_MEDIABOX = 0;
	public final static int DPK_PAGEBOX_CROPBOX = 1;
	public final static int DPK_PAGEBOX_CROPBOX_ORGINAL = 2;
	
	public final static int DPK_FIND_ERROR = 0;
	public final static int DPK_FIND_SUCCESS = 1;
	public final static int DPK_FIND_NOMATCHWORD = 2;
	public final static int DPK_FIND_REACHFILEEND = 3;
	public final static int DPK_FIND_USERSTOP = 4;

	private long mPDFPage = 0; // handle of PDF Page Object created in cxx core
								// library
	private int nFindRetcode;
	private ArrayList arraySearchResults;
	private ArrayList arrayTextContentRects;

	public PDFPageWrapper(long objPDFPage) {
		mPDFPage = objPDFPage;
		nFindRetcode = 0;
		// Both lists exist from construction, so FindTextInPage's working list and
		// GetTextContentRects are never null before any search.
		arraySearchResults = new ArrayList();
		arrayTextContentRects = new ArrayList();
	}

	public native float GetPageUserUnit();

	public native long GetPageDistiller();

	public native boolean GetPageBox(int boxID, CommonRect rtBox);

	private native int DPKFindTextInPage(CommonSearchOption opt);

	private native String DPKGetTextContentEx(double left, double top,
			double right, double bottom, int textorder, boolean includekongge,
			boolean includehuanhang);
	
	/**
	 * Empties the list in place, so a list obtained earlier from GetTextContentRects is emptied as
	 * well.
	 */
	public void ClearTextContentRect() {
		arrayTextContentRects.clear();
	}
	
	/**
	 * Appends to whatever list FindTextInPage last installed. Results added outside a search go
	 * into a list that the next search discards.
	 */
	public void AddSearchResult(CommonSearchResult result) {
		arraySearchResults.add(result);
	}
	
	public ArrayList FindTextInPage(CommonSearchOption opt) {
		// A fresh list for each search, so a list returned by an earlier search keeps its
		// contents.
		arraySearchResults = new ArrayList();
		int ret = DPKFindTextInPage(opt);
		ArrayList array = null;
		// Only DPK_FIND_SUCCESS returns the collected list; every other code, including a search
		// with no match, leaves array null.
		switch (ret) {
		case DPK_FIND_SUCCESS:
			array = arraySearchResults;
			nFindRetcode = DPK_FIND_SUCCESS;
			break;
		case DPK_FIND_NOMATCHWORD:
			nFindRetcode = DPK_FIND_NOMATCHWORD;
			break;
		case DPK_FIND_REACHFILEEND:
			nFindRetcode = DPK_FIND_USERSTOP;
			break;// here, return null when DPK_FIND_REACHFILEEND
		case DPK_FIND_USERSTOP:
			nFindRetcode = DPK_FIND_ERROR;
			break;
		case DPK_FIND_ERROR:
			nFindRetcode = DPK_FIND_ERROR;
			break;
		default:
			nFindRetcode = DPK_FIND_ERROR;
			break;
		}
	
		return array;
	}

	
	public String GetTextContentEx(double left, double top, double right,
			double bottom, int textorder, boolean includekongge,
			boolean includehuanhang) {
		// Clearing first means GetTextContentRects afterwards holds only the rectangles gathered
		// by this extraction.
		ClearTextContentRect();
		return DPKGetTextContentEx(left, top, right, bottom, textorder, includekongge, includehuanhang);
	}
	
	public ArrayList GetTextContentRects() {
		return arrayTextContentRects;
	}
}
