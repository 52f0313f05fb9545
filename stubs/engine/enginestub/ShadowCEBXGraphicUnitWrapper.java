// Stand-in for the native reading engine (libxekdpkmercepub): CEBXGraphicUnitWrapper's natives for
// a video line (TextBook.VIDEO): its unit and video interface are the line's ref handle, and
// extracting the video copies the file the line names into the folder asked for.
package enginestub;

import com.galvovex.cebxkit.CEBXGraphicUnitWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CEBXGraphicUnitWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXGraphicUnitWrapper {
	static final int IID_VIDEO = 1;

	@RealObject
	private CEBXGraphicUnitWrapper real;

	private File video() {
		long h = ReflectionHelpers.getField(real, "xekGraphicUnit");
		TextBook book = TextBook.get(h);
		int line = book == null ? -1 : book.lineOf(h);
		return line < 0 ? null : book.video(line);
	}

	@Implementation
	protected int nativeGetXEK_IID_Video() {
		return IID_VIDEO;
	}

	@Implementation
	protected long nativeQueryInterface(int idxIID) {
		return idxIID == IID_VIDEO && video() != null ? (long) ReflectionHelpers.getField(real, "xekGraphicUnit") : 0;
	}

	// The extracted file's path, or null when the video file is missing.
	@Implementation
	protected String nativeGetFile(String szFilePath) {
		File from = video();
		if (from == null || !from.isFile()) {
			return null;
		}
		try {
			File to = new File(szFilePath, from.getName());
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return to.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
