// Stand-in for the native reading engine (libxekdpkmercepub): an EPUB document over a TextBook,
// one chapter for each heading (each chapter a TextBook of its own), and an outline of the headings.
package enginestub;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.epubkit.EPUBDocWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = EPUBDocWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBDocWrapper {
	private static final Map<Long, long[]> CHAPTERS = new ConcurrentHashMap<Long, long[]>();
	// A chapter's share of its book's text.
	static final Map<Long, Float> SHARES = new ConcurrentHashMap<Long, Float>();

	@RealObject
	private EPUBDocWrapper real;

	// The chapter books of a document, opened once.
	static long[] chapters(long doc) {
		TextBook book = TextBook.get(doc);
		if (book == null) {
			return new long[0];
		}
		return CHAPTERS.computeIfAbsent(doc, d -> {
			List<String> parts = book.chapters();
			long[] h = new long[parts.size()];
			for (int i = 0; i < h.length; i++) {
				h[i] = TextBook.open(book.path, parts.get(i));
				SHARES.put(h[i], (float) parts.get(i).length() / Math.max(1, book.text.length()));
			}
			return h;
		});
	}

	static void close(long doc) {
		long[] h = CHAPTERS.remove(doc);
		for (int i = 0; h != null && i < h.length; i++) {
			TextBook.close(h[i]);
			SHARES.remove(h[i]);
		}
		TextBook.close(doc);
	}

	@Implementation
	protected int nativeGetChapetrCount() {
		return chapters(real.getDoc()).length;
	}

	@Implementation
	protected long nativeGetChapter(int num) {
		long[] h = chapters(real.getDoc());
		return num >= 1 && num <= h.length ? h[num - 1] : 0;
	}

	// The outline handle is the document's; its entries are the headings (see ShadowEPUBOutlineWrapper).
	@Implementation
	protected long nativeGetOutline() {
		TextBook book = TextBook.get(real.getDoc());
		return book == null || book.headings.isEmpty() ? 0 : real.getDoc();
	}

	@Implementation
	protected void nativeGetBookInfo(CommonDocInfo coreCode) {
		TextBook book = TextBook.get(real.getDoc());
		if (book != null) {
			coreCode.Newtitle(book.title.toCharArray());
		}
	}
}
