/*
 * Entry point to the native PDF library. Init takes font names for the ANSI, PRC and Big5
 * charsets. open and Open load a file, and GetDPKDoc exposes the native document handle held in
 * mDPKDoc. IsInitialized reads a static counter that all instances share.
 */
package com.galvovex.pdfkit;

import java.io.UnsupportedEncodingException;

public class PDFAPIWrapper {

	private static long mInitialized = 0;
	private long mDPKDoc = 0; // handle of PDF To Image object created in cxx
								// core library
	
	private native boolean nativeOpen(String filePath, byte[] password);
	private native boolean nativeIsEncryptPDF();
	
	
	/**
	 * True only when the shared static counter is positive, so the answer is the same for every
	 * instance.
	 */
	public boolean IsInitialized() {
		return mInitialized > 0;
	}

	public long GetDPKDoc() {
		return mDPKDoc;
	}

	public native boolean Init(String lpAnsiFontName,
			String lpPrcFontName, String lpBig5FontName);

	/**
	 * Encodes the password as UTF-8 bytes before crossing to native code. A null password throws
	 * NullPointerException, which is not caught here. The checked encoding exception turns into a
	 * false return after its stack trace is printed.
	 */
	public boolean open(String filePath, String password) {
		byte pw[];
		try {
			pw = password.getBytes("UTF-8");
			if (pw == null) {
				return false;
			}
			return nativeOpen(filePath, pw);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	
	public native boolean Open(String filePath);

	public native void Close();

	public native boolean Destroy();

	public native boolean RegisterFontFaceName(String lpFontFace,
			String lpFontFile);
	
	public boolean isEncryptPDF() {
		return nativeIsEncryptPDF();
	}
}
