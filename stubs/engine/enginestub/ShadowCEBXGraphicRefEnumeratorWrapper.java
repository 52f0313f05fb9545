// Stand-in for the native reading engine (libxekdpkmercepub): the video ref enumerator of a page
// (ShadowCEBXPageWrapper.nativeGetPageGraphicRefEnumerator). Its handle names the page and, in the
// slot bits, the line it stands on (0 before the first).
package enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CEBXGraphicRefEnumeratorWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXGraphicRefEnumeratorWrapper {
	@RealObject
	private CEBXGraphicRefEnumeratorWrapper real;

	private long handle() {
		return ReflectionHelpers.getField(real, "xekGraphicRefEnumerator");
	}

	@Implementation
	protected boolean nativeMoveNext() {
		long h = handle();
		TextBook book = TextBook.get(h);
		int slot = TextBook.slotOf(h);
		while (book != null && slot < TextBook.LINES) {
			slot++;
			int line = book.lineOf(TextBook.handle(h, TextBook.pageOf(h), slot));
			if (line >= 0 && book.video(line) != null) {
				ReflectionHelpers.setField(real, "xekGraphicRefEnumerator", TextBook.handle(h, TextBook.pageOf(h), slot));
				return true;
			}
		}
		ReflectionHelpers.setField(real, "xekGraphicRefEnumerator", TextBook.handle(h, TextBook.pageOf(h), TextBook.LINES + 1));
		return false;
	}

	@Implementation
	protected long nativeCurrent() {
		int slot = TextBook.slotOf(handle());
		return slot >= 1 && slot <= TextBook.LINES ? handle() : 0;
	}
}
