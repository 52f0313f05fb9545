/*
 * Copies bookmarks between the reading-data store reached through ReadingDataAccessor and lists of
 * BookmarkRecord, with one field-by-field conversion for each direction. loadBookmarksRecord reads
 * the store and builds new records from it. saveBookMarkRecord builds new Bookmark objects from
 * records and replaces the store's whole list in one call.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class CEBXBookmarkUtil {
	/**
	 * The page number becomes the record index, the content becomes the title and the creation
	 * time becomes the record time; the result is always true.
	 */
	private static boolean convert(Bookmark bookMark, BookmarkRecord record) {
		record.setIndex(bookMark.getPageNo());
		record.setParaIndex(bookMark.getParaIndex());
		record.setElemIndex(bookMark.getElemIndex());
		record.setTitle(bookMark.getContent());
		record.setRecordTime(bookMark.creationTime);
		return true;
	}

	private static boolean convert(BookmarkRecord record, Bookmark bookMark) {
		bookMark.creationTime = record.getRecordTime();
		bookMark.setContent(record.getTitle());
		bookMark.setPageNo(record.getIndex());
		bookMark.setParaIndex(record.getParaIndex());
		bookMark.setElemIndex(record.getElemIndex());
		return true;
	}

	/**
	 * The list is empty, never null, when the store returns null or no bookmarks.
	 */
	public static ArrayList loadBookmarksRecord() {
		ArrayList<BookmarkRecord> records = new ArrayList<BookmarkRecord>();
		ArrayList<Bookmark> marks = ReadingDataAccessor.getInstance()
				.getBookmarks();
		if ((marks != null) && (!marks.isEmpty())) {
			Iterator<Bookmark> iter = marks.iterator();
			while (iter.hasNext()) {
				Bookmark mark = iter.next();
				BookmarkRecord record = new BookmarkRecord();
				convert(mark, record);
				records.add(record);
			}
		} else {
			records.clear();
		}
		return records;
	}

	/**
	 * A null or empty list clears the store by setting null rather than an empty list, and still
	 * reports true.
	 */
	public static boolean saveBookMarkRecord(ArrayList records) {
		if (records == null || records.isEmpty()) {
			ReadingDataAccessor.getInstance().setBookmarks(null);
			return true;
		}
		ArrayList<Bookmark> marks = new ArrayList<Bookmark>();
		Iterator<BookmarkRecord> iter = records.iterator();
		while (iter.hasNext()) {
			BookmarkRecord record = iter.next();
			Bookmark mark = new Bookmark();
			// convert always returns true, so every record becomes a bookmark in input order.
			if (convert(record, mark)) {
				marks.add(mark);
			}
		}
		ReadingDataAccessor.getInstance().setBookmarks(marks);
		return true;
	}
}
