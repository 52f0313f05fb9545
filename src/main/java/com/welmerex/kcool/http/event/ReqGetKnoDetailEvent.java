/*
 * Requests a knowledge item's HTML detail through findKnoInfoWithHtmlById, sending the session,
 * the user and the item id, and returns RspGetKnoDetailEvent to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 百科详情
 */
public class ReqGetKnoDetailEvent extends ReqKCoolEvent {
	private String mknoId;

	public ReqGetKnoDetailEvent(String knoId) {
		super(ReqKCoolEvent.REQ_GET_KNODETAIL_EVENT);
		mknoId = knoId;
		methodName = "findKnoInfoWithHtmlById";
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("knoId", mknoId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetKnoDetailEvent();
	}
}
