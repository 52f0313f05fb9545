/*
 * Requests the comment list of one knowledge item through findKnoCommentByKnoId, paged by
 * commentId and date. The size is an int and is boxed to Integer in the parameter map.
 * RspGetKnoCommentListEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 百科评论列表
 */
public class ReqGetKnoCommentListEvent extends ReqKCoolEvent {
	private String mDate;
	private String mKnoId;
	private String mCommentId;
	private int mSize;

	public ReqGetKnoCommentListEvent(String KNOID, String DATE, String COMMENTID, int SIZE) {
		super(ReqKCoolEvent.REQ_GETKNOCOMMENTLIST_EVENT);
		mKnoId = KNOID;
		mDate = DATE;
		mCommentId = COMMENTID;
		mSize = SIZE;
		methodName = "findKnoCommentByKnoId";
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("knoId", mKnoId);
		// commentId and date are put as given, null included, with no empty-string fallback.
		paramsMapContent.put("commentId", mCommentId);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetKnoCommentListEvent();
	}
}
