/*
 * Builds the findShareWithMyFile request with a name value after the session and user IDs from
 * Global; its reply is parsed by RspFindShareWithMyFile into a list of files.
 */
package com.welmerex.kcool.http.eventnew;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindShareWithMyFile extends ReqKCoolEvent {
	private String name;

	public ReqFindShareWithMyFile(String name) {
		super(ReqKCoolEvent.REQ_FINDSHAREWITHMYFILE);
		this.name = name;
		methodName = "findShareWithMyFile";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// Unlike pmId in the tag lookup, name is added even when null or empty.
		paramsMapContent.put("name", name);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindShareWithMyFile();
	}

}
