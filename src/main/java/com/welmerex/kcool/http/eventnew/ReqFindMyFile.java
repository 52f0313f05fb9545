/*
 * Builds the findMyFile request. The constructor stores the folder type, folder ID string, annex
 * name and auth code, and getParamsMapContent adds them after the session and user IDs from
 * Global. Replies are parsed by RspFindMyFile.
 */
package com.welmerex.kcool.http.eventnew;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMyFile extends ReqKCoolEvent {
	private String folderType;
	private String folderIdStr;
	private String annexName;
	private String authCode;

	public ReqFindMyFile(String folderType, String folderIdStr,
			String annexName, String authCode) {
		super(ReqKCoolEvent.REQ_FINDMYFILE);
		this.folderType = folderType;
		this.folderIdStr = folderIdStr;
		this.annexName = annexName;
		this.authCode = authCode;
		methodName = "findMyFile";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// All four values go in as given, null included; put on the same map replaces earlier
		// values, so a repeated call does not duplicate keys.
		paramsMapContent.put("folderType", folderType);
		paramsMapContent.put("folderIdStr", folderIdStr);
		paramsMapContent.put("annexName", annexName);
		paramsMapContent.put("authCode", authCode);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMyFile();
	}

}
