/*
 * Wraps a native license reader whose handle is created from a file path, optionally with options,
 * and stored in mLicenseProcessor. The Count methods report how many assets, permissions or
 * constraints exist. The matching Info methods then fill a caller-supplied holder for one index.
 * GetXMLInfo adds a throwaway length holder before calling the native method.
 */
package com.galvovex.drmkit;

import java.io.Serializable;

public class LicenseProcessorWrapper implements Serializable {
	
	/**
	 * Nine item codes, numbered 1 through 9, with no code for zero.
	 */
	public static final int DRM_ITEM_VIEW = 1;
	public static final int DRM_ITEM_PRINT = 2;
	public static final int DRM_ITEM_EDIT = 3;
	public static final int DRM_ITEM_EXPORT = 4;
	public static final int DRM_ITEM_ASSEMBLE = 5;
	public static final int DRM_ITEM_ANNOTATE = 6;
	public static final int DRM_ITEM_SIGN = 7;
	public static final int DRM_ITEM_FILL = 8;
	public static final int DRM_ITEM_SNAPSHOT = 9;

	private static final long serialVersionUID = 1291847223333330600L;
	public long mLicenseProcessor;
	
	/**
	 * The handle returned by Create is stored without a check, so a failed creation goes unnoticed
	 * until a later call uses it.
	 */
	public LicenseProcessorWrapper(String filepath){
		mLicenseProcessor = Create(filepath);
	}
	
	public LicenseProcessorWrapper(String filepath, int options){
		mLicenseProcessor = Create(filepath, options);
	}
	
	private native long Create(String filepath);
	
	private native long Create(String filepath, int options);
	
	public native void Destory();
	
	public native int GetLicInfo(DmCLicense license);
	
	public native int GetLicAssetInfo(DmCAsset asset, int assetIndex);
	
	public native int GetLicAssetsCount();
	
	public native int GetLicConstraintInfo(int permissionType, DmCConstraint constraint, int dependencyType, int typesIndex);
	
	public native int GetLicConstraintsCount(int permissionType, int dependencyType);
	
	public native int GetLicPermissionInfo(DmCPermission permission, int permissionIndex);
	
	public native int GetLicPermissionsCount();
	
	/**
	 * The UTF-16 length written into the temporary DmInt is discarded. Callers get only the status
	 * and utf16info.
	 */
	public int GetXMLInfo(String xmlinfo, DmString utf16info) {
		DmInt utf16Len = new DmInt();
		int status = GetXMLInfo(xmlinfo, utf16info, utf16Len);
		return status;
	}
	
	private native int GetXMLInfo(String xmlinfo, DmString utf16info, DmInt utf16Len);

}
