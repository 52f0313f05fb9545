/*
 * Reads metadata, the cover and the page count of a CEBX file through the native CEBXFileWrapper.
 * open stores the credentials and password, then openFile initializes the wrapper through
 * CebxFileHelper and opens the file. loadDocInfo then fills docInfo and customInfos, which
 * getBookInfo and getTitle read. The document itself is opened lazily by getPageCount through
 * openDocument, either directly or, for password-protected files, through DocKernel, which sets
 * usedSecurityHandler. close releases whichever path was taken and resets the flags, so the same
 * parser can open another file.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.AbstractDocInfoParser;
import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxDocCustomInfo;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CebxDocInfoParser extends AbstractDocInfoParser {
	/**
	 * Security type 2 also selects the DocKernel path in openDocument.
	 */
	private boolean isPasswordProtected() {
		return (this.fileWrapper.GetDocSecurityType(0) == 2);
	}

	/**
	 * Security type 1 is reported by getBookInfo as security protected and is mapped to 3 by
	 * getDocType.
	 */
	private boolean isSecured() {
		return (this.fileWrapper.GetDocSecurityType(0) == 1);
	}

	/**
	 * Holds CxDocCustomInfo entries filled by loadDocInfo; it is null before that and again after
	 * close.
	 */
	private List customInfos = null;

	private CommonDocInfo docInfo = null;

	/**
	 * Set only when the native Open succeeds; it blocks a second openFile and lets loadDocInfo and
	 * openDocument proceed.
	 */
	private boolean opened = false;

	/**
	 * Set after the first openDocument attempt even when that attempt failed, so later calls do
	 * not retry and only report whether docWrapper exists.
	 */
	private boolean docLoaded = false;

	private CEBXFileWrapper fileWrapper = null;

	private CEBXDocWrapper docWrapper = null;

	private String password = null;

	/**
	 * Assigned only on the DocKernel path; close uses it to choose DocKernel.closeDoc over
	 * CloseDoc.
	 */
	private DocHandle docHandle = null;

	/**
	 * True when the document came from DocKernel with a DRM wrapper; getBookInfo turns it into
	 * file source 99 instead of 0.
	 */
	private boolean usedSecurityHandler = false;

	// Writes the cover image into the cache once and returns its path.
	private String getCoverPath(BookInfo bookInfo,
			CEBXFileWrapper wrapper) {
		String coverPath = null;
		if ((this.cacheDir != null) && (isCacheReady())) {
			try {
				String path = cachePathFor(this.filePath);
				File coverFile = new File(path);
				// A missing file is created first. An existing non-empty file is returned without
				// calling native code, while an existing empty file is filled again.
				if (!coverFile.exists()) {
					coverFile.createNewFile();
				} else if (coverFile.length() != 0L) {
					return path;
				}
				CommonFileInfo coverInfo = new CommonFileInfo();

				AppLog.trace("CEBXDocInfoParser", "GetDocCoverData", "call");
				wrapper.GetDocCoverData(0, coverInfo);
				AppLog.trace("CEBXDocInfoParser", "GetDocCoverData", "return");
				// When the native call yields no data, the path is still returned, pointing at an
				// empty file that the next call tries to fill again.
				if ((coverInfo.filedatalength > 0L)
						&& (coverInfo.filedataBuf != null)) {
					FileOutputStream fos = new FileOutputStream(coverFile);
					DataOutputStream dos = new DataOutputStream(fos);

					// The length is narrowed to int, and only that many bytes of the buffer are
					// written.
					dos.write(coverInfo.filedataBuf, 0,
							(int) coverInfo.filedatalength);
					dos.close();
					fos.close();
				}
				coverPath = path;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return coverPath;
	}

	/**
	 * Custom entries whose name matches either author key, ignoring case, take precedence. The
	 * loop does not stop at a match, so the last matching entry wins. A match with an empty value
	 * counts as not found, and the method then falls back to docInfo.author and then to docRoot.
	 */
	private String readAuthor(CommonDocInfo docInfo, List custominfos) {
		String author = "";
		for (int i = 0; i < custominfos.size(); ++i) {
			CxDocCustomInfo custominfo = (CxDocCustomInfo) custominfos.get(i);
			if ((custominfo.itemName != null)
					&& (custominfo.itemValue != null)
					&& ((custominfo.itemName.equalsIgnoreCase("作者")) || (custominfo.itemName
							.equalsIgnoreCase("Author")))) {
				author = custominfo.itemValue;
			}

		}

		if ((author.length() == 0) && (docInfo.author != null))
			author = docInfo.author;
		else if ((author.length() == 0) && (this.docRoot != null))
			author = this.docRoot;
		return author;
	}

	/**
	 * Uses the same lookup as readAuthor with the two title keys. The fallback is docInfo.title,
	 * then the file name taken from filePath.
	 */
	private String readTitle(CommonDocInfo docInfo, List custominfos) {
		String title = "";
		for (int i = 0; i < custominfos.size(); ++i) {
			CxDocCustomInfo custominfo = (CxDocCustomInfo) custominfos.get(i);
			if ((custominfo.itemName != null)
					&& (custominfo.itemValue != null)
					&& ((custominfo.itemName.equalsIgnoreCase("书名")) || (custominfo.itemName
							.equalsIgnoreCase("Title")))) {
				title = custominfo.itemValue;
			}
		}
		if ((title.length() == 0) && (docInfo.title != null))
			title = docInfo.title;
		else if (title.length() == 0)
			title = FileUtil.getFileNameByPath(this.filePath);
		return title;
	}

	/**
	 * Opens the document at most once for each opened file.
	 */
	private boolean openDocument() {
		if (this.docLoaded) {
			return (this.docWrapper != null);
		}

		if ((!this.opened) || (this.fileWrapper == null)) {
			return false;
		}

		// A password-protected document needs a password and is opened through DocKernel with the
		// app secret and extra. The wrapper is kept only when the handle has a DRM wrapper and
		// holds a CEBXDocWrapper.
		if (this.fileWrapper.GetDocSecurityType(0) == 2) {
			if (this.password == null) {
				return false;
			}
			docHandle = DocKernel.openDoc(filePath, password, getAppSecret(), getAppExtra());
			if ((docHandle != null) && (docHandle.hasDrmWrapper())
					&& (docHandle.doc instanceof CEBXDocWrapper)) {
				this.docWrapper = ((CEBXDocWrapper) docHandle.doc);
				usedSecurityHandler = true;
			}	
		} else {
			this.docWrapper = this.fileWrapper.OpenDoc(0);
		}
		// A failure is only logged: docLoaded is still set and true is returned, so getPageCount
		// checks docWrapper itself.
		if (this.docWrapper == null) {
			AppLog.error("CEBXDocInfoParser", "Failed to open doc.");
		}

		this.docLoaded = true;
		return true;
	}

	/**
	 * Fails when a file is already open; otherwise it replaces fileWrapper with a fresh instance.
	 * The key and resource file are required only when the native side reports that it is not yet
	 * initialized.
	 */
	public boolean openFile(String fileName, String sKey, String resFileName,
			String extra) {
		if (this.opened) {
			return false;
		}
		this.filePath = fileName;
		this.fileWrapper = new CEBXFileWrapper();

		if ((!CebxFileHelper.isInitialized(this.fileWrapper))
				&& ((sKey == null) || (resFileName == null))) {
			AppLog.error("CEBXDocInfoParser",
					"resource dir and work dir required!");
			return false;
		}
		if (!CebxFileHelper.initialize(this.fileWrapper, resFileName, sKey, extra)) {
			AppLog.error("CEBXDocInfoParser",
					"open failed for CEBXFileWrapper.Init failed");
			return false;
		}

		AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Open", "call");
		// On failure opened stays false, so openFile can be called again and creates a new
		// wrapper.
		if (!this.fileWrapper.Open(this.filePath, 0)) {
			AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Open",
					"false returned");
			return false;
		}

		AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Open", "true returned");
		this.opened = true;

		return true;
	}

	@Override
	public boolean open(String fileName, String password, String sKey,
			String resFileName, String extra) {

		// Credentials are stored before the open attempt so that openDocument can later read them
		// through getAppSecret and getAppExtra.
		setCredentials(resFileName, sKey, extra);
		this.password = password;
		return openFile(fileName, sKey, resFileName, extra);
	}

	@Override
	public void close() {
		// Does nothing unless a file is open. Cached metadata is dropped first, so hasDocInfo
		// becomes false.
		if (this.opened) {
			this.opened = false;
			this.customInfos = null;
			this.docInfo = null;

			if (this.fileWrapper != null) {
				if ((this.docLoaded) && (this.docWrapper != null)) {
					// A document opened by DocKernel is closed through DocKernel, then the file is
					// closed and all DRM state is reset.
					if ((docHandle != null) && docHandle.hasDrmWrapper()) {
						DocKernel.closeDoc(docHandle);
						this.fileWrapper.Close();
						this.docLoaded = false;
						this.docWrapper = null;
						this.docHandle = null;
						this.usedSecurityHandler = false;
					} else {

					AppLog.trace("CEBXDocInfoParser",
							"CEBXFileWrapper.CloseDoc", "call");
					this.fileWrapper.CloseDoc(this.docWrapper);
					AppLog.trace("CEBXDocInfoParser",
							"CEBXFileWrapper.CloseDoc", "return");

					AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Close",
							"call");
					this.fileWrapper.Close();
					AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Close",
							"return");

					this.docLoaded = false;
					this.docWrapper = null;
					}
				} else {
					// When no document was loaded, only the file itself is closed.
					this.fileWrapper.Close();
					this.docLoaded = false;
				}

				AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Destroy",
						"call");

				AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.Destroy",
						"return");
			}
		}
	}

	@Override
	public BookInfo getBookInfo() {
		Log.e("DocInfoParser", "CEBX:" + this.filePath + ", getBookInfo");
		AppLog.debug("CEBXDocInfoParser", "getBookInfo");
		// Metadata is loaded on first use; the method returns null only when no file is open.
		if ((!hasDocInfo()) && (!loadDocInfo())) {
			return null;
		}
		BookInfo info = new BookInfo(this.filePath);
		info.setAuthor(readAuthor(this.docInfo, this.customInfos));
		info.setTitle(readTitle(this.docInfo, this.customInfos));
		String coverPath = getCoverPath(info, this.fileWrapper);
		if (coverPath != null) {
			info.setCoverPath(coverPath);
		}
		Log.e("DocInfoParser", "CEBX:" + this.filePath + ", isSecurity:" + isSecured());
		info.setSecurityProtected(isSecured());
		// This call may open the document; a result of -1 leaves the page count unset.
		int docPageCount = getPageCount();
		if (docPageCount > 0) {
			info.setPageCount(docPageCount);
		}
		info.setFormat(FileUtil.getFileExt(this.filePath));
		// 99 marks a document opened through DocKernel with a DRM wrapper; any other case gives 0.
		info.setFileSource(usedSecurityHandler ? 99 : 0);

		return info;
	}

	@Override
	public String getTitle() {
		if ((!hasDocInfo()) && (!loadDocInfo())) {
			return null;
		}
		return readTitle(this.docInfo, this.customInfos);
	}

	@Override
	public byte[] getCoverData() {
		// Asks native code on each call and does not use the cover cache; it returns the buffer
		// exactly as GetDocCoverData filled it.
		if (this.fileWrapper == null) {
			return null;
		}
		CommonFileInfo coverInfo = new CommonFileInfo();
		this.fileWrapper.GetDocCoverData(0, coverInfo);

		return coverInfo.filedataBuf;
	}

	@Override
	public int getDocType() {
		// Security type 1 gives 3, type 2 gives 2, and any other type gives 1.
		return (isSecured()) ? 3 : (isPasswordProtected()) ? 2 : 1;
	}

	public boolean hasDocInfo() {
		// loadDocInfo sets both fields together and close clears both together.
		return ((this.customInfos != null) && (this.docInfo != null));
	}

	public boolean loadDocInfo() {
		// Each call rebuilds both structures from native code, reading custom entries at indexes 0
		// through GetCustomInfoCount - 1.
		if (this.opened) {
			AppLog.trace("CEBXDocInfoParser", "GetDocInfo", "call");
			this.docInfo = new CommonDocInfo();
			AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "call");
			this.fileWrapper.GetDocInfo(0, this.docInfo);
			AppLog.trace("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo",
					"return");

			this.customInfos = new ArrayList();
			int count = this.fileWrapper.GetCustomInfoCount(0);
			for (int i = 0; i < count; ++i) {
				CxDocCustomInfo custominfo = new CxDocCustomInfo();

				AppLog.trace("CEBXDocInfoParser", "GetCustomInfo", "call");
				this.fileWrapper.GetCustomInfo(0, i, custominfo);
				AppLog.trace("CEBXDocInfoParser", "GetCustomInfo", "return");
				this.customInfos.add(custominfo);
			}
			return true;
		}

		return false;
	}

	public int getPageCount() {
		// Returns -1 when the document cannot be opened or no docWrapper was obtained.
		if ((!this.docLoaded) && (!openDocument())) {
			return -1;
		}

		if ((this.docLoaded) && (this.docWrapper != null)) {
			return this.docWrapper.GetPageCount();
		}

		return -1;
	}
}
