/*
 * Requests the comments on one file through findCommentByFileIdWithHtml, paged by commentId and
 * date with a string size. The reply is handled by RspGetDisCommentEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetFileReplyEvent extends ReqKCoolEvent {
	
	private String mCommentID;
	private String mFileId;
	private String mSize;
	
	private String mDate; 

	public ReqGetFileReplyEvent(String fileID, String commentid, String date, String size) {
		// Passes the literal event type 1 instead of a named constant from ReqKCoolEvent.
		super(1);
		this.mCommentID = commentid;
		this.mDate = date;
		this.mFileId = fileID;
		this.mSize = size;
		methodName = "findCommentByFileIdWithHtml";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("fileId", mFileId);
		
		paramsMapContent.put("commentId", mCommentID);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisCommentEvent();
	}

	
}
