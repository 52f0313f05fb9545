/*
 * Wraps a native outline handle. Items are addressed by int index and read into
 * PDFOutlineItemInfo, either directly by index or relative to another item. Each item's
 * destinations are counted and read by destIndex into CommonGotoDest.
 */
package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonGotoDest;

public class PDFOutlineWrapper {
	/**
	 * Codes for the relation argument of GetNextItemInfo.
	 */
	public static int DPK_TQ_FIRSTCHILD = 0x0000;
	public static int DPK_TQ_NEXTSIBLING = 0x0001;
	public static int DPK_TQ_PARENT = 0x0002;
	public static int DPK_TQ_ROOT = 0x0003;

	/**
	 * Action type codes, numbered 0 to 10.
	 */
	public static int DK_ACTION_UNKNOWN = 0;
	public static int DK_ACTION_GOTO = 1;
	public static int DK_ACTION_GOTOR = 2;
	public static int DK_ACTION_LAUNCH = 3;
	public static int DK_ACTION_URI = 4;
	public static int DK_ACTION_SOUND = 5;
	public static int DK_ACTION_MOVIE = 6;
	public static int DK_ACTION_SUBMIT = 7;
	public static int DK_ACTION_RESET = 8;
	public static int DK_ACTION_RUNSCRIPT = 9;
	public static int DK_ACTION_NAMED = 10;

	private long mOutline;

	public PDFOutlineWrapper(long objPDFOutline) {
		mOutline = objPDFOutline;
	}

	public native boolean GetNextItemInfo(int index, PDFOutlineItemInfo info,
			int relation);

	public native int GetOutlineOpenCount();

	public native boolean GetOutlineItemByIndex(int index,
			PDFOutlineItemInfo info);

	public native int GetOutlineItemActionCount(int index);

	public native int GetOutlineDestNum(int index);

	public native boolean GetOutlineItemInfo(int index, int destIndex,
			CommonGotoDest dest);

	/**
	 * Maps a page number to an outline item index through the native outline.
	 */
	public native int GetOutlineItemIndexByPageNum(int pageNum);
}
