/*
 * Builds ebook service request URLs by appending a method name and query parameters to
 * ActivityUtil.getEbookUrl(). Most string values pass through encode, which turns null into an
 * empty value and UTF-8 percent-encodes the rest. Page numbers and type ids are appended as plain
 * ints.
 */
package com.welmerex.kcool.reading.bookstore;

import android.content.Context;

import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图书服务的请求地址，都建在图书服务地址（ActivityUtil.getEbookUrl，以?或&结尾）上
 */
public class BookStoreAPI {

	/**
	 * 图书服务登录，返回 XML：根节点属性 Code（0 成功）和一个 token 节点
	 */
	public static String getKcoolLogin(Context context) {
		Global global = Global.getGlobal(context);
		return ActivityUtil.getEbookUrl() + "method=ebookLogin&userId=" + encode(global.getUserId())
				+ "&sessionId=" + encode(global.getSessionId());
	}

	/**
	 * 借阅用的 CFX 数据
	 */
	public static String getCfxURLFromKcool(String bookId, String deviceId, String token, Context context) {
		return ActivityUtil.getEbookUrl() + "method=getEbookCfx&bookId=" + encode(bookId)
				+ "&deviceId=" + encode(deviceId) + "&token=" + encode(token);
	}

	public static String getBookInfoDetail(String bookId) {
		return ActivityUtil.getEbookUrl() + "method=findEbookInfo&bookId=" + encode(bookId);
	}

	public static String getCommendlistURL(int pageNum, int pageSize) {
		return ActivityUtil.getEbookUrl() + "method=findCommendEbooks" + page(pageNum, pageSize);
	}

	public static String getToplistURL(int pageNum, int pageSize) {
		return ActivityUtil.getEbookUrl() + "method=findTopEbooks" + page(pageNum, pageSize);
	}

	// key 由调用方编码（SearchActivity.getBooks）
	public static String getSearchBookURL(int pageNum, int pageSize, String key, int searchType) {
		// key is the one parameter put in unencoded, so a space or ampersand left in it would
		// break the query string.
		return ActivityUtil.getEbookUrl() + "method=searchEbooks&key=" + key
				+ "&searchType=" + searchType + page(pageNum, pageSize);
	}

	public static String getDigitalGroupBookURL(int pageNum, int pageSize, int resTypeId) {
		return ActivityUtil.getEbookUrl() + "method=findGroupEbooks&resTypeId=" + resTypeId
				+ page(pageNum, pageSize);
	}

	private static String page(int pageNum, int pageSize) {
		// For example, pageNum 2 and pageSize 10 give "&pageNum=2&pageSize=10".
		return "&pageNum=" + pageNum + "&pageSize=" + pageSize;
	}

	private static String encode(String value) {
		try {
			// For example, "a b&c" becomes "a+b%26c", and null becomes "" so the parameter is sent
			// empty rather than as "null".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so in practice this branch is never taken.
			return value;
		}
	}
}
