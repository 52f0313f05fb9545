/*
 * Holds one task's data, mostly as public string fields, together with its child tasks and file
 * entries, and serves as a node of a task tree. id and pId are the fields marked with the tree
 * package's node id and parent id annotations, and mTaskName is marked as the label. Only id and
 * pId are private and are reached through the getters and setters below.
 */
package com.welmerex.kcool.model;

import com.welmerex.kcool.tree.TreeNodeId;
import com.welmerex.kcool.tree.TreeNodeLabel;
import com.welmerex.kcool.tree.TreeNodePid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务（巡检项）信息，也作为任务树的节点数据
 */
public class TaskInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized instances keep matching this class for as long as the value is
	 * left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	//树节点id、父节点id
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pId;

	//任务id
	public String mTaskID;
	//任务名称
	@TreeNodeLabel
	public String mTaskName;
	//任务内容
	public String mTaskContent;
	public String mAssignID;
	public String mAssignname;
	public String mCreatedBy;
	public String mCreatedDate;
	public String mStartdate;
	public String mDuedate;
	public String mFinishpercent;
	public String mOperatetype;
	public String mPraiseCount;
	public String mOriginalUserface;
	public String mUserFace;
	public String mCommmentCount;
	public String mLimit;
	//子任务数
	public String mSubTaskCount;
	//是否完成 Y/N
	public String mIsComplete;
	public String mRemark;
	public String mGrade;
	public String mZDQS;
	public String mLHPFBZ;
	public String DF;
	public String ZDQS;
	public String ZDQSX;
	public String HGL;
	public String XJLX;
	public String XJAUTH;
	public String XJNUM;
	public String XJCount;
	public String ISADMIN;
	public String ISPMBANK;
	public String ISACHIEVE;
	public String HASRATECHECK;
	public String HASXJ;
	public String hasXJ;
	public String isXJ;
	public String BANKPMID;
	public String BANKWPID;
	public String SUBTASK;
	public ArrayList<FileInfo> fileInfos;
	/**
	 * Child tasks, held apart from the id and pId links that the tree annotations mark.
	 */
	public List<TaskInfo> subList;

	//是否有子节点、子节点是否已加载
	public boolean hasChild;
	public boolean isLoad;
	//条目是否滑开
	public boolean isScroll;
	public boolean isSmooth;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}
}
