// Stand-in for the native reading engine (libxekdpkmercepub): TXTAPIWrapper's natives. The SDK
// hands the engine a UTF-16LE copy of the text file, which opens as a TextBook.
package enginestub;

import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = TXTAPIWrapper.class, isInAndroidSdk = false)
public class ShadowTXTAPIWrapper {
	@RealObject
	private TXTAPIWrapper real;

	@Implementation
	protected boolean Init(String res, String fontPath) {
		ReflectionHelpers.setStaticField(TXTAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Create(String TXTFilePath) {
		String text = TXTFilePath == null ? null : TextBook.read(TXTFilePath, StandardCharsets.UTF_16LE);
		if (text == null) {
			return false;
		}
		ReflectionHelpers.setField(real, "mTXTFile", TextBook.open(TXTFilePath, text));
		return true;
	}

	@Implementation
	protected boolean DestroyDoc(TXTDocWrapper doc) {
		TextBook.close(doc.GetDoc());
		return true;
	}
}
