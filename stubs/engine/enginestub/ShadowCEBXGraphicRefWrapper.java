// Stand-in for the native reading engine (libxekdpkmercepub): CEBXGraphicRefWrapper's natives for
// the text refs of ShadowCEBXPageWrapper (one line each, one text code) and its video lines.
package enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = CEBXGraphicRefWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXGraphicRefWrapper {
	@RealObject
	private CEBXGraphicRefWrapper real;

	private int line() {
		TextBook book = TextBook.get(real.GetXEKGraphicRef());
		return book == null ? -1 : book.lineOf(real.GetXEKGraphicRef());
	}

	@Implementation
	protected int GetUnitType() {
		return line() < 0 ? CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_NONE.ordinal()
				: video() ? CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO.ordinal()
				: CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal();
	}

	// A video line's unit is the line's handle (ShadowCEBXGraphicUnitWrapper); text has none.
	@Implementation
	protected long nativeGetGraphicUnit() {
		return video() ? real.GetXEKGraphicRef() : 0;
	}

	private boolean video() {
		return line() >= 0 && TextBook.get(real.GetXEKGraphicRef()).video(line()) != null;
	}

	@Implementation
	protected void GetBoundary(CommonRect rect) {
		if (line() >= 0) {
			TextBook.get(real.GetXEKGraphicRef()).lineBox(line(), rect);
		}
	}

	@Implementation
	protected int GetTextCodeCount() {
		return line() < 0 ? 0 : 1;
	}

	@Implementation
	protected boolean GetTextCode(int index, CxTextCodeInfo pTextCode) {
		if (index != 0 || line() < 0) {
			return false;
		}
		TextBook.get(real.GetXEKGraphicRef()).textCode(line(), pTextCode);
		return true;
	}
}
