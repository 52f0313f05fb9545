/*
 * A lazily created singleton that fetches one page of books from the store. Each getter builds a
 * request URL with BookStoreAPI, runs a fresh BookXMLParser on it, stores the server total in
 * totalSize and returns the parsed list. totalSize is shared and every call overwrites it, so
 * callers read it right after their own request, as SearchActivity.getBooks does.
 */
package com.welmerex.kcool.reading.bookstore.xml;

import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.bookstore.BookStoreAPI;

import java.util.ArrayList;
import java.util.List;

public class BooksManager {
	/**
	 * Values for the resTypeId argument of getBooks. SearchActivity passes TYPE_TUIJIAN for its
	 * store button.
	 */
	public static final int TYPE_JIAOCAI = 0;
	public static final int TYPE_TUIJIAN = 1;
	public static final int TYPE_SHUCHENG = 2;

	private BooksManager() {
	}

	private static BooksManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static BooksManager getInstances() {
		if (instance == null)
			instance = new BooksManager();
		return instance;
	}

	private int pageSize = 20;
	private int pageNum = 1;

	public List<Book> getCommendBooks(int pageNum, int pageSize) {
		String url = BookStoreAPI.getCommendlistURL(pageNum, pageSize);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		// Returns the parser's own list, which is empty rather than null when the request or
		// parsing fails.
		List<Book> books = parser.mRecordList;
		this.totalSize = parser.totalCount;
		return books;
	}
	public List<Book> getTopBooks(int pageNum, int pageSize) {
		String url = BookStoreAPI.getToplistURL(pageNum, pageSize);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> books = parser.mRecordList;
		this.totalSize = parser.totalCount;
		return books;

	}

	public List<Book> getBooks(int pageNum, int pageSize,int resTypeId) {
		String url = BookStoreAPI.getDigitalGroupBookURL(pageNum, pageSize,
				resTypeId);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> books = parser.mRecordList;
		this.totalSize = parser.totalCount;
		return books;

	}

	public List<Book> getSearchBooks(int pageNum, int pageSize, String key,int searchType) {
		String url = BookStoreAPI.getSearchBookURL(pageNum, pageSize,key, searchType);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> books = parser.mRecordList;
		this.totalSize = parser.totalCount;
		return books;

	}

	/**
	 * Holds the TotalCount of the most recent request. For example, a response with 57 leaves 57
	 * here until the next call.
	 */
	public int totalSize;

	/**
	 * Builds a new two-entry list of fixed labels on each call.
	 */
	public List<String> getOtherList() {
		List<String> otherList = new ArrayList<String>();
		otherList.add("使用帮助");
		otherList.add("公告通知");
		return otherList;
	}
}
