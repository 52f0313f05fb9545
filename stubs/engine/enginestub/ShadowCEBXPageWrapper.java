// Stand-in for the native reading engine (libxekdpkmercepub): CEBXPageWrapper's natives. Every
// non-empty line of the page is one text graphic ref (id = its line slot) holding one text code;
// the ref enumerator keeps its place in the wrapper's mXEKGRefEnumerator. A video line (TextBook.VIDEO)
// is a video ref.
package enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = CEBXPageWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXPageWrapper {
	@RealObject
	private CEBXPageWrapper real;

	private TextBook book() {
		return TextBook.get(real.GetXEKPage());
	}

	private int page() {
		return TextBook.pageOf(real.GetXEKPage());
	}

	private long cursor() {
		return ReflectionHelpers.getField(real, "mXEKGRefEnumerator");
	}

	@Implementation
	protected boolean XEKGetPageTextCodeContentStream() {
		if (book() == null) {
			return false;
		}
		for (int i = book().firstLine(page()); i < book().endLine(page()); i++) {
			if (!book().empty(i)) {
				CxTextCodeInfo tc = new CxTextCodeInfo();
				book().textCode(i, tc);
				ReflectionHelpers.callInstanceMethod(real, "AddTextCodeInfo", ClassParameter.from(CxTextCodeInfo.class, tc));
			}
		}
		return true;
	}

	// The text from the character at (left, top) to the one at (right, bottom), in reading order.
	@Implementation
	protected String XEKGetTextContentEx(double left, double top, double right, double bottom, int nSelectionMode,
			boolean bExact, boolean bAppendESC) {
		if (book() == null) {
			return null;
		}
		List<CommonRect> rects = new ArrayList<CommonRect>();
		String s = book().textBetween(page(), left, top, right, bottom, rects, false);
		for (CommonRect r : rects) {
			ReflectionHelpers.callInstanceMethod(real, "AddTextContentRect", ClassParameter.from(CommonRect.class, r));
		}
		return s;
	}

	@Implementation
	protected boolean GetSelectionEndpoint(double startX, double startY, double endX, double endY,
			CxGRefElemPos startpos, CxGRefElemPos endpos, boolean bExact) {
		int[] a = book() == null ? null : book().hit(page(), startX, startY, bExact);
		int[] b = book() == null ? null : book().hit(page(), endX, endY, bExact);
		if (a == null || b == null) {
			return false;
		}
		startpos.grefID = a[0] % TextBook.LINES + 1;
		startpos.charIndex = a[1];
		endpos.grefID = b[0] % TextBook.LINES + 1;
		endpos.charIndex = b[1];
		return true;
	}

	@Implementation
	protected void Restart() {
		ReflectionHelpers.setField(real, "mXEKGRefEnumerator", 0L);
	}

	@Implementation
	protected boolean MoveNext() {
		for (long slot = cursor() + 1; book() != null && slot <= TextBook.LINES; slot++) {
			if (book().lineOf(TextBook.handle(real.GetXEKPage(), page(), (int) slot)) >= 0) {
				ReflectionHelpers.setField(real, "mXEKGRefEnumerator", slot);
				return true;
			}
		}
		ReflectionHelpers.setField(real, "mXEKGRefEnumerator", TextBook.LINES + 1L);
		return false;
	}

	@Implementation
	protected long XEKCurrent() {
		return XEKGetGraphicREFByID(cursor());
	}

	@Implementation
	protected void End() {
		ReflectionHelpers.setField(real, "mXEKGRefEnumerator", 0L);
	}

	@Implementation
	protected long XEKGetGraphicREFByID(long refID) {
		if (book() == null || refID < 1 || refID > TextBook.LINES) {
			return 0;
		}
		long h = TextBook.handle(real.GetXEKPage(), page(), (int) refID);
		return book().lineOf(h) >= 0 ? h : 0;
	}

	// The line under a point, or 0.
	@Implementation
	protected long nativeHitTestTop(CommonPoint point, boolean mode) {
		int[] at = book() == null || point == null ? null : book().hit(page(), point.x, point.y, true);
		return at == null ? 0 : TextBook.handle(real.GetXEKPage(), page(), at[0] % TextBook.LINES + 1);
	}

	// Only video refs are enumerated (ShadowCEBXGraphicRefEnumeratorWrapper); other types have none.
	@Implementation
	protected long nativeGetPageGraphicRefEnumerator(int nUnitType) {
		return book() == null || nUnitType != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO.ordinal() ? 0
				: TextBook.handle(real.GetXEKPage(), page(), 0);
	}
}
