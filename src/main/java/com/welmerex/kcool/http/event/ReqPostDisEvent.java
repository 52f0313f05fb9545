/*
 * New or updated discussion request for the remote method saveOrUpdateDiscussion: the constructor
 * stores the fields and normalises the total-select flag, and getParamsMapContent sends them with
 * the session ID from global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * ClassName: ReqPostDisEvent<br>
 * Function: 新建讨论请求实体类. <br>
 *
 */
public class ReqPostDisEvent extends ReqKCoolEvent{
	/**
	 * 项目ID
	 */
	private String mPmID;
	/**
	 * 讨论ID
	 */
	private String mDisID;
	/**
	 * 主题名
	 */
	private String mDisSubject;
	/**
	 * 内容
	 */
	private String mDisContent;
	/**
	 * 创建者
	 */
	private String mCreatedBy;
	/**
	 * 可见成员
	 */
	private String mTargetAuthUserIds;
	/**
	 * 接收成员
	 */
	private String mTargetUserIds;
	/**
	 * 外部email成员
	 */
	private String mOuterEmailMember;
	/**
	 * 是否邀请全部
	 */
	private String mTotalSelect;
	
	public ReqPostDisEvent(String PMID,String DISID,String DISSUBJECT,String DISCONTENT,String CREATEBY,String TARGETAUTHUSERIDS,String TARGETUSERIDS,String OUTEREMAILMEMBER,String TOTALSELECT){
		super(ReqKCoolEvent.REQ_POSTDIS_EVENT);
		mPmID = PMID;
		mDisID = DISID;
		mDisSubject = DISSUBJECT;
		mDisContent = DISCONTENT;
		mCreatedBy = CREATEBY;
		mTargetAuthUserIds = TARGETAUTHUSERIDS;
		mTargetUserIds = TARGETUSERIDS;
		mOuterEmailMember = OUTEREMAILMEMBER;
		// Only a case-insensitive match of Y gives Y: y becomes Y, while null, empty or Yes all
		// become N, so only Y or N is ever sent.
		mTotalSelect = ("Y".equalsIgnoreCase(TOTALSELECT)?"Y":"N");
		methodName = "saveOrUpdateDiscussion";
		
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global)
	{
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("disId", mDisID);
		paramsMapContent.put("disSubject", mDisSubject);
		paramsMapContent.put("disContent", mDisContent);
		paramsMapContent.put("createdBy", mCreatedBy);
		// These three values are sent as given, null included, unlike the upload request, which
		// swaps null for an empty string.
		paramsMapContent.put("targetAuthUserIds", mTargetAuthUserIds);
		paramsMapContent.put("targetUserIds", mTargetUserIds);
		paramsMapContent.put("outerEmailMember", mOuterEmailMember);
		paramsMapContent.put("totalSelect", mTotalSelect);
		
		return  paramsMapContent;
	}
	
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspPostDisEvent();
	}
}
