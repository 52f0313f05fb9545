/*
 * Builds the "findTaskListByPmIdNew" request for the tasks of a pmId under a parent task, filtered
 * by a type sent as "allflag". One constructor asks for everything in a single page and the other
 * pages 20 at a time. Tree context set through the setters is never sent to the server.
 * getResponesEvent copies that context, with the parent task id, into the response event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 取任务列表
 */
public class ReqGetTaskListEvent extends ReqKCoolEvent {

	private String mPageNum;

	/**
	 * Both constructors overwrite this initial value.
	 */
	private int mSize = 20;
	private int Pid;
	private String mPmID;
	private TreeNode node;
	private Node parenNode;
	private String mType;
	private String mParTaskId;

	public ReqGetTaskListEvent(String pmID, String parTaskId,String type) {
		super(ReqKCoolEvent.REQ_GET_TASKLIST_EVENT);
		this.mPmID = pmID;
		this.mType = type;
		this.mParTaskId = parTaskId;
		this.mPageNum = "1";
		// Page 1 with a size of 20000 fetches all tasks in one request.
		this.mSize = 20000; //加载所有任务
		methodName = "findTaskListByPmIdNew";
	}

	public ReqGetTaskListEvent(String pmID,String parTaskId,
			String pageNum,String type) {
		super(ReqKCoolEvent.REQ_GET_TASKLIST_EVENT);
		this.mPmID = pmID;
		this.mType = type;
		this.mParTaskId = parTaskId;
		this.mPageNum = pageNum;
		this.mSize = 20;
		methodName = "findTaskListByPmIdNew";
		// Only this paged constructor clears the inherited isAddQuqe flag; the other constructor
		// leaves it at its inherited value.
		isAddQuqe=false;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// node, parenNode and Pid are null or 0 unless their setters ran before this call.
		RspGetTaskListEvent rspEvent = new RspGetTaskListEvent();
		rspEvent.setParTaskId(mParTaskId);
		rspEvent.setNode(node);
		rspEvent.setParenNode(parenNode);
		rspEvent.setPid(Pid);
		return rspEvent;
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("allflag", mType);
		paramsMapContent.put("parTaskId",mParTaskId);
		paramsMapContent.put("pageNum", mPageNum);
		// pageSize is the only value here sent as a boxed int rather than a string.
		paramsMapContent
				.put("pageSize", mSize);

		return paramsMapContent;
	}

	public void setNode(TreeNode node) {
		this.node = node;
	}

	public void setPid(int Pid) {
		this.Pid = Pid;
		
	}

	public void setParenNode(Node parenNode) {
		this.parenNode = parenNode;
		
	}
}
