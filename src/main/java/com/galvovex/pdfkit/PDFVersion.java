/*
 * Holds a version as major and minor numbers; an instance is passed to
 * PDFDocWrapper.GetPDFVersion.
 */
package com.galvovex.pdfkit;

public class PDFVersion {
	public long major;
	public long minor;
}
