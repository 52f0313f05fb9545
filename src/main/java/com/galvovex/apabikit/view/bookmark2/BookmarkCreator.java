/*
 * Turns the reading position of an EPUB reflow page into a BookmarkRecord. The page's chapter
 * number, paragraph index and element index go into a PositionData marked as a fixed index. The
 * BaseReaderView given at construction turns that PositionData into a title, which becomes the
 * record's text.
 */
package com.galvovex.apabikit.view.bookmark2;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.epub.EpubReflowView;
import com.galvovex.epubkit.EPUBDocWrapper;

public class BookmarkCreator {

	private BaseReaderView locator;

	public BookmarkCreator(BaseReaderView locator){
		this.locator = locator;
	}
	
	/**
	 * Returns null when either argument is null. A non-null pageView that is not an EpubReflowView
	 * fails the cast with ClassCastException.
	 */
	public BookmarkRecord createBookmark(EPUBDocWrapper apabiDoc, BasePageView pageView){
		BookmarkRecord record = null;
		if (null != apabiDoc && pageView != null){
			EpubReflowView reflowPageView = (EpubReflowView)pageView;
			int chapterNo = reflowPageView.getChapterNo();
			int paraNo = reflowPageView.getParaIndex();
			int offset = reflowPageView.getElemIndex();
			PositionData positionData = new PositionData();
			positionData.index = chapterNo;
			positionData.paraIndex = paraNo;
			positionData.elemIndex = offset;
			positionData.indexIsFixedIndex = true;
			String content = locator.getPositionTitle(positionData);
			record = new BookmarkRecord(chapterNo, paraNo, offset, content);
		}
		return record;
	}
}
