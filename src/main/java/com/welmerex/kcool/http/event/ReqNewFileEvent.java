/*
 * Upload request for a project attachment: the constructor stores the attachment data and
 * recipient lists under the remote method saveOrUpdatePmAnnex. getParamsMapContent adds the
 * session and user IDs from global, and getResponesEvent passes the attachment name and local path
 * to the response.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * ClassName: ReqNewFileEvent<br>
 * Function: 上传文件到服务器请求类. <br>
 *
 */
public class ReqNewFileEvent extends ReqKCoolEvent{
	private String mAnnexId;
	public String mAnnexName;
	private String mAnnexString;
	private String mLocalFilePath;
	private String mSeqId;
	private String mAnnexSize;
	private String mTargetAuthUserIds;
	private String mTargetUserIds;
	private String mOuterEmailMember;
	private String mTotalSelect;
	
	
	public String getLocalFilePath() {
		return mLocalFilePath;
	}

	/**
	 * Call before getResponesEvent, since the constructor never sets the path and the response
	 * would otherwise receive null.
	 */
	public void setLocalFilePath(String mLocalFilePath) {
		this.mLocalFilePath = mLocalFilePath;
	}

	public ReqNewFileEvent(String AnnexId, String AnnexName,
			String AnnexString,String AnnexSize,
			String SeqId,String TargetAuthUserIds,String TargetUserIds,
			String OuterEmailMember,String TotalSelect){
		super(ReqKCoolEvent.REQ_NEW_FILE_EVENT);
		mAnnexId = AnnexId;
		mAnnexName = AnnexName;
		mAnnexString = AnnexString;
		mSeqId = SeqId;
		mAnnexSize = AnnexSize;
		mTargetAuthUserIds = TargetAuthUserIds;
		mTargetUserIds = TargetUserIds;
		mOuterEmailMember = OuterEmailMember;
		mTotalSelect = TotalSelect;
		methodName = "saveOrUpdatePmAnnex";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("annexId",mAnnexId);
		paramsMapContent.put("annexName",mAnnexName);
		paramsMapContent.put("annexString",mAnnexString);
		// Fixed type code sent with every upload.
		paramsMapContent.put("type","4");
		paramsMapContent.put("seqId",mSeqId);
		paramsMapContent.put("annexSize",mAnnexSize);
		paramsMapContent.put("userId",global.getUserId());
		// Null recipient lists become empty strings here, while mTotalSelect below is sent as
		// given, null included.
		paramsMapContent.put("targetAuthUserIds", mTargetAuthUserIds==null?"":mTargetAuthUserIds);
		paramsMapContent.put("targetUserIds", mTargetUserIds==null?"":mTargetUserIds);
		paramsMapContent.put("outerEmailMember", mOuterEmailMember==null?"":mOuterEmailMember);
		paramsMapContent.put("totalSelect", mTotalSelect);
		return paramsMapContent;
	}
	
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspNewFileEvent(mAnnexName, getLocalFilePath());
	}
}
