// Stand-in for the native reading engine (libxekdpkmercepub): the outline root, one flat entry for
// each heading line of the book (its handle: the document handle with the entry number as slot).
package enginestub;

import com.galvovex.cebxkit.CEBXOutlineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CEBXOutlineWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXOutlineWrapper {
	@RealObject
	private CEBXOutlineWrapper real;

	private long root() {
		return ReflectionHelpers.getField(real, "mXEKOutline");
	}

	@Implementation
	protected int GetChildCount() {
		TextBook book = TextBook.get(root());
		return book == null ? 0 : book.headings.size();
	}

	@Implementation
	protected long GetXEKChildByIndex(int index) {
		return index >= 0 && index < GetChildCount() ? TextBook.handle(root(), 0, index + 1) : 0;
	}
}
