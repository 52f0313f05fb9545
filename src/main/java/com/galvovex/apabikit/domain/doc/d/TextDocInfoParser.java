/*
 * Builds a BookInfo for a plain-text document from its file path alone. open passes the
 * credentials to the superclass and records the path. getBookInfo then fills in the title, cover
 * path, format, size and page count, and returns null while no path is set.
 */
package com.galvovex.apabikit.domain.doc.d;

import com.galvovex.apabikit.domain.doc.AbstractDocInfoParser;
import com.galvovex.apabikit.domain.doc.book.BookInfo;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;

public class TextDocInfoParser extends AbstractDocInfoParser {

	/**
	 * Returns the cache path for this file, first creating an empty file there if none exists. It
	 * returns null when there is no cache directory, when the cache is not ready, or when any
	 * exception occurs. The title argument is not used.
	 */
	private String prepareCachePath(String filePath, String title) {
		if (cacheDir == null) {
			return null;
		}
		if (!isCacheReady()) {
			return null;
		}
		
		String coverPath = null;
		
        try {
        	String cachePath = cachePathFor(filePath);
        	File file = new File(cachePath);
        	if (!file.exists()) {
        		file.createNewFile();
        	}
        	coverPath = cachePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return coverPath;
	}
	
	/**
	 * Returns 0 for a null or empty path; otherwise it returns the byte size from FileUtil,
	 * narrowed to int.
	 */
	private int fileSizeOf(String filePath) {
		
		int fileSize = 0;
		
		if (filePath != null && filePath.length() != 0) {
			fileSize = (int) FileUtil.getFileSize(filePath);
		}
		
		return fileSize;
	}
	
	// AbstractDocInfoParser
	
	@Override
	public int getDocType() {
		return 1;
	}
	
	@Override
	public boolean open(String filePath, String cacheDir, String deviceId,
			String uid, String did) {
		
		super.setCredentials(uid, deviceId, did);
		
		return setPath(filePath);
	}

	/**
	 * Returns false only when the path is null; it does not check that the file exists.
	 */
	public boolean setPath(String filePath) {
		this.filePath = filePath ;

		return this.filePath != null ;
	}
	
	@Override
	public void close() {
	}

	/* 取得文档的相关信息 */
	@Override
	public BookInfo getBookInfo() {
		
		BookInfo info = null;
		
		if (filePath != null) {
			
			info = new BookInfo(filePath);
			
			String title = super.getTitle(); 
			// A missing title becomes the empty string, so setTitle never receives null here.
			if (title == null) {
				title = "";
			}
			info.setTitle(title);
			
			// 生成封面文件
			String coverPath = prepareCachePath(filePath, title);
			if (coverPath != null) {
				info.setCoverPath(coverPath);
			}
			
			info.setPageCount((int)FileUtil.getFileSize(filePath));
			info.setFormat(FileUtil.getFileExt(filePath));
			info.setSecurityProtected(false);
			info.setFileSize(fileSizeOf(filePath));
		}
		
		return info;
	}

}
