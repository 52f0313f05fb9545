/*
 * Renders and measures PDF pages through PDFDocWrapper and keeps at most one native page open at a
 * time. hitTest opens the requested page with openPage, fetches its box and records the untrimmed
 * box in pageState. fetchPageRect and fetchTextRect later flip vertical coordinates against that
 * box's height, so they depend on an earlier hitTest. Rendering goes straight to the document,
 * either onto a Bitmap or into an int pixel buffer.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.DensityUtil;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

public class PdfPageRender implements DocRenderer {
	private PDFDocWrapper document;

	/**
	 * 1-based index of the open page; -1 before any page is opened.
	 */
	private int currentPage;

	private PDFPageWrapper page;

	/**
	 * Native handle of the open page, or -1 when none is held; openPage releases it before
	 * fetching another page.
	 */
	private long pageHandle;

	private int pageCount;

	private PageState pageState;

	public PdfPageRender(PDFDocWrapper doc) {
		this.document = null;
		this.currentPage = -1;
		this.page = null;
		this.pageHandle = -1;
		this.pageCount = -1;
		this.pageState = new PageState();
		this.document = doc;
		// The page count is read once here and serves as the upper bound for the 1-based indexes
		// in openPage.
		this.pageCount = this.document.GetPageCount();
		this.pageState.rotation = 0;
	}

	/**
	 * Intersects pageSize with clipBox in place, with top holding the larger y. Example: a page
	 * with left 0, right 600, top 800, bottom 0 and a clip with left 10, right 590, top 780,
	 * bottom 20 gives 10, 590, 780, 20.
	 */
	private void clipRect(CommonRect pageSize, CommonRect clipBox) {
		if (clipBox.left > pageSize.left) {
			pageSize.left = clipBox.left;
		}
		if (clipBox.right < pageSize.right) {
			pageSize.right = clipBox.right;
		}
		if (clipBox.top < pageSize.top) {
			pageSize.top = clipBox.top;
		}
		if (clipBox.bottom > pageSize.bottom) {
			pageSize.bottom = clipBox.bottom;
		}
	}

	private void copyRect(CommonRect src, CommonRect dest) {
		dest.left = src.left;
		dest.top = src.top;
		dest.right = src.right;
		dest.bottom = src.bottom;
	}

	@Override
	public float getScale() {
		// Reads the open page, so hitTest or openPage must have opened one first.
		float userUnit = this.page.GetPageUserUnit();
		return DensityUtil.convertUserUnit(userUnit);
	}

	@Override
	public long getPageHandle(boolean support) {
		return support ? 14L : 0L;
	}

	@Override
	public void setPageIndex(int pageIndex) {
	}

	@Override
	public boolean hitTest(long type, int boxType, CommonRect pageSize) {
		synchronized (PageView.LOCK) {
			// The long argument carries a 1-based page number.
			int pageIndex = (int) type;
			if (!openPage(pageIndex)) {
				return false;
			}

			// Only box type 0 is served, and the page is opened even when the box type is
			// rejected.
			if (boxType != 0) {
				return false;
			}

			AppLog.trace("PDFPageRender", "GetPageBox", "call");
			// The crop box is the base and the media box, when available, trims it. The untrimmed
			// box goes into pageState, so later coordinate flips use its height.
			if (this.page.GetPageBox(PDFPageWrapper.DPK_PAGEBOX_CROPBOX, pageSize)) {
				copyRect(pageSize, this.pageState.box);
				this.pageState.pageIndex = pageIndex;
				CommonRect clipBox = new CommonRect();
				if (this.page.GetPageBox(PDFPageWrapper.DPK_PAGEBOX_MEDIABOX,
						clipBox)) {
					AppLog.trace("PDFPageRender", "GetPageBox", "return");
					clipRect(pageSize, clipBox);
				}
				// Returns true even when the media box cannot be read, in which case pageSize
				// stays the crop box.
				return true;
			}

			return false;
		}
	}

	@Override
	public boolean renderBitmap(CommonBitmapInfoDev bitmapInfoDev,
			Bitmap bitmap, int width, int height, CommonRect paintRect,
			float scale, float originx, float originY, long renderFlag) {
		return this.document.RenderPageOnBitmap(bitmap, width, height,
				paintRect, scale, originx, originY, renderFlag);
	}

	public boolean renderToBuffer(CommonBitmapInfoDev bitmapInfo,
			int[] pixelBuf, int width, int height, CommonRect paintRect,
			float scale, float originX, float originY, long flags) {
		// Unlike renderBitmap, this method catches both exceptions and errors from native
		// rendering and returns false for them.
		AppLog.trace("PDFPageRender", "RenderPage", "call");
		boolean ret = false;
		try {
			ret = this.document.RenderPage(bitmapInfo, pixelBuf, width, height,
					paintRect, scale, originX, originY, flags);

			AppLog.trace("PDFPageRender", "RenderPage", "return");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();

		}
		return ret;
	}

	// Flips the vertical coordinates against the height of the last fetched page box.
	@Override
	public boolean fetchPageRect(CommonRect pageSize, int screenHeight) {
		// Applies only to an unrotated page and a positive screenHeight; otherwise pageSize is
		// untouched and the result is false. Example: with a height of 800, top 750 and bottom 600
		// become top 200 and bottom 50.
		if (screenHeight > 0 && this.pageState.rotation == 0) {
			float height = this.pageState.getHeight();
			float top = height - pageSize.bottom;
			float bottom = height - pageSize.top;
			pageSize.top = top;
			pageSize.bottom = bottom;
			return true;
		}
		return false;
	}

	@Override
	public boolean fetchTextRect(CommonRect rect, int index) {
		// Applies only to the page recorded by the last hitTest, with a positive index and no
		// rotation. Each edge is flipped in place, so with a height of 800, top 750 becomes 50 and
		// bottom 600 becomes 200.
		if (index > 0 && index == this.pageState.pageIndex
				&& this.pageState.rotation == 0) {
			float height = this.pageState.getHeight();
			float top = height - rect.top;
			float bottom = height - rect.bottom;
			rect.top = top;
			rect.bottom = bottom;
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public boolean openPage(int pageIndex) {
		boolean res = true;
		// Asking for the current page does nothing and returns true. An index outside 1 to
		// pageCount returns false and keeps the current page.
		if (pageIndex != this.currentPage) {
			if (pageIndex >= 1 && pageIndex <= this.pageCount) {
				if (this.pageHandle != -1L) {
					AppLog.trace("PDFPageRender", "release page", this.pageHandle);
					this.document.ReleasePage(this.pageHandle, false);
					this.page = null;
					this.pageHandle = -1L;
				}
				this.currentPage = pageIndex;
				this.pageHandle = pageIndex;
				Long newPageHandle = Long.valueOf(this.document
						.GetPage(pageIndex));
				// The new native handle replaces the index stored just above; ReleasePage later
				// receives this handle.
				this.page = new PDFPageWrapper(newPageHandle.longValue());
				this.pageHandle = newPageHandle.longValue();
			} else {
				res = false;
			}
		}
		return res;
	}

}
