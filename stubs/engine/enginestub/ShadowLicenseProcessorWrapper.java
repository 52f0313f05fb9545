// Stand-in for the native reading engine (libxekdpkmercepub): the licence reader, which holds no
// licence: every query answers an error and every count is 0.
package enginestub;

import com.galvovex.drmkit.DmCAsset;
import com.galvovex.drmkit.DmCConstraint;
import com.galvovex.drmkit.DmCLicense;
import com.galvovex.drmkit.DmCPermission;
import com.galvovex.drmkit.DmInt;
import com.galvovex.drmkit.DmString;
import com.galvovex.drmkit.LicenseProcessorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LicenseProcessorWrapper.class, isInAndroidSdk = false)
public class ShadowLicenseProcessorWrapper {
	@Implementation
	protected int GetLicInfo(DmCLicense license) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicAssetInfo(DmCAsset asset, int assetIndex) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicConstraintInfo(int permissionType, DmCConstraint constraint, int dependencyType, int typesIndex) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicPermissionInfo(DmCPermission permission, int permissionIndex) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetXMLInfo(String xmlinfo, DmString utf16info, DmInt utf16Len) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}
}
