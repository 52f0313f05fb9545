package com.galvovex.drmkit;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.Serializable;

public class DRMProcessorWrapper implements Serializable {

	private static final long serialVersionUID = 5956958264127244943L;
	public long mDRMProcessor;
	private long mXEKDoc;
	private long mXEKStructureDoc;
	/**
	 * Open and close methods require this to be above zero; isInitialized only requires it to be
	 * nonzero.
	 */
	public int mInitialized = 0;

	/**
	 * Create must come first, because Init and SetDeviceId act on the handle it returns. Both of
	 * their status codes are discarded.
	 */
	public DRMProcessorWrapper(String RESloadPath, String deviceID){
		mDRMProcessor = Create();
		mXEKDoc = 0;
		mXEKStructureDoc = 0;
		Init(RESloadPath);
		SetDeviceId(deviceID);
	}

	private native long Create();

	public native void Destroy();

	public native int Init(String RESloadPath);

	private native int SetDeviceId(String deviceID);

	public native int AddExtentionData(String TagName, String TagValue);

	public native int GetExpiredTime(DmString result, DmString xmlHead);

	public native int GetRequest(DmBytesArray result);

	/**
	 * Creates a temporary DmInt for the native item count and then drops it. The caller gets only
	 * the status and whatever the native call puts into urlList.
	 */
	public int GetContentUrl(DmList urlList) {
		DmInt itemCount = new DmInt();
		int status = GetContentUrl(urlList, itemCount);
		return status;
	}

	private native int GetContentUrl(DmList urlList, DmInt itemCount);

	public int GetLicenseUrl(DmList urlList) {
		DmInt itemCount = new DmInt();
		int status = GetLicenseUrl(urlList, itemCount);
		return status;
	}

	private native int GetLicenseUrl(DmList urlList, DmInt itemCount);

	public native int GetReturnRequest(DmBytesArray result);

	public int GetReturnLicenseUrl(DmList urlList) {
		DmInt itemCount = new DmInt();
		int status = GetReturnLicenseUrl(urlList, itemCount);
		return status;
	}

	private native int GetReturnLicenseUrl(DmList urlList, DmInt itemCount);

	public native int GetRenewRequest(DmBytesArray result);

	public int GetRenewLicenseUrl(DmList urlList) {
		DmInt itemCount = new DmInt();
		int status = GetRenewLicenseUrl(urlList, itemCount);
		return status;
	}

	private native int GetRenewLicenseUrl(DmList urlList, DmInt itemCount);

	/**
	 * Passes license.length to native code, so a null array throws NullPointerException before any
	 * native call.
	 */
	public int SaveLicense(byte[] license, DmString result) {
		int status = SaveLicense(license, license.length, result);
		return status;
	}

	private native int SaveLicense(byte[] license, int licLen, DmString result);

	public int ValidateReturn(byte[] license, DmString result) {
		int status = ValidateReturn(license, license.length, result);
		return status;
	}

	private native int ValidateReturn(byte[] request, int size, DmString result);

	public native int SetCFXFileName(String filePath);

	/**
	 * Same length-passing pattern as SaveLicense: the whole array is handed over, and a null array
	 * fails in Java.
	 */
	public int SetCFXStream(byte[] cfxStream) {
		int status = SetCFXStream(cfxStream, cfxStream.length);
		return status;
	}

	private native int SetCFXStream(byte[] cfxStream, int size);

	public native int GetCFXData(String TagName, DmString result);

	public native int SetLicenseFileName(String filePath);

	public boolean isInitialized(){
		return mInitialized != 0;
	}

	/**
	 * Here a native status of 0 means success, unlike the EPUB and PDF opens, where a nonzero
	 * value is the handle. On success it wraps whatever mXEKDoc and mXEKStructureDoc hold after
	 * the native call; the Java code itself only ever sets them to zero.
	 */
	public CEBXDocWrapper OpenDoc(String docPath, int doctype, String password) {
		if (mInitialized > 0) {
			long status = DRMOpenXEKDoc( docPath, doctype, password);
			if (status == 0) {
				CEBXDocWrapper mDoc = new CEBXDocWrapper(mXEKDoc,mXEKStructureDoc);
				return mDoc;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private native long DRMOpenXEKDoc(String filePath, int Type, String Password);

	/**
	 * A nonzero native return is used directly as the EPUB document handle. A zero return, or an
	 * uninitialised processor, gives null.
	 */
	public EPUBDocWrapper OpenEPUBDoc(String filePath, String password) {
		long docHandle = 0;

		if (mInitialized > 0) {
			docHandle = nativeDRMOpenEPUBDoc(filePath, password);
			if (docHandle != 0) {
				EPUBDocWrapper epubDocWrapperForDRMFile = new EPUBDocWrapper(docHandle);
				return epubDocWrapperForDRMFile;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private native long nativeDRMOpenEPUBDoc(String filePath, String password);

	/**
	 * A null wrapper or an uninitialised processor returns without a native call. Any native
	 * result other than 1 clears both cached handle fields, while 1 leaves them as they were.
	 */
	public void CloseDoc(CEBXDocWrapper docWrapper) {
		if (docWrapper == null) {
			return;
		}
		if (mInitialized > 0) {
			int result = DRMCloseXEKDoc(docWrapper);
			if (result != 1) {
				mXEKDoc = 0;
				mXEKStructureDoc = 0;
			}
		}
	}

	private native int DRMCloseXEKDoc(CEBXDocWrapper docWrapper);

	/**
	 * The caller never learns the native close result, because the method returns nothing and
	 * returns early for null or when uninitialised.
	 */
	public void CloseEPUBDoc(EPUBDocWrapper docWrapper) {
		if (docWrapper == null) {
			return;
		}

		if (mInitialized > 0) {
			int result = nativeDRMCloseEPUBDoc(docWrapper);
			if (result != 1) {
			}
		}
	}

	private native int nativeDRMCloseEPUBDoc(EPUBDocWrapper docWrapper);

	/**
	 * Follows the same rule as OpenEPUBDoc: a nonzero native value becomes a PDFDocWrapper handle,
	 * and zero or uninitialised gives null.
	 */
	public PDFDocWrapper OpenPDFDoc(String filePath,String password) {
		long docHandle = 0;

		if (mInitialized > 0) {
			docHandle = nativeDRMOpenPDFDoc(filePath, password);
			if (docHandle != 0) {
				return new PDFDocWrapper(docHandle);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private native long nativeDRMOpenPDFDoc(String filePath, String password);

	/**
	 * Same early returns as CloseEPUBDoc; the native result is not passed back to the caller.
	 */
	public void ClosePDFDoc(PDFDocWrapper docWrapper) {
		if (docWrapper == null) {
			return;
		}

		if (mInitialized > 0) {
			int result = nativeDRMClosePDFDoc(docWrapper);
			if (result != 1) {
			}
		}
	}

	private native int nativeDRMClosePDFDoc(PDFDocWrapper docWrapper);

}
