/*
 * Builds the getEbookToken request for one book id and a dId. It adds the session and user ids
 * from Global, the static userCode and a fixed device type. An item holder and a book can be
 * attached through setters, and getResponesEvent passes both to the response, so they should be
 * set before that call.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.bookstore.ItemHolder;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqgetEbookToken extends ReqKCoolEvent {
	private String bookId;
	private String dId;
	ItemHolder holder;
	Book book;

	public ItemHolder getHolder() {
		return holder;
	}

	public void setHolder(ItemHolder holder) {
		this.holder = holder;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public ReqgetEbookToken(String bookId, String dId) {
		super(ReqKCoolEvent.REQ_getEbookToken);

		this.bookId = bookId;
		this.dId = dId;

		methodName = "getEbookToken";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		// userCode is read from a static field of Global, not from the globalVar instance passed
		// in.
		paramsMapContent.put("userCode", Global.userCode);
		paramsMapContent.put("bookId", bookId);
		paramsMapContent.put("dId", dId);
		// The device type is the constant android for every request.
		paramsMapContent.put("dType", "android");

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspgetEbookToken(holder, book);
	}

}
