/*
 * Wraps one format-specific parser chosen by document type and routes opening, cover rendering,
 * info lookup and closing to it. Every open call first requires ApabiKitManager to be ready. It
 * then replaces the held parser with a new one for the requested type and opens it with the
 * manager's work, base and cache directories. The parser's numeric status is mapped onto
 * APABIKIT_DOC_OPEN_RETURN.
 */
package com.galvovex.apabikit.core;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.domain.doc.AbstractDocInfoParser;
import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.domain.doc.cebx.CebxDocInfoParser;
import com.galvovex.apabikit.domain.doc.pdf.PdfDocInfoParser;
import com.galvovex.apabikit.domain.doc.epub.EpubDocInfoParser;
import com.galvovex.apabikit.domain.doc.d.TextDocInfoParser;

/**
 * 文档对象，负责对文档的载入及页面的渲染
 */
public class DocumentHandler {
	/**
	 * Set by create, replaced by each open call, and null after release.
	 */
	private AbstractDocInfoParser doc;
	
	/**
	 * Only create builds handlers, so a handler starts with a parser already in place.
	 */
	private DocumentHandler(AbstractDocInfoParser doc){
		this.doc = doc;
	}
	
	/**
	 * Maps a status code: 2 gives DRM, 3 gives SECURITY, and 1 or any other value gives FAILED, so
	 * 5 also yields FAILED.
	 */
	private APABIKIT_DOC_OPEN_RETURN toOpenResult(int r){
		APABIKIT_DOC_OPEN_RETURN ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		
		switch (r) {
		case 1:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
			break;
		case 2:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_DRM;
			break;
		case 3:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY;
			break;
		default:
			break;
		}
		
		return ret;
	}

	/**
	 * 创建一个文档对象
	 * @param type 文档对象类型
	 */
	public static DocumentHandler create(APABIKIT_DOC_TYPE type){
		// Returns null when the manager is not ready or the type has no parser, so callers must
		// check for null.
		DocumentHandler dh = null;
		
		if (!ApabiKitManager.getInstance().isReady())
			return dh;
		
		AbstractDocInfoParser docInfo = null;
		
		switch (type) {
		case APABIKIT_DOC_TYPE_CEBX:
			docInfo = new CebxDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			docInfo = new EpubDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			docInfo = new PdfDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			docInfo = new TextDocInfoParser();
			break;
		default:
			break;
		}
		
		if (null != docInfo)
			dh = new DocumentHandler(docInfo);
		
		return dh;
	}
	
	
	/**
	 * 获取文档封面图片
	 * @param cover 是否封面图片
	 * @param width 宽度
	 * @param height 高度
	 */
	public Bitmap renderPage(boolean cover, int width, int height){
		if (doc != null && ApabiKitManager.getInstance().isReady()){
			// Passes the manager's truncated display density, which is 0 if init never reached
			// that step.
			return doc.getCover(cover, width, height, ApabiKitManager.getInstance().getDisplayDensity());
		}
		return null;
	}
	
	/**
	 * 打开一个文档（传入格式为空的密码）
	 * @param filename 文件名
	 * @param type 文档类型
	 **/
	public APABIKIT_DOC_OPEN_RETURN openDocument(String filename, APABIKIT_DOC_TYPE type){
		if (!ApabiKitManager.getInstance().isReady())
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		
		// Discards the parser built by create; opening always uses a fresh parser of the given
		// type.
		switch (type) {
		case APABIKIT_DOC_TYPE_CEBX:
			doc = new CebxDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			doc = new EpubDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			doc = new PdfDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			doc = new TextDocInfoParser();
			break;
		default:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
		}
		
		if (doc.open(filename, null, ApabiKitManager.getInstance().getWorkDir(), ApabiKitManager.getInstance().getBaseDir(), ApabiKitManager.getInstance().getCacheWorkDir())){
			// After a successful open, a doc type of 1 counts as success and any other value goes
			// through toOpenResult, so 2 becomes DRM even though open returned true; a failed open
			// is mapped the same way.
			if (doc.getDocType() != 1)
				return toOpenResult(doc.getDocType());
			else
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
		}else {
			return toOpenResult(doc.getDocType());
		}
	}
	
	/**
	 * 打开带密码的文档
	 * @param filename 文件名
	 * @param password 打开文档需要的密码
	 * @param type 文档类型
	 **/
	public APABIKIT_DOC_OPEN_RETURN openDocumentWithPassword(String filename, String password, APABIKIT_DOC_TYPE type){
		if (!ApabiKitManager.getInstance().isReady())
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		
		switch (type) {
		case APABIKIT_DOC_TYPE_CEBX:
			doc = new CebxDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			doc = new EpubDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			doc = new PdfDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			doc = new TextDocInfoParser();
			break;
		default:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
		}
		
		// Unlike openDocument, this never reads the doc type, so the result is only success or
		// plain failure.
		return doc.open(filename, password, ApabiKitManager.getInstance().getWorkDir(), ApabiKitManager.getInstance().getBaseDir(), ApabiKitManager.getInstance().getCacheWorkDir()) ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL : APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
	}
	
	/**
	 * 关闭文档
	 **/
	public void close(){
		if (doc != null){
			doc.close();
		}
	}
	
	
	/**
	 * 获取文档信息
	 * @return 文档信息，无文档时为 null
	 */
	public ApabiKitDocInfo getInfo(){
		ApabiKitDocInfo docInfo = null;
		
		// Stays null when there is no parser or it has no book info; number is taken from the page
		// count field.
		if (doc != null){
			BookInfo bookInfo = doc.getBookInfo();
			if (bookInfo != null){
				docInfo = new ApabiKitDocInfo();
				
				docInfo.title = bookInfo.getTitle();
				docInfo.author = bookInfo.getAuthor();
				docInfo.publisher = bookInfo.getPublisher();
				docInfo.number = bookInfo.pageCount;
			}
		}
		return docInfo;
	}
	
	/**
	 * 释放文档对象
	 */
	public void release(){
		// Only clears the reference; the parser's close is not called here.
		if (doc != null)
			doc = null;
	}

}
