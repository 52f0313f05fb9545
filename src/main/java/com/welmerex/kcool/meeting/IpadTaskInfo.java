/*
 * One meeting task with its child tasks in sunTaskList. The id, pId and TASKNAME fields carry the
 * tree-node id, parent id and label annotations; they are set through setters, and only id has a
 * getter.
 */
package com.welmerex.kcool.meeting;

import com.welmerex.kcool.tree.TreeNodeId;
import com.welmerex.kcool.tree.TreeNodeLabel;
import com.welmerex.kcool.tree.TreeNodePid;

import java.util.List;

/**
 * 会议任务，也作为任务树的节点数据
 */
public class IpadTaskInfo {
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pId;
	private String TASKID;
	@TreeNodeLabel
	private String TASKNAME;
	//子任务
	public List<IpadTaskInfo> sunTaskList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public void setTASKID(String TASKID) {
		this.TASKID = TASKID;
	}

	public void setTASKNAME(String TASKNAME) {
		this.TASKNAME = TASKNAME;
	}
}
