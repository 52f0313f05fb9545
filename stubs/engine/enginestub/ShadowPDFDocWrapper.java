// Stand-in for the native reading engine (libxekdpkmercepub): PDFDocWrapper's natives over a
// TextBook. PDF coordinates run upwards: the reader flips the clip it passes to the renderer.
package enginestub;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PDFDocWrapper.class, isInAndroidSdk = false)
public class ShadowPDFDocWrapper {
	@RealObject
	private PDFDocWrapper real;

	private long doc() {
		return ReflectionHelpers.getField(real, "mDPKDoc");
	}

	@Implementation
	protected int GetPageCount() {
		TextBook book = TextBook.get(doc());
		return book == null ? 0 : book.pageCount();
	}

	@Implementation
	protected long GetPage(int nPageIndex) {
		TextBook book = TextBook.get(doc());
		return book != null && book.hasPage(nPageIndex) ? TextBook.handle(doc(), nPageIndex, 0) : 0;
	}

	@Implementation
	protected boolean SetDefaultFontFaceName(String lpFaceName, int nCharset) {
		return true;
	}

	@Implementation
	protected void GetDocInfo(CommonDocInfo docInfo) {
		TextBook book = TextBook.get(doc());
		if (book != null) {
			docInfo.Newtitle(book.title.toCharArray());
		}
	}

	// The reader passes its current page number in the dpi argument.
	@Implementation
	protected boolean nativeRenderPageOnBitmap(Bitmap bmp, int dpi, int nFlags, CommonRect clipRect, double hDPI,
			double offx, double offy, long hpdfpage) {
		TextBook book = TextBook.get(doc());
		return book != null && book.render(bmp, dpi, clipRect, true);
	}
}
