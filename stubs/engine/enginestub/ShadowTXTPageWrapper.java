// Stand-in for the native reading engine (libxekdpkmercepub): a TXT page, a page of a TextBook
// (its handle in the public field page).
package enginestub;

import com.galvovex.txtkit.TXTPageWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = TXTPageWrapper.class, isInAndroidSdk = false)
public class ShadowTXTPageWrapper {
	@RealObject
	private TXTPageWrapper real;

	private TextBook book() {
		TextBook book = TextBook.get(real.page);
		return book != null && book.hasPage(TextBook.pageOf(real.page)) ? book : null;
	}

	@Implementation
	protected int nativeGetPageNum() {
		return TextBook.pageOf(real.page) - 1;
	}

	@Implementation
	protected long nativeGetStartPos() {
		return book() == null ? 0 : book().pageStart(TextBook.pageOf(real.page));
	}

	@Implementation
	protected int nativeGetDataSize() {
		return book() == null ? 0 : book().pageEnd(TextBook.pageOf(real.page)) - book().pageStart(TextBook.pageOf(real.page));
	}
}
