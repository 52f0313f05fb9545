// Stand-in for the native reading engine (libxekdpkmercepub): an outline entry of an EPUB TextBook,
// the heading that opens a chapter.
package enginestub;

import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EbOutlineDest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = EPUBOutlineElemWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBOutlineElemWrapper {
	@RealObject
	private EPUBOutlineElemWrapper real;

	@Implementation
	protected String nativeGetTitle() {
		TextBook book = TextBook.get(real.elem);
		return book == null ? null : book.paragraph(book.headings.get(TextBook.pageOf(real.elem) - 1)).trim();
	}

	@Implementation
	protected void nativeGetDest(EbOutlineDest dest) {
		dest.chapterNo = TextBook.pageOf(real.elem);
	}
}
