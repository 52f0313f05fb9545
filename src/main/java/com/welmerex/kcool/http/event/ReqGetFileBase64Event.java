/*
 * Requests a file's content as a base64 string through getFileString, sending only the session and
 * the file path. The path and the isMapImage flag are not sent to the server. They are passed to
 * RspGetFileBase64Event instead.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 文件base64码请求
 */
public class ReqGetFileBase64Event extends ReqKCoolEvent {

	public String mFilePath;
	/**
	 * Defaults to false, and only the two-argument constructor sets it.
	 */
	boolean isMapImage;

	public ReqGetFileBase64Event(String filePath) {
		super(ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT);
		this.mFilePath = filePath;
		methodName = "getFileString";
	}

	public ReqGetFileBase64Event(String filePath, boolean isMapImage) {
		super(ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT);
		this.mFilePath = filePath;
		methodName = "getFileString";
		this.isMapImage = isMapImage;
	}

	/**
	 * Builds a key from the path, so the path a/b.png gives getFileString=true?a/b.png.
	 */
	public String getEventRul() {
		return "getFileString=true?"+ mFilePath;
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("filePath", mFilePath);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// Built fresh on each call, using the path and flag as they stand at that moment.
		return new RspGetFileBase64Event(mFilePath,isMapImage);
	}
}
