/*
 * Gives Java access to a structured document whose work is done by native methods, and keeps three
 * result lists plus the status of the last search on the Java side. FindText, GetElemRects and
 * GetRowElemInfo each call a private native method and, on success, return the matching list
 * object itself rather than a copy. The private Add* methods are the only Java code that append to
 * those lists. GetElemRects and GetRowElemInfo clear their list before the native call, but
 * FindText does not, so search results build up until ClearSearchResult runs. A caller who keeps a
 * returned list must copy it before the next call changes it.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.Hyphen;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXStructureDocWrapper implements Serializable {

	private static final long serialVersionUID = -3359901700288108768L;

	/**
	 * Long handle supplied to the constructor and never reassigned by the Java code here.
	 */
	private long mhandle;
	/**
	 * Element-type values; -1 has every bit set, so it covers both the 0x1 and 0x2 bits.
	 */
	public static final transient int DK_FLOWELEMTYPE_ALL = -1;
	public static final transient int DK_FLOWELEMTYPE_TEXT = 0x1;
	public static final transient int DK_FLOWELEMTYPE_IMAGE = 0x2;
	/**
	 * Single-bit flags that can be OR-ed for SetUseDocumentFont; for example, FONTFACE | SIZE
	 * gives 0x3, and ALL (-1) sets every bit.
	 */
	public static final transient int XEK_DOCFONTSTYLEUSAGE_NONE = 0x0;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_FONTFACE = 0x1;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_SIZE = 0x2;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ITALIC = 0x4;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_WEIGHT = 0x8;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_COLOR = 0x10;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ALL = -1;
	private ArrayList arrayElemRects;
	private ArrayList arrayFlowElemInfos;
	private ArrayList arraySearchResults;
	private int mFindRetcode;
	/**
	 * Java-side search status codes run from 1 to 4, while XEKFindText returns 0 to 3; FindText
	 * converts between the two.
	 */
	public static final transient int XEK_FLOWSEARCH_SUCCESS = 0x1;
	public static final transient int XEK_FLOWSEARCH_NOMATCH = 0x2;
	public static final transient int XEK_FLOWSEARCH_END = 0x3;
	public static final transient int XEK_FLOWSEARCH_ERROR = 0x4;

	public native boolean GetNextFlowPosition(CxFlowPosition cxflowposition);

	public native boolean GetPreviousFlowPosition(CxFlowPosition cxflowposition);

	/**
	 * All three lists are created here so that the Clear* and Add* methods never see null;
	 * mFindRetcode starts as ERROR until the first search.
	 */
	public CEBXStructureDocWrapper(long handle) {
		mhandle = handle;
		arraySearchResults = new ArrayList();
		mFindRetcode = XEK_FLOWSEARCH_ERROR;
		arrayElemRects = new ArrayList();
		arrayFlowElemInfos = new ArrayList();
	}

	public native boolean GetFlowPosition(long l, CxGRefElemPos cxgrefelempos,
			CxFlowPosition cxflowposition);

	public native boolean GetFlowPosition(
			CxFixedPosition cxfixedposition,
			CxFlowPosition cxflowposition);

	public native boolean GetFixedPosition(CxFlowPosition cxflowposition,
			CxFixedPosition cxfixedposition);

	public native long GetFixedPosition(CxFlowPosition cxflowposition,
			CxGRefElemPos cxgrefelempos);

	public native String GetTextContent(CxFlowPosition cxflowposition,
			CxFlowPosition cxflowposition1);

	public native boolean Render(CommonBitmapInfoDev commonbitmapinfodev,
			int i[], CxFlowRenderOption cxflowrenderoption,
			CxFlowRenderResult cxflowrenderresult);

	private native void nativeSetHyphenLanguage(int language);

	public void setHyphenLanguage(Hyphen language)
	{
		nativeSetHyphenLanguage(language.getLanguage());
	}

	public native void SetLineCap(double lineSpace);

	public native void SetParaSpacing(double spacing);

	public native void SetUseDocumentFont(int styleUsage);

	public native boolean SetTextColor(int alpha, int red, int green, int blue);

	// fontFace 为字体名称字符串
	public native boolean SetStyles(String fontFace, double size, double weight,
			double italic);

	public native boolean ResetStyles();

	public native boolean GetSelectionPosition(double x1, double y1, double x2,
			double y2, CxFlowPosition start,
			CxFlowPosition end);

	public native boolean GetRowBounds(int row,
			CommonRect commonrect,
			CxFlowPosition cxflowposition);

	public native boolean IsEmpty();

	public native boolean RenderOnBitmap(Bitmap bitmap,
			CxFlowRenderOption cxflowrenderoption,
			CxFlowRenderResult cxflowrenderresult);

	private void AddElemRect(CommonRect commonrect) {
		arrayElemRects.add(commonrect);
	}

	private void AddFlowElemInfo(CxFlowElemInfo cxflowelemvalstruct) {
		arrayFlowElemInfos.add(cxflowelemvalstruct);
	}

	private void AddSearchResult(CxFlowSearchResult cxflowsearchresult) {
		arraySearchResults.add(cxflowsearchresult);
	}

	private native boolean XEKGetElemRects(CxFlowPosition cxflowposition,
			CxFlowPosition cxflowposition1, int i);

	private native boolean XEKGetRowElemInfo(int row, CommonRect commonrect,
			CxFlowPosition cxflowposition);

	private native int XEKFindText(CxFlowPosition cxflowposition,
			CommonSearchOption commonsearchoption);

	public void ClearElemRect() {
		arrayElemRects.clear();
	}

	public void ClearFlowElemInfo() {
		arrayFlowElemInfos.clear();
	}

	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

	/**
	 * Returns arraySearchResults only when the native search reports success, and null in every
	 * other case; GetLastFindRetcode then tells NOMATCH, END and ERROR apart.
	 */
	public ArrayList FindText(CxFlowPosition cxflowposition,
			CommonSearchOption commonsearchoption) {
		// Native codes are shifted by one: 0 becomes XEK_FLOWSEARCH_SUCCESS (1), 1 becomes NOMATCH
		// (2), 2 becomes END (3), and 3 or any unknown value becomes ERROR (4).
		switch (XEKFindText(cxflowposition, commonsearchoption)) {
		case 0:
			mFindRetcode = XEK_FLOWSEARCH_SUCCESS;
			return arraySearchResults;

		case 2:
			mFindRetcode = XEK_FLOWSEARCH_END;
			break;

		case 1:
			mFindRetcode = XEK_FLOWSEARCH_NOMATCH;
			break;

		case 3:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;

		default:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;
		}
		return null;
	}

	/**
	 * Clears arrayElemRects, runs the native query over the two positions, and returns the same
	 * list object on success or null on failure; the next call empties that list.
	 */
	public ArrayList GetElemRects(CxFlowPosition cxflowposition,
			CxFlowPosition cxflowposition1, int i) {
		arrayElemRects.clear();
		boolean flag = XEKGetElemRects(cxflowposition, cxflowposition1, i);
		return !flag ? null : arrayElemRects;
	}

	/**
	 * Reflects only the most recent FindText call, or ERROR if FindText has never run.
	 */
	public int GetLastFindRetcode() {
		return mFindRetcode;
	}

	/**
	 * Works the same way as GetElemRects, but clears and returns arrayFlowElemInfos for the given
	 * row.
	 */
	public ArrayList GetRowElemInfo(int row, CommonRect commonrect,
			CxFlowPosition cxflowposition) {
		arrayFlowElemInfos.clear();
		boolean flag = XEKGetRowElemInfo(row, commonrect, cxflowposition);
		if (flag) {
			return arrayFlowElemInfos;
		} else {
			return null;
		}
	}
}
