/*
 * Records the last fetched page box with its page index and rotation, which PdfPageRender uses to
 * flip coordinates.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.commondef.CommonRect;

class PageState {
	public CommonRect box = new CommonRect();
	public int rotation;
	public int pageIndex;

	PageState() {
		// -1 means that no page box has been recorded yet.
		this.pageIndex = -1;
	}

	public float getHeight() {
		return Math.abs(this.box.top - this.box.bottom);
	}
}
