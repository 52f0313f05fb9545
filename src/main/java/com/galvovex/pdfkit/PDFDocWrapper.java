/*
 * Wraps a native PDF document handle for page counting, outline access, document info and
 * rendering. GetPage returns raw page handles. The render methods take such a handle as hpdfpage,
 * and ReleasePage takes one back. Rendering comes in two forms: one writes into an int pixel array
 * described by CommonBitmapInfoDev, the other draws onto an Android Bitmap.
 */
package com.galvovex.pdfkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class PDFDocWrapper implements Serializable {
	private static final long serialVersionUID = -7879362691170428436L;
	/**
	 * Distinct bit values, so they can be combined with bitwise OR; for example, IMAGE with TEXT
	 * gives 10. The transient marker has no effect on static fields.
	 */
	public final static transient int DK_SMOOTH_NONE = 0;
	public final static transient int DK_SMOOTH_IMAGE = 2;
	public final static transient int DK_SMOOTH_GRAPH = 4;
	public final static transient int DK_SMOOTH_TEXT = 8;
	/**
	 * The only instance field that takes part in Java serialization.
	 */
	private long mDPKDoc = 0; // handle of PDFDocument Object created in native
								// code

	public PDFDocWrapper(long objPDFDocument) {
		mDPKDoc = objPDFDocument;
	}

	public native boolean RenderPage(CommonBitmapInfoDev lpBitmapInfo,
			int[] lpBitmapBits, int dpi, int nFlags, CommonRect clipRect,
			double hDPI, double offx, double offy, long hpdfpage);
	
	private native boolean nativeRenderPageOnBitmap(Bitmap bmp, int dpi,
			int nFlags, CommonRect clipRect, double hDPI, double offx,
			double offy, long hpdfpage);
	
	/**
	 * Forwards every argument unchanged to the private native method and returns its result.
	 */
	public boolean RenderPageOnBitmap(Bitmap dstBitmap, int dpi, 
			int nFlags, CommonRect clipRect, double hDPI, double offx,
			double offy, long hpdfpage) {
		return nativeRenderPageOnBitmap(dstBitmap, dpi, nFlags, clipRect, hDPI, offx, offy, hpdfpage);  
	    
	}
	
	public native int GetPageCount();

	public native long GetOutline();

	public native long GetPage(int nPageIndex);

	public native void ReleasePage(long hPdfPage, boolean bFlush);

	public native boolean SetDefaultFontFaceName(String lpFaceName,
			int nCharset);

	public native void GetDocInfo(CommonDocInfo docInfo);

	public native void GetPDFVersion(PDFVersion docInfo);
}
