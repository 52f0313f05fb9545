// Stand-in for the native reading engine (libxekdpkmercepub): the DRM processor, as a licence
// server that always refuses. Every status call answers an error, no request or URL is made, no
// licence is saved and no DRM document opens; mInitialized stays 0.
package enginestub;

import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmInt;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DRMProcessorWrapper.class, isInAndroidSdk = false)
public class ShadowDRMProcessorWrapper {
	static final int REFUSED = 1;
	static final String MESSAGE = "license refused";

	@Implementation
	protected int Init(String RESloadPath) {
		return REFUSED;
	}

	@Implementation
	protected int SetDeviceId(String deviceID) {
		return REFUSED;
	}

	@Implementation
	protected int AddExtentionData(String TagName, String TagValue) {
		return REFUSED;
	}

	@Implementation
	protected int GetExpiredTime(DmString result, DmString xmlHead) {
		return REFUSED;
	}

	@Implementation
	protected int GetRequest(DmBytesArray result) {
		return REFUSED;
	}

	@Implementation
	protected int GetContentUrl(DmList urlList, DmInt itemCount) {
		return REFUSED;
	}

	@Implementation
	protected int GetLicenseUrl(DmList urlList, DmInt itemCount) {
		return REFUSED;
	}

	@Implementation
	protected int GetReturnRequest(DmBytesArray result) {
		return REFUSED;
	}

	@Implementation
	protected int GetReturnLicenseUrl(DmList urlList, DmInt itemCount) {
		return REFUSED;
	}

	@Implementation
	protected int GetRenewRequest(DmBytesArray result) {
		return REFUSED;
	}

	@Implementation
	protected int GetRenewLicenseUrl(DmList urlList, DmInt itemCount) {
		return REFUSED;
	}

	@Implementation
	protected int SaveLicense(byte[] license, int licLen, DmString result) {
		result.NewResult(MESSAGE);
		return REFUSED;
	}

	@Implementation
	protected int ValidateReturn(byte[] request, int size, DmString result) {
		result.NewResult(MESSAGE);
		return REFUSED;
	}

	@Implementation
	protected int SetCFXFileName(String filePath) {
		return REFUSED;
	}

	@Implementation
	protected int SetCFXStream(byte[] cfxStream, int size) {
		return REFUSED;
	}

	@Implementation
	protected int GetCFXData(String TagName, DmString result) {
		return REFUSED;
	}

	@Implementation
	protected int SetLicenseFileName(String filePath) {
		return REFUSED;
	}

	@Implementation
	protected long DRMOpenXEKDoc(String filePath, int Type, String Password) {
		return REFUSED;
	}
}
