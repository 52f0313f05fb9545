/*
 * Builds the findXjSimpleTaskList request for the tasks under a parent task id within a pm,
 * sending both ids with the session and user ids from Global. The two constructors use different
 * event codes. Only the first stores a tree node, which getResponesEvent passes to the response.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqfindXjSimpleTaskList extends ReqKCoolEvent {
	private String mPmID = "";
	private String mParTaskId = "";

	public ReqfindXjSimpleTaskList(String pmId, String parTaskId, TreeNode node) {
		super(ReqKCoolEvent.REQ_findXjSimpleTaskList);
		this.mPmID = pmId;
		this.mParTaskId = parTaskId;
		this.node = node;
		methodName = "findXjSimpleTaskList";
	}

	/**
	 * The isFirst value is never read; this overload only selects the REQ_findXjSimpleTaskList1
	 * code. It also leaves node null, so the response built from this request receives null.
	 */
	public ReqfindXjSimpleTaskList(String pmId, String parTaskId,
			boolean isFirst) {
		super(ReqKCoolEvent.REQ_findXjSimpleTaskList1);
		this.mPmID = pmId;
		this.mParTaskId = parTaskId;
		methodName = "findXjSimpleTaskList";
	}

	private TreeNode node;

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspfindXjSimpleTaskList(node);
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("parTaskId", mParTaskId);
		return paramsMapContent;
	}

}
