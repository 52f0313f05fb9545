/*
 * Builds the saveAnnex request that uploads one attachment. It sends the attachment's id, name,
 * data string, type, sequence id and size along with the session and user ids from Global. The
 * local file path is not sent. It is set separately through setLocalFilePath and handed to the
 * response in getResponesEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//文件上传请求类
public class ReqUploadFileEvent extends ReqKCoolEvent{

	private String mAnnexID;//文件ID
	private String mAnnexName;//文件名称
	private String mAnnexString;//文件数据
	private String mType;
	private String mSeqID;
	private String mAnnexSize;//文件大小
	
	/**
	 * 待上传文件路径
	 */
	private String mLocalFilePath;
	
	public String getLocalFilePath() {
		return mLocalFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.mLocalFilePath = localFilePath;
	}

	/**
	 * All six values are stored exactly as given, and the size is passed as a string, not as a
	 * number.
	 */
	public ReqUploadFileEvent(String ANNEXID,String ANNEXNAME,String ANNEXSTRING,String TYPE,String SEQID,String ANNEXSIZE) {
		super(ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT);
		this.mAnnexID = ANNEXID;
		this.mAnnexName = ANNEXNAME;
		this.mAnnexString = ANNEXSTRING;
		this.mType = TYPE;
		this.mSeqID = SEQID;
		this.mAnnexSize = ANNEXSIZE;
		this.methodName="saveAnnex";
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("annexId",mAnnexID);
		paramsMapContent.put("annexName",mAnnexName);
		paramsMapContent.put("annexString",mAnnexString);
		paramsMapContent.put("type",mType);
		paramsMapContent.put("seqId",mSeqID);
		paramsMapContent.put("annexSize",mAnnexSize);
		paramsMapContent.put("userId",globalVar.getUserId());
		return paramsMapContent;
	}
	
	@Override
	public RspKCoolEvent getResponesEvent() {
		// Reads the path at the moment it is called, so setLocalFilePath must run first; otherwise
		// the response receives null.
		return new RspUploadFileEvent(getLocalFilePath());
	}

}
