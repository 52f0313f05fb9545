// Stand-in for the native reading engine (libxekdpkmercepub): CEBXFileWrapper's natives. A book
// that reads as UTF-8 text is a plain document (security type 0); any other file counts as a DRM
// document (type 2), which only the DRM processor opens, and that always refuses.
package enginestub;

import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxFileVersion;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CEBXFileWrapper.class, isInAndroidSdk = false)
public class ShadowCEBXFileWrapper {
	@RealObject
	private CEBXFileWrapper real;
	private String path;
	private String text;

	@Implementation
	protected boolean Init(String szPermCtrlSysDataPath, String szAuthUrl, String szLibPath) {
		ReflectionHelpers.setStaticField(CEBXFileWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Destroy() {
		ReflectionHelpers.setStaticField(CEBXFileWrapper.class, "mInitialized", 0L);
		return true;
	}

	@Implementation
	protected boolean RegisterFontFaceName(String szFontFaceName, String szFontFilePath) {
		return true;
	}

	@Implementation
	protected int GetDocumentCount() {
		return 1;
	}

	@Implementation
	protected boolean Open(String szFilePath, int nSecurityType) {
		if (szFilePath == null || !new java.io.File(szFilePath).isFile()) {
			return false;
		}
		path = szFilePath;
		text = TextBook.read(szFilePath, StandardCharsets.UTF_8);
		return true;
	}

	@Implementation
	protected void Close() {
		path = null;
		text = null;
	}

	@Implementation
	protected int GetDocSecurityType(int index) {
		return text != null ? CEBXFileWrapper.XEK_SECURITY_NONE : CEBXFileWrapper.XEK_SECURITY_DRM;
	}

	@Implementation
	protected void GetFileVersion(CxFileVersion version) {
		version.subset = CxFileVersion.CEBX_FULL;
		version.version = CxFileVersion.CEBX_VER_1_1;
	}

	@Implementation
	protected void GetDocInfo(int index, CommonDocInfo docInfo) {
		if (text != null) {
			docInfo.Newtitle(TextBook.titleOf(text).toCharArray());
		}
	}

	// The cover picture: the first page drawn.
	@Implementation
	protected void GetDocCoverData(int index, CommonFileInfo docCoverData) {
		long doc = text == null ? 0 : TextBook.open(path, text);
		if (doc != 0) {
			byte[] png = TextBook.get(doc).png(1);
			TextBook.close(doc);
			docCoverData.NewData(png.length);
			System.arraycopy(png, 0, docCoverData.filedataBuf, 0, png.length);
		}
	}

	// 0 on success, with the document handles set; the structure (reflow) document is the same book.
	@Implementation
	protected long OpenXEKDoc(int index) {
		if (text == null) {
			return 1;
		}
		long doc = TextBook.open(path, text);
		ReflectionHelpers.setField(real, "mXEKDoc", doc);
		ReflectionHelpers.setField(real, "mXEKStructureDoc", doc);
		return 0;
	}

	@Implementation
	protected long OpenXEKDoc(int index, String szPermssion) {
		return OpenXEKDoc(index);
	}

	@Implementation
	protected void CloseXEKDoc(long xekDoc) {
		TextBook.close(xekDoc);
	}
}
