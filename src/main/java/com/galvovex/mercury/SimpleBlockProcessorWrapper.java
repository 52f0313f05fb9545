/*
 * Drives native text layout for one block. Callers configure a bounding box, fonts, alignment and
 * spacing, then feed text with ProcessText or ProcessTextEx, whose int results match the MP_LAYOUT
 * codes. The layout is read back through the wrapper from GetLayoutEnumerator. The processor
 * handle comes from the constructor; no Java method here assigns the enumerator handle, so
 * GetLayoutEnumerator returns null while it stays zero.
 */
package com.galvovex.mercury;

import com.galvovex.commondef.Hyphen;

public class SimpleBlockProcessorWrapper {

	// Merc line break result
	public final static int MP_LAYOUT_SUCCEED = 1;
	public final static int MP_LAYOUT_FOLLOWAFTER = 2;
	public final static int MP_LAYOUT_FAIL = 3;
	public final static int MP_LAYOUT_INIT_FAIL = 4;
	public final static int MP_LAYOUT_OUTOFROOM = 5;

	// FPK_MEASURE
	public static final int MP_MEASURE_PIXEL = 0;
	public static final int MP_MEASURE_POINT = 1;
	public static final int MP_MEASURE_CM = 2;
	public static final int MP_MEASURE_MM = 3;
	public static final int MP_MEASURE_INCH = 4;
	public static final int MP_MEASURE_CUSTOM = 5;

	// MP_LINE_ALIGN
	public static final int MP_ALIGN_LEFT = 0;
	public static final int MP_ALIGN_RIGHT = 1;
	public static final int MP_ALIGN_CENTER = 2;
	public static final int MP_ALIGN_JUSTIFY = 3;

	// FPK_LANGUAGE
	public static final int MP_CHARSET_ANSI = 0;
	public static final int MP_CHARSET_PRC = 1;
	public static final int MP_CHARSET_BIG5 = 2;

	// FPK_BLANKLINE_STRATEGY
	public static final int MP_BLANKLINE_COPY = 0;
	public static final int MP_BLANKLINE_SINGLE = 1;
	public static final int MP_BLANKLINE_IGNOREALL = 2;
	
	/**
	 * Set once in the constructor; no Java method here changes it afterwards.
	 */
	private long mMercSimpleBlockProcessor; // handle of mercury simple block
											// processor
	private long mMercSimpleBlockLayoutEnumerator;
	private SimpleBlockLayoutEnumeratorWrapper mSimpleBlockLayoutEnumerator;

	public SimpleBlockProcessorWrapper(long MercSimpleBlockProcessor) {
		mMercSimpleBlockProcessor = MercSimpleBlockProcessor;
		mMercSimpleBlockLayoutEnumerator = 0;
		mSimpleBlockLayoutEnumerator = null;
	}

	public native boolean Create(MpBox boundingBox, int unit, int base);

	public native boolean Destroy();

	public native void SetBoundingBox(MpBox boundingBox);

	public native int ProcessText(String text, boolean paragraphEnd);

	public native int ProcessTextEx(String text, boolean paragraphEnd,
			boolean bEndReachEOF);

	public SimpleBlockLayoutEnumeratorWrapper GetLayoutEnumerator() {

		// A zero in either handle means there is nothing to enumerate, so null is returned instead
		// of a wrapper around a zero handle.
		if (mMercSimpleBlockProcessor == 0
				|| mMercSimpleBlockLayoutEnumerator == 0)
			return null;

		// Created on first use and cached, so every caller receives the same wrapper object.
		if (mSimpleBlockLayoutEnumerator == null)
			mSimpleBlockLayoutEnumerator = new SimpleBlockLayoutEnumeratorWrapper();

		// The handle is applied again on every call, so the cached wrapper always carries the
		// current value of mMercSimpleBlockLayoutEnumerator.
		mSimpleBlockLayoutEnumerator
				.SetMercHandle(mMercSimpleBlockLayoutEnumerator);
		return mSimpleBlockLayoutEnumerator;
	}

	public native void SetFirstLineIndent(double dFirstLineIndent);

	public native void SetFontSize(double dFontSize);

	public native void SetAlignType(int alignType);

	public native void SetBlankLineStrategy(int strategy);

	public native void SetLineGap(double dLineGap);

	public native void SetParaSpacing(double dParaSpacing);

	public native void SetTabStop(double dTabStop);

	public native boolean LoadFont(int charset, String lpFontName,
			double dEmSize);

	public native boolean LoadFontFile(int charset, String filepath,
			double emSize);
	
	private native void nativeSetHyphenLanguage(int nLanguage);
	
	/**
	 * Converts the Hyphen value to its int language code before the native call. A null argument
	 * throws NullPointerException.
	 */
	public void setHyphenLanguage(Hyphen nLanguage)
	{
		nativeSetHyphenLanguage(nLanguage.getLanguage());
	}
}
