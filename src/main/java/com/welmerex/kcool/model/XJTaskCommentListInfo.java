/*
 * Serializable holder for one inspection task comment, with attachments in mFileList and replies
 * in subCommentList. Both lists start null, so readers must check them before iterating.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 巡检任务的评论（整改）信息
 */
public class XJTaskCommentListInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mCommentID;
	public String SEQID;
	//任务名称
	public String taskName;
	public String mCommentContent;
	public String mCommentDate;
	public String mCreatedBy;
	public String mUserFace;
	public String mLimit;
	public String PRAISED;
	public String PRAISEDCOUNT;
	public String ISPROBLEM;
	public String ISADMIN;
	public String XJAUTH;
	//指派人
	public String ASSIGNUSERIDS;
	public String ASSIGNUSERNAMES;
	//重要程度
	public String impLevel;
	public String xjGrade;
	//整改状态
	public String zgState;
	public ArrayList<FileInfo> mFileList;
	public ArrayList<CommentInfo> subCommentList;
}
