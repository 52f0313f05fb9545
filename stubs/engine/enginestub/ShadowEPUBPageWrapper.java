// Stand-in for the native reading engine (libxekdpkmercepub): an EPUB page, a page of a TextBook.
package enginestub;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBPageWrapper;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = EPUBPageWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBPageWrapper {
	@RealObject
	private EPUBPageWrapper real;

	private long page() {
		return ReflectionHelpers.getField(real, "page");
	}

	@Implementation
	protected boolean nativeGetPageBox(int boxType, CommonRect pageBox) {
		TextBook book = TextBook.get(page());
		if (book == null) {
			return false;
		}
		book.pageBox(boxType, pageBox);
		return true;
	}

	@Implementation
	protected boolean nativeRenderPageOnBitmap(Bitmap dstBitmap, int x, int y, CommonRect clipRect, double xStretch,
			double yStretch, double blend, long options) {
		TextBook book = TextBook.get(page());
		return book != null && book.render(dstBitmap, TextBook.pageOf(page()), clipRect, false);
	}

	// 1 found (results handed up through AddSearchResult), 2 no match, 4 error.
	@Implementation
	protected int nativeFindTextInPage(CommonSearchOption searchWallpaper) {
		TextBook book = TextBook.get(page());
		if (book == null || searchWallpaper == null || searchWallpaper.pattern == null || searchWallpaper.pattern.length() == 0) {
			return EPUBPageWrapper.XEK_FIND_ERROR;
		}
		List<CommonSearchResult> found = book.findInPage(TextBook.pageOf(page()), searchWallpaper.pattern, searchWallpaper.caseSensitive, false);
		for (CommonSearchResult r : found) {
			ReflectionHelpers.callInstanceMethod(real, "AddSearchResult", ClassParameter.from(CommonSearchResult.class, r));
		}
		return found.isEmpty() ? EPUBPageWrapper.XEK_FIND_NOMATCHWORD : EPUBPageWrapper.XEK_FIND_SUCCESS;
	}
}
