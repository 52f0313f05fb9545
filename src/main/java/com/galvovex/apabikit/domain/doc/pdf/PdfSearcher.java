/*
 * Runs a text search on one PDF page under PageView.LOCK. For each search it fetches the page from
 * the document and wraps it in a new PDFPageWrapper. close does nothing.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.domain.doc.DocSearcher;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

import java.util.ArrayList;

public class PdfSearcher implements DocSearcher {
	private PDFDocWrapper document;

	private PDFPageWrapper page;

	public PdfSearcher(PDFDocWrapper doc) {
		this.page = null;
		this.document = doc;
	}

	@Override
	public ArrayList search(int pageIndex,
			CommonSearchOption searchOption) {
		synchronized (PageView.LOCK) {
			Long pagePtr = Long.valueOf(this.document.GetPage(pageIndex));
			// The new wrapper replaces the one from the previous search.
			this.page = new PDFPageWrapper(pagePtr.longValue());
			return this.page.FindTextInPage(searchOption);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public int getResultCount() {
		return this.document.GetPageCount();
	}
}
