/*
 * Adapts a CEBXDocWrapper to the DocRenderer interface. Page box lookup goes to the wrapper under
 * PageView.LOCK, bitmap rendering goes through DocKernel.renderPage, and the coordinate fetch
 * methods return fixed results without touching native code.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.DocRenderer;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class CebxPageRender implements DocRenderer {
	private CEBXDocWrapper docWrapper;

	/**
	 * Every method dereferences the wrapper, so doc must not be null.
	 */
	public CebxPageRender(CEBXDocWrapper doc) {
		this.docWrapper = null;
		this.docWrapper = doc;
	}

	@Override
	public float getScale() {
		// The scale is the document unit reported by the wrapper.
		return this.docWrapper.GetDocUnit();
	}

	@Override
	public long getPageHandle(boolean support) {
		// Returns the constant 14 when support is requested and 0 otherwise.
		return support ? 14L : 0L;
	}

	@Override
	public void setPageIndex(int pageIndex) {
	}

	/**
	 * Box types other than 0, 1 and 2 are rejected before native code is reached.
	 */
	@Override
	public boolean hitTest(long page, int boxType, CommonRect pageSize) {
		// PageView.LOCK is the same lock the searchers hold, so box lookups and text searches
		// never run at the same time.
		synchronized (PageView.LOCK) {
			int pageBoxType = 0;
			switch (boxType) {
			case 0:
				pageBoxType = CEBXDocWrapper.XEK_PAGEBOX_PHYSICALBOX;
				break;
			case 1:
				pageBoxType = CEBXDocWrapper.XEK_PAGEBOX_APPLICATIONBOX;
				break;
			case 2:
				pageBoxType = CEBXDocWrapper.XEK_PAGEBOX_CONTENTBOX;
				break;
			default:
				return false;
			}

			// The page value goes to GetPageBox unchanged, and pageSize is filled in place.
			return this.docWrapper.GetPageBox(page, pageBoxType, pageSize);
		}
	}

	@Override
	public boolean renderBitmap(CommonBitmapInfoDev bitmapInfoDev,
			Bitmap bitmap, int width, int height, CommonRect paintRect,
			float scale, float originX, float originY, long renderFlag) {
		return DocKernel.renderPage(this.docWrapper, bitmapInfoDev, bitmap, width, height, paintRect, scale, originX,
				originY, renderFlag);
	}

	@Override
	public boolean fetchPageRect(CommonRect pageSize, int screenHeight) {
		// Leaves pageSize untouched and reports success, so callers use the native coordinates as
		// they are.
		return true;
	}

	@Override
	public boolean fetchTextRect(CommonRect rect, int index) {
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}
}
