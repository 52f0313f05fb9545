// Stand-in for the native reading engine (libxekdpkmercepub): one outline entry, a heading line of
// the book; its destination is the heading's page.
package enginestub;

import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.commondef.CommonGotoDest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = CEBXOutlineElemWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXOutlineElemWrapper {
	@RealObject
	private CEBXOutlineElemWrapper real;

	// The heading's line number, or -1.
	private int line() {
		TextBook book = TextBook.get(real.GetXEKHandle());
		int i = TextBook.slotOf(real.GetXEKHandle()) - 1;
		return book == null || i < 0 || i >= book.headings.size() ? -1 : book.headings.get(i);
	}

	@Implementation
	protected String GetTitle() {
		return line() < 0 ? null : TextBook.get(real.GetXEKHandle()).paragraph(line()).trim();
	}

	@Implementation
	protected int GetChildCount() {
		return 0;
	}

	@Implementation
	protected boolean GetGotoDest(CommonGotoDest gotoDest) {
		if (line() < 0) {
			return false;
		}
		TextBook book = TextBook.get(real.GetXEKHandle());
		gotoDest.index = book.pageOfLine(line());
		gotoDest.desttype = CommonGotoDest.DK_ACTION_DEST_XYZ;
		gotoDest.left = TextBook.MARGIN;
		gotoDest.top = book.top(line());
		return true;
	}
}
