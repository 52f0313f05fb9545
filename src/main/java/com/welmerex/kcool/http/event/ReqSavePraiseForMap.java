/*
 * Adds or removes praise on a mind-map comment. It uses the same parameter layout and the same
 * Y-to-minus flag mapping as the discussion-praise request, but a different request code and
 * method name.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存/取消赞心智图评论
 * 
 */
public class ReqSavePraiseForMap extends ReqKCoolEvent {

	private String discussionId;
	private String operateType;

	public ReqSavePraiseForMap(String disId, String type) {
		super(ReqKCoolEvent.REQ_savePraiseForMap);
		this.discussionId = disId;
		// For example, "y " becomes "minus" and "N" becomes "plus".
		this.operateType = type.trim().equalsIgnoreCase("Y") ? "minus" : "plus";
		this.methodName = "savePraiseForMap";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("discussionId", discussionId);
		paramsMapContent.put("operateType", operateType);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// The reply is parsed with the same response class as the discussion-praise request.
		return new RspSavePraiseForDiscussionEvent();
	}

}
