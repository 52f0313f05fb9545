// Stand-in for the native reading engine (libxekdpkmercepub): the outline of an EPUB TextBook,
// one entry for each heading; an entry's handle holds the chapter number in its page bits.
package enginestub;

import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = EPUBOutlineWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBOutlineWrapper {
	@RealObject
	private EPUBOutlineWrapper real;

	static long entry(long doc, int chapter) {
		TextBook book = TextBook.get(doc);
		return book != null && chapter >= 1 && chapter <= book.headings.size() ? TextBook.handle(doc, chapter, 1) : 0;
	}

	@Implementation
	protected long nativeGetFirstChild() {
		return entry(real.outline, 1);
	}

	@Implementation
	protected long nativeGetNextChild(EPUBOutlineElemWrapper outlineElem) {
		return entry(outlineElem.elem, TextBook.pageOf(outlineElem.elem) + 1);
	}
}
