/*
 * Picks a bookmark manager for a document from its recognized file type. It returns null for empty
 * arguments or unsupported files, a CEBXBookmarkMgr for CEBX, and a BookmarkMgrImpl built from the
 * path, cache directory and type for every other type.
 */
package com.welmerex.kcool.reading.view.bookmark;

import com.welmerex.kcool.reading.common.FileTypeRecognizer;

public class BookmarkMgrCreator { 	
	public static BookmarkMgr create(String filePath, String cacheDirectory) {
		BookmarkMgr ret = null;
		if (filePath == null || filePath.length() == 0 ||
				cacheDirectory == null || cacheDirectory.length() == 0){
			return ret;
		}
		int fileType = getType(filePath);
		switch(fileType){
		case FileTypeRecognizer.TYPE_UNSUPPORTED: break; // unknown file type
		case FileTypeRecognizer.TYPE_CEBX: // CEBX
			ret = new CEBXBookmarkMgr();
			// The CEBX manager takes neither the path nor the cache directory.
			return ret; 
		default:
			ret = new BookmarkMgrImpl(filePath, cacheDirectory, fileType);
			break;
		}
		
		return ret;
	}

	/**
	 * 
	 * @param filePath
	 * @return the file type, -1 if the path is null
	 */
	private static int getType(String filePath) {
		if (filePath == null) {
			return FileTypeRecognizer.TYPE_UNSUPPORTED;
		}
		FileTypeRecognizer ftr = new FileTypeRecognizer();

		return ftr.getFileType(filePath);
	}
}
