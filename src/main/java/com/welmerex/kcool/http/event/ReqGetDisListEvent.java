/*
 * Builds the findDiscussionByPmId request that lists discussions of one pmId, paged by a seqId and
 * date cursor. The constructor stores the arguments and sets the inherited method name.
 * getParamsMapContent adds the session and user from Global first, and getResponesEvent supplies
 * the RspGetDisListEvent that reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDisListEvent extends ReqKCoolEvent {
	private String mDate;
	private String mPmID;
	private String mDisID;
	private String mMobileType;

	public ReqGetDisListEvent(String PMID, String DATE, String DISID,
			String moType) {
		super(ReqKCoolEvent.REQ_GETDISLIST_EVENT);
		mPmID = PMID;
		mDate = DATE;
		mDisID = DISID;
		mMobileType = moType;
		methodName = "findDiscussionByPmId";
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", mPmID);
		// A null mobile type is sent as an empty string, so this key never carries null.
		if (mMobileType == null) {
			paramsMapContent.put("mobileType", "");
		} else {
			paramsMapContent.put("mobileType", mMobileType);
		}

		paramsMapContent.put("seqId", mDisID);
		paramsMapContent.put("date", mDate);
		// The page size is fixed at 10 and cannot be set from the constructor.
		paramsMapContent.put("size", 10);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisListEvent();
	}
}
