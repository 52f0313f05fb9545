// Stand-in for the native reading engine (libxekdpkmercepub): an EPUB document, one chapter
// holding the whole TextBook.
package enginestub;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.epubkit.EPUBDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = EPUBDocWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBDocWrapper {
	@RealObject
	private EPUBDocWrapper real;

	@Implementation
	protected int nativeGetChapetrCount() {
		return TextBook.get(real.getDoc()) == null ? 0 : 1;
	}

	@Implementation
	protected long nativeGetChapter(int num) {
		return num == 1 && TextBook.get(real.getDoc()) != null ? TextBook.handle(real.getDoc(), 0, 1) : 0;
	}

	@Implementation
	protected void nativeGetBookInfo(CommonDocInfo coreCode) {
		TextBook book = TextBook.get(real.getDoc());
		if (book != null) {
			coreCode.Newtitle(book.title.toCharArray());
		}
	}
}
