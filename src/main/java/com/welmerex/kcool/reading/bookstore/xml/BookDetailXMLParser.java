/*
 * Fills a given Book from a detail response by pull-parsing the stream as UTF-8. It walks the
 * start tags and copies the text of Title, Creator, Publisher, PublishDate, CoverUrl and ISBN into
 * the book's setters. A Return tag with a non-zero code stops parsing early.
 */
package com.welmerex.kcool.reading.bookstore.xml;

import android.util.Xml;

import com.welmerex.kcool.reading.bookstore.Book;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class BookDetailXMLParser {

	private final static int SUCCESS_CODE = 0;

	/**
	 * 获取图书详情,并设值到bookInfo
	 */
	public static void getBookInfoDetail(InputStream content, Book bookInfo)
			throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");
		int eventState = parser.getEventType();
		// 判断xml文件是否已经结束
		while (eventState != XmlPullParser.END_DOCUMENT) {
			switch (eventState) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Tag names match without regard to case. The return code is read from the first
				// attribute by index, and a non-numeric value throws NumberFormatException to the
				// caller. Fields set before a failing Return stay set on the book.
				if ("Return".equalsIgnoreCase(parser.getName())) {
					int retCode = Integer
							.parseInt(parser.getAttributeValue(0));
					if (retCode != SUCCESS_CODE) {
						// 如果访问出错
						return;
					}
				} else if ("CopyNumber".equalsIgnoreCase(parser.getName())) {

				} else if ("Title".equalsIgnoreCase(parser.getName())) {
					// nextText returns the element's text and leaves the parser on its END_TAG, so
					// the next() call below moves past the element.
					String title = parser.nextText();
					bookInfo.setName(title);
				} else if ("Creator".equalsIgnoreCase(parser.getName())) {
					String auther = parser.nextText();
					bookInfo.setAuther(auther);
				} else if ("Publisher".equalsIgnoreCase(parser.getName())) {
					String publisher = parser.nextText();
					bookInfo.setPuhlisher(publisher);
				} else if ("PublishDate".equalsIgnoreCase(parser.getName())) {
					String publishDate = parser.nextText();
					bookInfo.setPublishDate(publishDate);
				} else if ("CoverUrl".equalsIgnoreCase(parser.getName())) {
					String coverUrl = parser.nextText();
					bookInfo.setCoverUrl(coverUrl);
				} else if ("ISBN".equalsIgnoreCase(parser.getName())) {
					String isbn = parser.nextText();
					bookInfo.setIsbn(isbn);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventState = parser.next();
		}
	}
}
