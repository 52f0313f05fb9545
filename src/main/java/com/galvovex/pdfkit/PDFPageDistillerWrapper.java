/*
 * Wraps a native page distiller handle and asks it whether a given float point lies on text or on
 * an image.
 */
package com.galvovex.pdfkit;

public class PDFPageDistillerWrapper {
	private long mPDFPageDistiller = 0; // handle of PDF Page Distiller Object
										// created in cxx core library

	public PDFPageDistillerWrapper(long objPDFPageDistiller) {
		mPDFPageDistiller = objPDFPageDistiller;
	}

	public native boolean CheckPointOnText(float x, float y);

	public native boolean CheckPointOnImage(float x, float y);
}
