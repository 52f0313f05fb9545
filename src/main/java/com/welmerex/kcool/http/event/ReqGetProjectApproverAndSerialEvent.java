/*
 * Requests the approver and project serial data through getProjectApproverAndSerial. It sends only
 * the session and user from Global, and RspGetProjectApproverAndSerialEvent reads the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * @Description 获取审批人和项目编号
 */
public class ReqGetProjectApproverAndSerialEvent extends ReqKCoolEvent {
	
	public ReqGetProjectApproverAndSerialEvent() {
		super(ReqKCoolEvent.REQ_getProjectApproverAndSerial_EVENT);
		methodName = "getProjectApproverAndSerial";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId",global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetProjectApproverAndSerialEvent();
	}

}
