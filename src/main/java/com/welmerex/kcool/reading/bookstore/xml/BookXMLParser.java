/*
 * Downloads a book list over HTTP and reads it as a DOM. parse opens the URL with a 10-second
 * connect timeout and, on status 200, gets the document from DownloadUtil.getXMLDocument. It
 * stores TotalCount in totalCount and turns each Record under the single Records element into a
 * Book with id, cover URL, title, author, publisher and abstract. Results stay in the public
 * fields, so each instance serves one request and is read afterwards, as BooksManager does.
 */
package com.welmerex.kcool.reading.bookstore.xml;

import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.util.DownloadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML解析器
 * 
 */
public class BookXMLParser {

	/**
	 * 错误,不是正确的响应xml文件
	 */
	public static final String key_error = "Error";
	/**
	 * 图书信息集合
	 */
	public static final String key_records = "Records";
	/**
	 * 错误编号
	 */
	public static final String key_code = "code";
	/**
	 * 错误信息
	 */
	public static final String key_message = "message";
	/**
	 * 图书唯一标识
	 */
	public static final String key_identifier = "Identifier";
	/**
	 * 图书封面URL
	 */
	public static final String key_coverurl = "CoverUrl";
	/**
	 * 图书标题
	 */
	public static final String key_title = "Title";
	/**
	 * 图书作者
	 */
	public static final String key_creator = "Creator";
	/**
	 * 图书出版商
	 */
	public static final String key_publisher = "Publisher";
	/**
	 * 图书发行日期
	 */
	public static final String key_publishdate = "PublishDate";
	/**
	 * 图书单条信息
	 */
	public static final String key_record = "Record";
	/**
	 * 图书ISBN
	 */
	public static final String key_ISBN = "ISBN";
	/**
	 * 图书总数
	 */
	public static final String key_totalCount = "TotalCount";
	/**
	 * 图书摘要
	 */
	public static final String key_abstract = "Abstract";
	public String code;
	public String message;
	/**
	 * Starts empty and stays empty on a non-200 status, a null document, an IOException, or when
	 * TotalCount or Records does not appear exactly once. Callers get an empty list, not null.
	 */
	public ArrayList<Book> mRecordList = new ArrayList<Book>();
	/**
	 * Stays 0 unless exactly one TotalCount element is found.
	 */
	public int totalCount = 0;

	// 分析文件
	public void parse(String requestURL) {
		// 取得HttpURLConnection对象
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			// Only the connect phase is bounded. Reading uses the connection's default read
			// timeout.
			conn.setConnectTimeout(10000);// 设置超时时间
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				Document doc = DownloadUtil.getXMLDocument(conn);
				if (doc == null) {
					return;
				}
				// 获取根节点
				Element root = doc.getDocumentElement();
				// 获取图书信息总数节点
				NodeList list = root.getElementsByTagName(key_totalCount);
				// 获取图书信息集合根节点
				if (list.getLength() == 1) {
					Element totalcountNode = (Element) list.item(0);
					NodeList mRootNoedList = root
							.getElementsByTagName(key_records);
					// The first child's text is parsed, so <TotalCount>57</TotalCount> gives 57.
					// The count is set before Records is checked, so it can be non-zero while the
					// list stays empty. A non-numeric value throws NumberFormatException, which
					// the IOException handler does not catch.
					totalCount = Integer.parseInt(totalcountNode
							.getFirstChild().getNodeValue());
					if (mRootNoedList.getLength() == 1) {
						Element record = (Element) mRootNoedList.item(0);
						// 获取图书单条信息集合
						NodeList mRecordNodeLis = record
								.getElementsByTagName(key_record);
						// 图书单条信息个数
						int itemCount = mRecordNodeLis.getLength();
						for (int i = 0; i < itemCount; i++) {
							Element recordNode = (Element) mRecordNodeLis
									.item(i);
							Book mRecord = new Book();
							// 检索图书唯一标识
							NodeList fileUIDNodeList = recordNode
									.getElementsByTagName(key_identifier);
							// Each field is copied only when the record has exactly one such
							// element and that element has a child. Otherwise the Book keeps its
							// default for that field.
							if (fileUIDNodeList.getLength() == 1) {
								if (fileUIDNodeList.item(0).getFirstChild() != null) {
									mRecord.setId(fileUIDNodeList.item(0)
											.getFirstChild().getNodeValue());
								}
							}
							NodeList nodeList = recordNode
									.getElementsByTagName(key_coverurl);
							if (nodeList.getLength() == 1) {
								if (nodeList.item(0).getFirstChild() != null)
									mRecord.setCoverUrl(nodeList.item(0)
											.getFirstChild().getNodeValue());
							}
							nodeList = recordNode.getElementsByTagName(key_title);
							if (nodeList.getLength() == 1) {
								if (nodeList.item(0).getFirstChild() != null)
									mRecord.setName(nodeList.item(0)
											.getFirstChild().getNodeValue());
							}
							nodeList = recordNode
									.getElementsByTagName(key_creator);
							if (nodeList.getLength() == 1) {
								if (nodeList.item(0).getFirstChild() != null) {
									mRecord.setAuther(nodeList.item(0)
											.getFirstChild().getNodeValue());
								}
							}
							nodeList = recordNode
									.getElementsByTagName(key_publisher);
							if (nodeList.getLength() == 1) {
								if (nodeList.item(0).getFirstChild() != null) {
									mRecord.setPuhlisher(nodeList.item(0)
											.getFirstChild().getNodeValue());
								}
							}
							nodeList = recordNode
									.getElementsByTagName(key_abstract);
							if (nodeList.getLength() == 1) {
								if (nodeList.item(0).getFirstChild() != null) {
									mRecord.setAbstractInfo(nodeList.item(0)
											.getFirstChild().getNodeValue());
								}
							}
							// A Book is added for every Record, even when none of its fields were
							// found.
							mRecordList.add(mRecord);
						}
						conn.disconnect();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
