/*
 * Builds the "updateBookType" request for one book, sending the session id, user id and book id.
 * Replies are handled by RspUpdatwBookType.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqUpdatBookType extends ReqKCoolEvent {
	private String BookId;

	public ReqUpdatBookType(String BookId) {
		super(ReqKCoolEvent.REQ_UPDATEBOOKTYPE);
		this.BookId = BookId;
		methodName = "updateBookType";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// The key here is "BookId" with a capital B, unlike the "bookId" key in ReqSetFollow and
		// ReqShakeOf.
		paramsMapContent.put("BookId", BookId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspUpdatwBookType();
	}

}
