/*
 * Builds the saveXjZgState request, which sends a state value for one comment id with the session
 * and user ids from Global. The constructor takes the state first and the comment id second.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqsaveXjZgState extends ReqKCoolEvent {

	private String zgState;
	private String commentId;

	public ReqsaveXjZgState(String zgState, String commentId) {
		super(ReqKCoolEvent.REQ_saveXjZgState_EVENT);
		this.zgState = zgState;

		this.commentId = commentId;
		methodName = "saveXjZgState";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("commentId", commentId);
		paramsMapContent.put("zgState", zgState);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspsaveXjZgState();
	}

}
