/*
 * Wraps the document kernel calls for opening, rendering and closing CEBX, PDF and EPUB documents.
 * Each DRM open method checks its device id and working dir, creates a DRM processor through
 * DRMProcessorAssistant, opens the file with that processor and returns both in a DocHandle. The
 * matching close method closes the doc through that same processor and then destroys the
 * processor, so a handle must go to the close method for its own doc type. The CEBXFileWrapper
 * helpers act on a file object the caller already holds, with no processor involved. Most calls
 * first run KernelCallChecker.check; the close methods and getSecurityType do not.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.KernelCallChecker;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class DocKernel {


	/**
	 * Returns null, before any processor exists, when deviceId or drmWorkingDir is null or empty.
	 * Past that check it returns a handle holding the new processor even when opening fails and
	 * the doc is null, and such a handle must still be passed to closeDoc, which then destroys the
	 * processor alone.
	 */
	public static DocHandle openDoc(
			String path, 
			String password,
			String drmWorkingDir,
			String deviceId) 
	{
		KernelCallChecker.check();
		
		AppLog.info("KernelCalls", "openDoc DRMProcessorWrapper construction", "call");
		
		CEBXDocWrapper wrapper = null;
		DRMProcessorWrapper drmWrapper = null;
		
		if (deviceId == null || deviceId.length() == 0
				|| drmWorkingDir == null || drmWorkingDir.length() == 0) {
			AppLog.error("KernelCalls", "openDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}

		
		// Created before opening because OpenDoc takes this processor as the one that opens the
		// file.
		drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		
		AppLog.info("KernelCalls", "openDoc DRMProcessorWrapper construction", "back");
		
		AppLog.info("KernelCalls", "openDoc", "call");
		
		wrapper = DRMProcessorAssistant.OpenDoc(drmWrapper, path, 0, password);
		
		AppLog.info("KernelCalls", "openDoc", "back");
		// On failure the arguments used for the processor are logged, but the handle is still
		// returned so its processor can be destroyed later.
		if(wrapper == null){
			AppLog.info("KernelCalls", "openDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + drmWorkingDir + " ,diviceID is " + deviceId);
			AppLog.error("KernelCalls", "openDoc returned doc is null");
		}
		
		return new DocHandle(wrapper, drmWrapper);
	}

	
	/**
	 * Draws into bitmapData through the doc's RenderPageOnBitmap, passing the display origin,
	 * area, zoom values and flags unchanged, and returns its success flag.
	 */
	public static boolean renderPage(CEBXDocWrapper doc,
			CommonBitmapInfoDev bitmapInfo, 
			Bitmap bitmapData,
			int displayX, 
			int displayY, 
			CommonRect displayAreaRect,
			float zoomRatio, 
			float zoomLimit, 
			float minSize, 
			long renderFlags) 
	{

		KernelCallChecker.check();
		
		return doc.RenderPageOnBitmap(bitmapData, displayX, displayY, displayAreaRect,
				zoomRatio, zoomLimit, minSize, renderFlags);
	}

	/**
	 * Meant for handles from openDoc: a handle from openPdfDoc or openEpubDoc holds another doc
	 * type, so this logs and returns without closing that doc or destroying its processor.
	 */
	public static void closeDoc(DocHandle handle) 
	{
		if(handle == null || handle.drmWrapper == null) return;
		
		// A doc of another type returns here, before CloseDoc and Destroy; a null doc only destroys the processor.
		if (! (handle.doc instanceof CEBXDocWrapper)) {
			AppLog.error("KernelCalls", "closeDoc wrapper is not instanceof CEBXDocWrapper return");
			if (handle.doc == null) DRMProcessorAssistant.Destroy(handle.drmWrapper);
			return;
		}
		
		CEBXDocWrapper wrapper = (CEBXDocWrapper)(handle.doc);
		
		// The doc is closed before Destroy because CloseDoc takes the processor as an argument and
		// so needs it still alive.
		DRMProcessorAssistant.CloseDoc(handle.drmWrapper, wrapper);
		
		AppLog.info("KernelCalls", "closeDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(handle.drmWrapper);
		
		AppLog.info("KernelCalls", "closeDoc destroyDRMWrapper", "back");
	}

	
	public static int getSecurityType(CEBXFileWrapper file) 
	{
		return file.GetDocSecurityType(0);
	}

	/**
	 * Opens the file with a 0 argument and returns the kernel's success flag.
	 */
	public static boolean openFile(CEBXFileWrapper file, String path) 
	{
		KernelCallChecker.check();
		
		return file.Open(path, 0);
	}

	
	/**
	 * Passes path, type and password straight to the file's Init and returns its result.
	 */
	public static boolean initFile(CEBXFileWrapper file, String path, 
			String type, String password) 
	{
		KernelCallChecker.check();
		return file.Init(path, type, password);
	}

	/**
	 * Same steps and null rules as openDoc, but the file is opened through OpenPDFDoc, which takes
	 * no 0 argument; the handle belongs with closePdfDoc.
	 */
	public static DocHandle openPdfDoc(
			String path, 
			String password,
			String drmWorkingDir,
			String deviceId) 
	{
		KernelCallChecker.check();
		
		AppLog.info("KernelCalls", "openPDFDoc DRMProcessorWrapper construction", "call");
		
		PDFDocWrapper wrapper = null;
		DRMProcessorWrapper drmWrapper = null;
		
		if (deviceId == null || deviceId.length() == 0
				|| drmWorkingDir == null || drmWorkingDir.length() == 0) {
			AppLog.error("KernelCalls", "openPDFDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}

		
		drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		AppLog.info("KernelCalls", "openPDFDoc DRMProcessorWrapper construction", "back");
		
		AppLog.info("KernelCalls", "openPDFDoc", "call");
		wrapper = DRMProcessorAssistant.OpenPDFDoc(drmWrapper, path, password);
		AppLog.info("KernelCalls", "openPDFDoc", "back");
		if(wrapper == null){
			AppLog.info("KernelCalls", "openPDFDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + drmWorkingDir + " ,diviceID is " + deviceId);
			AppLog.error("KernelCalls", "openPDFDoc returned doc is null");
		}
		
		return new DocHandle(wrapper, drmWrapper);
	}
	
	/**
	 * Opens the doc straight from a file the caller already opened, with no DRM processor, so the
	 * result is not wrapped in a DocHandle and none of the close methods here take it.
	 */
	public static CEBXDocWrapper openCebxDoc(CEBXFileWrapper file) 
	{
		KernelCallChecker.check();
		return file.OpenDoc(0);
	}

	/**
	 * Same as openCebxDoc, with the caller's docKey passed along to OpenDoc.
	 */
	public static CEBXDocWrapper openCebxDocWithKey(CEBXFileWrapper file, String docKey) 
	{
		KernelCallChecker.check();
		return file.OpenDoc(0, docKey);
	}

	/**
	 * Same rules as closeDoc: only a PDFDocWrapper doc leads to ClosePDFDoc and then Destroy; a null doc leads to Destroy alone.
	 */
	public static void closePdfDoc(DocHandle handle) 
	{
		if(handle == null || handle.drmWrapper == null) return;
		
		if (! (handle.doc instanceof PDFDocWrapper)) {
			AppLog.error("KernelCalls", "closePDFDoc wrapper is not instanceof PDFDocWrapper return");
			if (handle.doc == null) DRMProcessorAssistant.Destroy(handle.drmWrapper);
			return;
		}
		
		PDFDocWrapper wrapper = (PDFDocWrapper)(handle.doc);
		
		DRMProcessorAssistant.ClosePDFDoc(handle.drmWrapper, wrapper);
		
		AppLog.info("KernelCalls", "closePDFDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(handle.drmWrapper);
		
		AppLog.info("KernelCalls", "closePDFDoc destroyDRMWrapper", "back");
	}
	
	/**
	 * Same steps and null rules as openDoc, with the working dir also logged before the processor
	 * is created; the handle belongs with closeEpubDoc.
	 */
	public static DocHandle openEpubDoc(
			String path, 
			String password,
			String drmWorkingDir,
			String deviceId) 
	{
		KernelCallChecker.check();
		
		AppLog.info("KernelCalls", "openEPUBDoc DRMProcessorWrapper construction", "call");
		
		EPUBDocWrapper wrapper = null;
		DRMProcessorWrapper drmWrapper = null;
		
		if (deviceId == null || deviceId.length() == 0
				|| drmWorkingDir == null || drmWorkingDir.length() == 0) {
			AppLog.error("KernelCalls", "openEPUBDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}

		
		AppLog.info("KernelCalls", "workingDir = ", drmWorkingDir);
		
		drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		
		AppLog.info("KernelCalls", "openEPUBDoc DRMProcessorWrapper construction", "back");
		
		AppLog.info("KernelCalls", "openEPUBDoc", "call");
		wrapper = DRMProcessorAssistant.OpenEPUBDoc(drmWrapper, path, password);
		
		AppLog.info("KernelCalls", "openEPUBDoc", "back");
		if(wrapper == null){
			AppLog.info("KernelCalls", "openEPUBDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + drmWorkingDir + " ,diviceID is " + deviceId);
			AppLog.error("KernelCalls", "openEPUBDoc creturned doc is null");
		}
		
		return new DocHandle(wrapper, drmWrapper);
	}
	
	/**
	 * Same rules as closeDoc for EPUBDocWrapper docs: CloseEPUBDoc and then Destroy, a null doc
	 * leads to Destroy alone, and a doc of any other type is left open with its processor alive.
	 */
	public static void  closeEpubDoc(DocHandle handle)
	{
		if(handle == null || handle.drmWrapper == null) return;
		
		if (! (handle.doc instanceof EPUBDocWrapper)) {
			AppLog.error("KernelCalls", "closeEPUBDoc is not instanceof EPUBDocWrapper return");
			if (handle.doc == null) DRMProcessorAssistant.Destroy(handle.drmWrapper);
			return;
		}
		
		EPUBDocWrapper wrapper = (EPUBDocWrapper)(handle.doc);
		
		DRMProcessorAssistant.CloseEPUBDoc(handle.drmWrapper, wrapper);
		
		AppLog.info("KernelCalls", "closeEPUBDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(handle.drmWrapper);
		
		AppLog.info("KernelCalls", "closeEPUBDoc destroyDRMWrapper", "back");
	}
}
