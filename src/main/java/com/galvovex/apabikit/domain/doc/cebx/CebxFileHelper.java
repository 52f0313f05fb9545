/*
 * Runs font registration, initialization checks, initialization and destruction of CEBXFileWrapper
 * instances under one static lock. Native setup calls from different parser instances therefore
 * never overlap.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.cebxkit.CEBXFileWrapper;

public final class CebxFileHelper {
	private static Object lock = new Object();
	public static void registerFont(CEBXFileWrapper fileWrapper, String fontPath, String fontName) {
		synchronized (lock) {
			fileWrapper.RegisterFontFaceName(fontPath, fontName);
		}
	}
	public static boolean isInitialized(CEBXFileWrapper fileWrapper) {
		synchronized (lock) {
			return fileWrapper.IsInitialized();
		}
	}
	
	public static boolean initialize(CEBXFileWrapper fileWrapper, String sKey, String resFileName, String extra) {
		synchronized (lock) {
			// Passes the arguments to DocKernel.initFile in the order received.
			return DocKernel.initFile(fileWrapper, sKey, resFileName, extra);
		}
	}
	
	public static boolean destroy(CEBXFileWrapper fileWrapper) {
		synchronized (lock) {
			return fileWrapper.Destroy();
		}
	}
}
