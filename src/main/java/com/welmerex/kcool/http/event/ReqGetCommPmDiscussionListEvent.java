/*
 * Requests a project's discussions, continuing from a last time and limited by size, and
 * RspGetCommPmDiscussionListEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetCommPmDiscussionListEvent extends ReqKCoolEvent {

	private String pmId;
	private String lastTime;
	private String size;

	/**
	 * lastTime marks where the next batch starts and size caps how many items come back. Both are
	 * sent as the strings given, with no check.
	 */
	public ReqGetCommPmDiscussionListEvent(String pmId_, String lastTime_,
			String size_) {
		super(ReqKCoolEvent.REQ_getCommPmDiscussionList_EVENT);
		pmId = pmId_;
		lastTime = lastTime_;
		size = size_;

		methodName = "getCommPmDiscussionList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("lastTime", lastTime);
		paramsMapContent.put("size", size);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetCommPmDiscussionListEvent();
	}
}
