/*
 * Builds the uploadErrorLog request. The log contents and the file name are sent as string
 * parameters with the session and user ids from Global. The File object itself is not sent;
 * getResponesEvent passes it on to the response.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.io.File;
import java.util.LinkedHashMap;

public class ReqUploadErrorLogEvent extends ReqKCoolEvent {
	private String fileString;
	private String fileName;
	private File file;

	public ReqUploadErrorLogEvent(String filestring, String filename, File file) {
		super(ReqKCoolEvent.REQ_uploadErrorLog_EVENT);
		this.fileString = filestring;
		this.fileName = filename;
		this.file = file;
		this.methodName = "uploadErrorLog";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("fileString", fileString);
		paramsMapContent.put("fileName", fileName);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// The File is kept only to hand to the response here; getParamsMapContent never uses it.
		return new RspUploadErrorLogEvent(file);
	}
}
