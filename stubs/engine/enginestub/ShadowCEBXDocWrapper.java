// Stand-in for the native reading engine (libxekdpkmercepub): CEBXDocWrapper's natives, answered
// from the TextBook its document handle names. Pages are 1-based.
package enginestub;

import android.graphics.Bitmap;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxExtensionPart;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = CEBXDocWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXDocWrapper {
	@RealObject
	private CEBXDocWrapper real;

	private TextBook book() {
		return TextBook.get(real.GetXEKDoc());
	}

	@Implementation
	protected void GetDocInfo(CommonDocInfo docInfo) {
		if (book() != null) {
			docInfo.Newtitle(book().title.toCharArray());
		}
	}

	// Points per document unit.
	@Implementation
	protected float GetDocUnit() {
		return 1f;
	}

	@Implementation
	protected int GetPageCount() {
		return book() == null ? 0 : book().pageCount();
	}

	@Implementation
	protected boolean SetDefaultFontFaceName(String strFontFaceName, int nTextCharset) {
		return true;
	}

	// The callers pass the page number; a page handle names its page too.
	@Implementation
	protected boolean GetPageBox(long xekPage, int nBoxType, CommonRect rect) {
		int page = xekPage > 0xFFFFFL ? TextBook.pageOf(xekPage) : (int) xekPage;
		if (book() == null || !book().hasPage(page)) {
			return false;
		}
		book().pageBox(nBoxType, rect);
		return true;
	}

	@Implementation
	protected long GetXEKPage(int nIndexPage) {
		return book() != null && book().hasPage(nIndexPage) ? TextBook.handle(real.GetXEKDoc(), nIndexPage, 0) : 0;
	}

	@Implementation
	protected long GetXEKOutline() {
		return book() == null || book().headings.isEmpty() ? 0 : real.GetXEKDoc();
	}

	// The reader passes its current page number as nContentWidth (the wrapper has no page argument).
	@Implementation
	protected boolean RenderPageOnBitmap(Bitmap bitmap, int nContentWidth, int nContentHeight, CommonRect clipRect,
			double dScale, double dRotate, double dContentXOffset, long nRenderflag) {
		return book() != null && book().render(bitmap, nContentWidth, clipRect, false);
	}

	// 1 found (results handed up through AddSearchResult), 2 no match, 4 error.
	@Implementation
	protected int XEKFindTextInPage(int nPageIndex, CommonSearchOption option) {
		if (book() == null || option == null || option.pattern == null || option.pattern.length() == 0) {
			return CEBXDocWrapper.XEK_FIND_ERROR;
		}
		List<CommonSearchResult> found = book().findInPage(nPageIndex, option.pattern, option.caseSensitive, false);
		for (CommonSearchResult r : found) {
			ReflectionHelpers.callInstanceMethod(real, "AddSearchResult", ClassParameter.from(CommonSearchResult.class, r));
		}
		return found.isEmpty() ? CEBXDocWrapper.XEK_FIND_NOMATCHWORD : CEBXDocWrapper.XEK_FIND_SUCCESS;
	}

	@Implementation
	protected boolean SetExtensionPart(CxExtensionPart extensionPart) {
		if (book() == null || extensionPart.partID == null || extensionPart.filedataBuf == null) {
			return false;
		}
		book().setPart(extensionPart.partID, extensionPart.filedataBuf);
		return true;
	}

	@Implementation
	protected boolean GetExtensionPart(CxExtensionPart extensionPart) {
		byte[] data = book() == null || extensionPart.partID == null ? null : book().getPart(extensionPart.partID);
		if (data == null) {
			return false;
		}
		extensionPart.NewData(data.length);
		System.arraycopy(data, 0, extensionPart.filedataBuf, 0, data.length);
		return true;
	}

	@Implementation
	protected boolean Save(boolean bIncremental) {
		return book() != null && book().save();
	}
}
