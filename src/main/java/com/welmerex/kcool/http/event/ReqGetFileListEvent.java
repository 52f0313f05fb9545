/*
 * Builds the findProjectFiles request that lists the files of one pmId, with fileId and date as
 * the paging cursor and size as a string page size. Every value is put unchanged, null included,
 * after the session, and RspGetFileListEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetFileListEvent extends ReqKCoolEvent {
	
	private String mPMID;
	private String mFileId;
	private String mSize;
	
	private String mDate; 
	

	public ReqGetFileListEvent(String pmid, String date, String fileID, String size) {
		super(ReqKCoolEvent.REQ_GET_FILELIST_EVENT);
		this.mPMID = pmid;
		this.mDate = date;
		this.mFileId = fileID;
		
		this.mSize = size;
		methodName = "findProjectFiles";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("pmId", mPMID);
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("fileId", mFileId);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetFileListEvent();
	}
}
