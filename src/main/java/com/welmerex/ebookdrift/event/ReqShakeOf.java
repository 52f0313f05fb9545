/*
 * Builds the "shakeOf" request. It sends the session and user ids from Global and the transaction
 * id, and adds the book id only when one is given. Replies are parsed by RspShakeOf.
 */
package com.welmerex.ebookdrift.event;

import android.text.TextUtils;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqShakeOf extends ReqKCoolEvent{
	private String tranId;
	private String bookId;
	public ReqShakeOf(String tranId,String bookId) {
		super(ReqKCoolEvent.REQ_SHAKEOF);
		methodName="shakeOf";
		this.tranId=tranId;
		this.bookId=bookId;
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("tranId", tranId);
		// TextUtils.isEmpty is true for both null and "", so either value leaves the bookId key
		// out of the map.
		if(!TextUtils.isEmpty(bookId)){
			paramsMapContent.put("bookId", bookId);
		}
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspShakeOf();
	}
	
}
