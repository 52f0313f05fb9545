/*
 * Builds the "updateUserCommand" request. Four caller-supplied values are stored at construction
 * and put after the session and user ids, and the returned LinkedHashMap keeps that order. Replies
 * are handled by RspSaveUserCommand rather than a class named after this request.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqUpdateUserCommand extends ReqKCoolEvent {
	private String commandId;
	private String phone;
	private String transaction;
	private String likeType;

	public ReqUpdateUserCommand(String commandId, String phone,
			String transaction, String likeType) {
		super(ReqKCoolEvent.REQ_UPDATEUSERCOMMAND);
		this.commandId = commandId;
		this.phone = phone;
		this.transaction = transaction;
		this.likeType = likeType;
		methodName = "updateUserCommand";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// Values are put exactly as given, so a null argument is stored under its key instead of
		// being skipped.
		paramsMapContent.put("commandId", commandId);
		paramsMapContent.put("phone", phone);
		paramsMapContent.put("transaction", transaction);
		paramsMapContent.put("likeType", likeType);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspSaveUserCommand();
	}

}
