/*
 * Builds the setToFriendShare request, which posts content together with a type and a sequence id.
 * The constructor fixes the target user list and the totalSelect flag. getParamsMapContent adds
 * the session and user ids from Global, and the response is created without any request data.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//发帖
public class ReqSetToFriendShareEvent extends ReqKCoolEvent{
	private String disContent;
	private String targetAuthUserIds;
	private String mTotalSelect;
	private String mType;
	private String mSeqID;
	
	public ReqSetToFriendShareEvent(String disContent,String type,String seqID) {
		super(ReqKCoolEvent.REQ_setToFriendShare_EVENT);
		this.disContent=disContent;
		// No constructor or setter changes these two values, so every request goes out with an
		// empty targetAuthUserIds and totalSelect set to Y.
		targetAuthUserIds="";
		mTotalSelect="Y";
		this.mType=type;
		this.mSeqID=seqID;
		this.methodName="setToFriendShare";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId",globalVar.getUserId());
		paramsMapContent.put("disContent", this.disContent);
		paramsMapContent.put("targetAuthUserIds",this.targetAuthUserIds);
		paramsMapContent.put("totalSelect",this.mTotalSelect);
		paramsMapContent.put("type",this.mType);
		paramsMapContent.put("seqId",this.mSeqID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspSetToFriendShareEvent();
	}

}
