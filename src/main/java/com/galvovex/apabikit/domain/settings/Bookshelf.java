/*
 * Stores the bookshelf view state, a booklist state and the current page of the local and download
 * lists. The setters accept any value.
 */
package com.galvovex.apabikit.domain.settings;

public class Bookshelf extends SettingsBaseInfo {
	/**
	 * 1 means grid view and 2 means list view, per the two checks below; any other value makes
	 * both checks false.
	 */
	private int mBookshelfState = 1;

	/**
	 * Kept as a long, unlike the int fields around it.
	 */
	private long mBooklistState = 1L;

	/**
	 * Both list pages start at page 1.
	 */
	private int mLocallistCurPage = 1;

	private int mDownloadlistCurPage = 1;

	public long getBooklistState() {
		return this.mBooklistState;
	}

	public int getBookshelfState() {
		return this.mBookshelfState;
	}

	public int getDownloadlistCurPage() {
		return this.mDownloadlistCurPage;
	}

	public int getLocallistCurPage() {
		return this.mLocallistCurPage;
	}

	public boolean isBookshelfGridview() {
		return this.mBookshelfState == 1;
	}

	public boolean isBookshelfListview() {
		return this.mBookshelfState == 2;
	}

	public void setBooklistState(long booklistState) {
		this.mBooklistState = booklistState;
	}

	public void setBookshelfState(int bookshelfState) {
		this.mBookshelfState = bookshelfState;
	}

	public void setDownloadlistCurPage(int downloadlistCurPage) {
		this.mDownloadlistCurPage = downloadlistCurPage;
	}

	public void setLocallistCurPage(int locallistCurPage) {
		this.mLocallistCurPage = locallistCurPage;
	}
}
