/*
 * Builds the "setFollow" request for one book. The constructor stores the book id and follow
 * state. getParamsMapContent sends them after the session and user ids taken from Global.
 * getResponesEvent creates an RspSetFollow that carries the same two values, passed as followState
 * then bookId.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSetFollow  extends ReqKCoolEvent{
	private String followState;
	private String bookId;
	public ReqSetFollow(String bookId,String followState) {
		super(ReqKCoolEvent.REQ_SETFOLLOW);
		this.bookId=bookId;
		this.followState=followState;
		methodName="setFollow";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("bookId", bookId);
		paramsMapContent.put("followState", followState);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspSetFollow(followState,bookId);
	}

}
