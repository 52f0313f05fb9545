/*
 * Builds the "getUserRoleLevel" request for the current user's highest role level. It takes no
 * arguments, because its only parameters are the session and user ids read from Global when the
 * map is built.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取用户的最高权限
 */
public class ReqGetUserRoleLevelEvent extends ReqKCoolEvent {

	public ReqGetUserRoleLevelEvent() {
		super(ReqKCoolEvent.REQ_getUserRoleLevel_EVENT);
		methodName = "getUserRoleLevel";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetUserRoleLevelEvent();
	}
}
