/*
 * Manages the lifecycle of one PDFAPIWrapper. initialize creates and initializes it, openFile or
 * openWithPassword opens a file, getDocument wraps the native document handle, and closeFile and
 * destroy release them. State changes run under a static lock, which all instances share. The open
 * calls return false until initialize has run.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.pdfkit.PDFAPIWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;

public class PdfInitializer {
	private static final Object lock = new Object();

	private boolean initialized = false;

	private boolean opened = false;

	private PDFAPIWrapper api;

	private PDFDocWrapper document = null;

	private long documentHandle = 0;

	/**
	 * Stores the wrapper as given; getDocument replaces it when the native handle changes.
	 */
	public void setDocument(PDFDocWrapper docHandle) {
		this.document = docHandle;
	}

	public boolean isOpened() {
		synchronized (lock) {
			return this.opened;
		}
	}

	public boolean openFile(String filePath) {
		synchronized (lock) {
			// The nested isInitialized and isOpened calls take the same lock again, which Java
			// monitors allow for the thread that already holds it.
			if (!isInitialized()) {
				return false;
			}
			if (isOpened()) {
				closeFile();
			}
			// Any open file has been closed first; opened now mirrors the native result.
			this.opened = this.api.Open(filePath);
			AppLog.trace("PDFInitializer", "Open", "return");
			return this.opened;
		}
	}

	public boolean setDefaultFont(String fontName, int face) {
		synchronized (lock) {
			boolean ret = false;
			// Needs an initialized native API and a document already set by setDocument or
			// getDocument; otherwise it returns false.
			if (this.api.IsInitialized() && this.document != null) {
				ret = this.document.SetDefaultFontFaceName(fontName, face);
			}
			return ret;
		}
	}

	public boolean openWithPassword(String filePath, String password) {
		synchronized (lock) {
			if (!isInitialized()) {
				return false;
			}
			if (isOpened()) {
				closeFile();
			}
			this.opened = this.api.open(filePath, password);
			AppLog.trace("PDFInitializer", "Open", "return");
			return this.opened;
		}
	}

	public boolean initialize(String sKey, String resFileName, String docName) {
		synchronized (lock) {
			if (this.api == null) {
				this.api = new PDFAPIWrapper();
			}
			// A trailing separator is added when missing, so a key of "work" becomes "work"
			// followed by File.separator.
			if (sKey != null && !sKey.endsWith(File.separator)) {
				sKey += File.separator;
			}
			this.initialized = this.api.Init(sKey, resFileName, docName);
			this.initialized = true;
			return this.initialized;
		}
	}

	public boolean isInitialized() {
		synchronized (lock) {
			return this.initialized;
		}
	}

	public boolean registerFont(String fontName, String fontPath) {
		synchronized (lock) {
			boolean res = false;
			// Returns false without calling native code when the API is not initialized.
			if (this.api.IsInitialized()) {
				AppLog.trace("PDFInitializer", "RegisterFontFaceName", "call");
				if (this.api.RegisterFontFaceName(fontName, fontPath)) {
					res = false;
				} else {
					res = true;
				}
				AppLog.trace("PDFInitializer", "RegisterFontFaceName", "return");
			}
			return res;
		}
	}

	public void closeFile() {
		synchronized (lock) {
			// opened is cleared before the native Close, so a second call does nothing.
			if (this.opened) {
				this.opened = false;
				AppLog.trace("PDFInitializer", "Close", "call");
				this.api.Close();
				AppLog.trace("PDFInitializer", "Close", "return");
			}
			return;
		}
	}

	public void destroy() {
		synchronized (lock) {
			// Closes any open file, then destroys the native API and drops it, so initialize must
			// run again before any further open.
			if (isInitialized()) {
				if (isOpened()) {
					closeFile();
				}
				AppLog.trace("PDFInitializer", "Destroy", "call");
				if (!this.api.Destroy()) {
					AppLog.trace("PDFInitializer", "Destroy", "false returned");
				}
				AppLog.trace("PDFInitializer", "Destroy", "return");
				this.api = null;
				this.initialized = false;
				this.opened = false;
			}
			return;
		}
	}

	public PDFDocWrapper getDocument() {
		PDFDocWrapper doc = null;
		// Returns null unless the API is initialized, a file is open and the native handle is
		// positive.
		if (isInitialized()) {
			if (isOpened()) {
				long newDocumentHandle = this.api.GetDPKDoc();
				if (newDocumentHandle > 0L) {
					// reuse the cached wrapper while the native handle is unchanged
					if ((this.documentHandle != newDocumentHandle)
							|| (this.document == null)) {
						this.documentHandle = newDocumentHandle;
						this.document = new PDFDocWrapper(this.documentHandle);
					}
					doc = this.document;
				}
			}
		}
		return doc;
	}

	public boolean isEncrypted() {
		// Reads the flag from the native API, so it needs a call to initialize first and no
		// destroy since.
		return this.api.isEncryptPDF();
	}
}
