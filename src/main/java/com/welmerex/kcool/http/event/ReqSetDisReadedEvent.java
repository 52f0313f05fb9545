/*
 * Builds the request that marks one item, identified by its pm id, as read. The constructor stores
 * the id and the remote method name. getParamsMapContent adds the session and user ids from
 * Global, and getResponesEvent hands the same id to the matching response.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//设置帖子为已读
public class ReqSetDisReadedEvent extends ReqKCoolEvent{
	
	public String mPmID="";
	
	public ReqSetDisReadedEvent(String pmID) {
		super(ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT);
		this.mPmID=pmID;
		methodName="updatePmUnreadState";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("pmId", mPmID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspSetDisReadedEvent(mPmID);
	}

	

}
