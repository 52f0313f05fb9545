/*
 * Keeps an in-memory list of BookmarkRecord objects and leaves loading and saving to subclasses.
 * On add, a record with an empty title, or a title starting with the shared static prefix, is
 * renamed to the prefix plus the next free number. That number comes from scanning the existing
 * titles. Removal works by record, by list position or by bookmark index.
 */
package com.welmerex.kcool.reading.view.bookmark;

import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BookmarkMgr {

	/**
	 * Protected so that subclasses can fill or replace it; getBookmarkList hands out this list
	 * itself, so callers see later changes.
	 */
	protected ArrayList<BookmarkRecord> mBookMarkList = new ArrayList<BookmarkRecord>();
	
	/**
	 * Static, so one prefix serves every manager instance.
	 */
	private static String mPrefixForNonamed = null;
	
	/**
	 * An empty prefix matches every title, so every added record would then be renamed.
	 */
	public static void setPrefixForNonamedBookmark(String strprefix){
		
		if(strprefix == null)
			mPrefixForNonamed = "";
		else
			mPrefixForNonamed = strprefix;
	}
	
	/**
	 * get the list of book marks. 
	 */
	public ArrayList<BookmarkRecord> getBookmarkList() {
		return mBookMarkList;
	}

	/**
	 * add a new BookMarkRecord to record list
	 * @param record
	 */
	public void addBookMarkRecord(BookmarkRecord record){
		if (record != null) {
			if(record.isEmptyTitle() ||
					record.getTitle().startsWith(mPrefixForNonamed)) {
				// Example with prefix "Mark" and existing titles "Mark1" and "Mark3": the new
				// record becomes "Mark4".
				record.setTitle(mPrefixForNonamed + Integer.toString(getMaxIndex()));
			} 
			mBookMarkList.add(record);
		}		
	}
	
    public void deleteBookMarkByIndex(int currentPage){
        // Iterator.remove lets several records with the same index be deleted in one pass without
        // a ConcurrentModificationException.
        for ( Iterator<BookmarkRecord> sListIterator = mBookMarkList.iterator(); sListIterator.hasNext();) {
			BookmarkRecord bookmarkRecord = sListIterator.next();
			if (bookmarkRecord.getIndex() == currentPage) {
				sListIterator.remove();
			}
			
		}
        
    }

	/**
	 * delete the bm rec
	 * @param record
	 * @return true if record is deleted
	 */
	public boolean delBookMarkRecord(BookmarkRecord record){
		return mBookMarkList.remove(record);
	}
	
	/**
	 * 
	 * @param inx
	 * @return true if successfully deleted the record identified by inx
	 */
	public boolean delBookMarkRecord(int inx){
		boolean ret = false;
		try
		{
			// An out-of-range inx makes ArrayList.remove throw IndexOutOfBoundsException, which is
			// caught below, so the method returns false.
			mBookMarkList.remove(inx);
			ret = true;
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Removed all bookmarks.
	 */
	public void clearBookMarkRecord(){
		mBookMarkList.clear();
	}
	
	public abstract boolean loadBookmarksRecord();
	
	public abstract boolean saveBookMarkRecord();
		
	/**
	 * 
	 * @return null if failed
	 */
	
	public BookmarkRecord getBookmark(int inxOfArray) {
		if(inxOfArray >= 0 && 
				inxOfArray < mBookMarkList.size()){
			return mBookMarkList.get(inxOfArray);
		}
		return null;
	}
	
	private int getMaxIndex() {		
		// Starts at 1, so when no titles carry the prefix, or the prefix was never set, the first
		// generated number is 1.
		int ret = 1;
		if (mPrefixForNonamed != null) {

			int n = mBookMarkList.size();
			for (int i = 0; i < n; i++) {

				String title = mBookMarkList.get(i).getBookmarkTitle();
				// must be a built-in bookmark title
				String id;
				if (title != null && title.startsWith(mPrefixForNonamed)) {
					
					// A title whose remainder is not a plain integer, such as "Mark A", throws
					// NumberFormatException and is skipped.
					id = title.substring(mPrefixForNonamed.length());
					try {						
						int tmpIndex = Integer.parseInt(id);
						if (tmpIndex >= ret){
							ret = tmpIndex + 1;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		return ret;
	}
}
