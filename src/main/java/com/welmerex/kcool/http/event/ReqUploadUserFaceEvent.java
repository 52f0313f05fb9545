/*
 * Builds the uploadUserFace request for a user's picture. The constructor stores the file name and
 * the data string, and getParamsMapContent sends them with the session and user ids from Global.
 * The response object is created without any request data.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//上传用户头像
public class ReqUploadUserFaceEvent extends ReqKCoolEvent{

	private String mFileName;
	private String mFileString;
	public ReqUploadUserFaceEvent(String fileName,String fileString) {
		super(ReqKCoolEvent.REQ_uploadUserFace_EVENT);
		this.methodName="uploadUserFace";
		this.mFileName=fileName;
		this.mFileString=fileString;
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId",globalVar.getUserId());
		paramsMapContent.put("fileString", this.mFileString);
		paramsMapContent.put("fileName",this.mFileName);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspUploadUserFaceEvent();
	}

}
