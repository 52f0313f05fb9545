/*
 * Static pass-through helpers that forward each call to the same-named method on a
 * DRMProcessorWrapper, or to its constructor in create, while holding one class-wide lock. Because
 * the lock is static and shared, at most one of these calls runs at a time, across all threads and
 * all processor instances. Arguments and return values pass through unchanged, with no checks
 * added: a null aObj throws NullPointerException inside the block, and the lock is still released.
 * Calls made directly on a DRMProcessorWrapper, not through this class, do not take this lock.
 */
package com.galvovex.apabikit.juscenter;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class DRMProcessorAssistant
{

	/**
	 * A single lock for the whole class, not one per processor, so calls on two different
	 * processors also wait for each other.
	 */
	private static Object mLock = new Object();

	public static int AddExtentionData(DRMProcessorWrapper aObj, String arg0, String arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.AddExtentionData(arg0, arg1);
		}

	}

	/**
	 * The close runs under the same lock as every open and query, so it cannot overlap any of them
	 * on any processor.
	 */
	public static void CloseDoc(DRMProcessorWrapper aObj, CEBXDocWrapper arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			aObj.CloseDoc(arg0);
		}
	}

	public static void CloseEPUBDoc(DRMProcessorWrapper aObj, EPUBDocWrapper arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			aObj.CloseEPUBDoc(arg0);
		}
	}

	public static void ClosePDFDoc(DRMProcessorWrapper aObj, PDFDocWrapper arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			aObj.ClosePDFDoc(arg0);
		}
	}

	/**
	 * Destroy holds the lock too, so it cannot overlap another call on the same processor made
	 * through this class from another thread.
	 */
	public static void Destroy(DRMProcessorWrapper aObj)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			aObj.Destroy();
		}
	}

	public static int GetCFXData(DRMProcessorWrapper aObj, String arg0, DmString arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetCFXData(arg0, arg1);
		}

	}

	public static int GetContentUrl(DRMProcessorWrapper aObj, DmList arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetContentUrl(arg0);
		}

	}

	public static int GetExpiredTime(DRMProcessorWrapper aObj, DmString arg0, DmString arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetExpiredTime(arg0, arg1);
		}

	}

	public static int GetLicenseUrl(DRMProcessorWrapper aObj, DmList arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetLicenseUrl(arg0);
		}

	}

	public static int GetRenewLicenseUrl(DRMProcessorWrapper aObj, DmList arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetRenewLicenseUrl(arg0);
		}
	}

	public static int GetRenewRequest(DRMProcessorWrapper aObj, DmBytesArray arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetRenewRequest(arg0);
		}

	}

	public static int GetRequest(DRMProcessorWrapper aObj, DmBytesArray arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetRequest(arg0);
		}

	}

	public static int GetReturnLicenseUrl(DRMProcessorWrapper aObj, DmList arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetReturnLicenseUrl(arg0);
		}

	}

	public static int GetReturnRequest(DRMProcessorWrapper aObj, DmBytesArray arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.GetReturnRequest(arg0);
		}

	}

	/**
	 * The int arg1 is passed through as is; its meaning is set by DRMProcessorWrapper.OpenDoc.
	 */
	public static CEBXDocWrapper OpenDoc(DRMProcessorWrapper aObj, String arg0, int arg1, String arg2)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.OpenDoc(arg0, arg1, arg2);
		}

	}

	public static EPUBDocWrapper OpenEPUBDoc(DRMProcessorWrapper aObj, String arg0, String arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.OpenEPUBDoc(arg0, arg1);
		}

	}

	public static PDFDocWrapper OpenPDFDoc(DRMProcessorWrapper aObj, String arg0, String arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.OpenPDFDoc(arg0, arg1);
		}
	}

	public static int SaveLicense(DRMProcessorWrapper aObj, byte[] arg0, DmString arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.SaveLicense(arg0, arg1);
		}

	}

	public static int SetCFXFileName(DRMProcessorWrapper aObj, String arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.SetCFXFileName(arg0);
		}

	}

	public static int SetCFXStream(DRMProcessorWrapper aObj, byte[] arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.SetCFXStream(arg0);
		}

	}

	public static int SetLicenseFileName(DRMProcessorWrapper aObj, String arg0)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.SetLicenseFileName(arg0);
		}

	}

	public static int ValidateReturn(DRMProcessorWrapper aObj, byte[] arg0, DmString arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return aObj.ValidateReturn(arg0, arg1);
		}

	}

	/**
	 * The constructor runs under the lock as well, so creating a processor is serialized with
	 * every other call made through this class.
	 */
	public static DRMProcessorWrapper create(String arg0, String arg1)
	{
		synchronized(DRMProcessorAssistant.mLock)
		{
			return new DRMProcessorWrapper(arg0, arg1);
		}
	}
}
