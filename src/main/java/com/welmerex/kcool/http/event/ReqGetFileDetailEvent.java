/*
 * Asks findFileById for one file's details, sending the session, the user from Global and the file
 * id from the constructor. RspGetFileDetailEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 文件详情 
 */
public class ReqGetFileDetailEvent extends ReqKCoolEvent {
	
	private String mFileId;

	public ReqGetFileDetailEvent(String fileID) {
		super(ReqKCoolEvent.REQ_GET_FILEDETAIL_EVENT);
		this.mFileId = fileID;
		methodName = "findFileById";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("fileId", mFileId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetFileDetailEvent();
	}
	
}
