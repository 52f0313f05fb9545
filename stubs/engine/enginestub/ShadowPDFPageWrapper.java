// Stand-in for the native reading engine (libxekdpkmercepub): PDFPageWrapper's natives for a page
// of a TextBook, in PDF coordinates (y up).
package enginestub;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFPageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PDFPageWrapper.class, isInAndroidSdk = false)
public class ShadowPDFPageWrapper {
	@RealObject
	private PDFPageWrapper real;

	private long page() {
		return ReflectionHelpers.getField(real, "mPDFPage");
	}

	@Implementation
	protected boolean GetPageBox(int boxID, CommonRect rtBox) {
		TextBook book = TextBook.get(page());
		if (book == null) {
			return false;
		}
		book.pageBox(0, rtBox);
		return true;
	}

	// 1 found (results handed up through AddSearchResult), 2 no match, 0 error.
	@Implementation
	protected int DPKFindTextInPage(CommonSearchOption opt) {
		TextBook book = TextBook.get(page());
		if (book == null || opt == null || opt.pattern == null || opt.pattern.length() == 0) {
			return PDFPageWrapper.DPK_FIND_ERROR;
		}
		List<CommonSearchResult> found = book.findInPage(TextBook.pageOf(page()), opt.pattern, opt.caseSensitive, true);
		for (CommonSearchResult r : found) {
			real.AddSearchResult(r);
		}
		return found.isEmpty() ? PDFPageWrapper.DPK_FIND_NOMATCHWORD : PDFPageWrapper.DPK_FIND_SUCCESS;
	}

	@Implementation
	protected String DPKGetTextContentEx(double left, double top, double right, double bottom, int textorder,
			boolean includekongge, boolean includehuanhang) {
		TextBook book = TextBook.get(page());
		if (book == null) {
			return null;
		}
		List<CommonRect> rects = new ArrayList<CommonRect>();
		String s = book.textBetween(TextBook.pageOf(page()), left, top, right, bottom, rects, true);
		real.GetTextContentRects().addAll(rects);
		return s;
	}
}
