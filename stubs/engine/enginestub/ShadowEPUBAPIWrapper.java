// Stand-in for the native reading engine (libxekdpkmercepub): EPUBAPIWrapper's natives. A file
// that reads as UTF-8 text opens as a book of chapters (see ShadowEPUBDocWrapper); any other file is taken as
// DRM-encrypted and does not open here (the DRM processor refuses it).
package enginestub;

import com.galvovex.epubkit.EPUBAPIWrapper;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = EPUBAPIWrapper.class, isInAndroidSdk = false)
public class ShadowEPUBAPIWrapper {
	@RealObject
	private EPUBAPIWrapper real;

	@Implementation
	protected boolean Init(String sharePath, String username, String password) {
		ReflectionHelpers.setStaticField(EPUBAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Destroy() {
		ReflectionHelpers.setStaticField(EPUBAPIWrapper.class, "mInitialized", 0L);
		return true;
	}

	@Implementation
	protected boolean Open(String opffileFullName) {
		String text = opffileFullName == null ? null : TextBook.read(opffileFullName, StandardCharsets.UTF_8);
		ReflectionHelpers.setField(real, "encryptType", text == null ? EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_DRM : EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_NONE);
		ReflectionHelpers.setField(real, "mERKDoc", text == null ? 0L : TextBook.open(opffileFullName, text));
		return text != null;
	}

	@Implementation
	protected int nativeOpenDoc(String opffileFullName, int encryptMethod, byte[] cipherInfo) {
		return Open(opffileFullName) ? 0 : 1;
	}

	@Implementation
	protected void Close() {
		ShadowEPUBDocWrapper.close(real.GetEPUBFile());
	}
}
