/*
 * Builds the "getToMeApplyList" request for the people who applied to the current user, one page
 * per event. Only the page number comes from the caller. The session and user ids are read from
 * Global when the parameters are built.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取申请我的人员列表事件
 *
 */
public class ReqGetToMeApplyListEvent extends ReqKCoolEvent {

	private String mPageNum;

	public ReqGetToMeApplyListEvent(String pageNum) {
		super(ReqKCoolEvent.REQ_getToMeApplyList_EVENT);
		mPageNum = pageNum;
		methodName="getToMeApplyList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", mPageNum);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspGetToMeApplyListEvent();
	}
}
