// Stand-in for the native reading engine (libxekdpkmercepub): PDFAPIWrapper's natives. A file that
// reads as UTF-8 text opens as a PDF of that text (see TextBook); any other file does not open.
package enginestub;

import com.galvovex.pdfkit.PDFAPIWrapper;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PDFAPIWrapper.class, isInAndroidSdk = false)
public class ShadowPDFAPIWrapper {
	@RealObject
	private PDFAPIWrapper real;

	@Implementation
	protected boolean Init(String lpAnsiFontName, String lpPrcFontName, String lpBig5FontName) {
		ReflectionHelpers.setStaticField(PDFAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Destroy() {
		ReflectionHelpers.setStaticField(PDFAPIWrapper.class, "mInitialized", 0L);
		return true;
	}

	// false: no error (the SDK reads a true answer as a failed registration).
	@Implementation
	protected boolean RegisterFontFaceName(String lpFontFace, String lpFontFile) {
		return false;
	}

	@Implementation
	protected boolean Open(String filePath) {
		String text = filePath == null ? null : TextBook.read(filePath, StandardCharsets.UTF_8);
		if (text == null) {
			return false;
		}
		ReflectionHelpers.setField(real, "mDPKDoc", TextBook.open(filePath, text));
		return true;
	}

	@Implementation
	protected boolean nativeOpen(String filePath, byte[] password) {
		return Open(filePath);
	}

	@Implementation
	protected void Close() {
		TextBook.close(real.GetDPKDoc());
		ReflectionHelpers.setField(real, "mDPKDoc", 0L);
	}
}
