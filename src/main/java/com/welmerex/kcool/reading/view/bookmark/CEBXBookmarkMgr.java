/*
 * Keeps CEBX bookmarks through CEBXBookmarkUtil's static calls; loading replaces the inherited
 * list object, and both methods always report true.
 */
package com.welmerex.kcool.reading.view.bookmark;

import com.galvovex.apabikit.domain.doc.cebx.CEBXBookmarkUtil;

public class CEBXBookmarkMgr extends BookmarkMgr {

	@Override
	public boolean loadBookmarksRecord() {
		mBookMarkList = CEBXBookmarkUtil.loadBookmarksRecord();
		return true;
	}

	@Override
	public boolean saveBookMarkRecord() {
		CEBXBookmarkUtil.saveBookMarkRecord(mBookMarkList);	
		return true;
	}

}
