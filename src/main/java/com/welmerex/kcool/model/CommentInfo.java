/*
 * Holds one comment or reply as public String fields, some with upper-case server names and some
 * with an m prefix. A comment can hold nested comments in subCommentList and mCOMMENTLIST, and
 * attached files in mFileList. toString prints only the m-prefixed id, content, date, author,
 * limit, file list, knowledge id and user fields.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so callers can add to it or iterate it without a null check unless
	 * it is replaced.
	 */
	public ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();
	public String ASSIGNUSERIDSS;
	public String ISPROBLEM;
	//区分是我回复留言.还是我转发别人的逐灵
    public String COMMENTTYPE ;//我评论或留言 1; 转发 2;;
    public String METAID;
    //评论内容
    public String CONTENT;
    //标签名称集合， //后台端返回的
    public String ASSIGNUSERNAMES;
    public String PRAISED;
    
    public String mLimit;
    public String mOriginalUserface;
    public String ISADMIN;
    //转发的逐灵 id
    public String BOOKID;
    public String PRAISEDCOUNT;
    public String annexPath;
    /**
     * RUSERNAME and RUSERID start as empty strings rather than null, so string calls and
     * concatenation on them never fail before assignment.
     */
    public String RUSERNAME = "";
    public String RUSERID = "";
    public String KNOTITLE;
    public String KNOEXT;
    //评分等级
    public String IMPLEVEL;

    public String mUserId;
    public String mUserFace;
    public String mCommentDate;
    public String zgState;
    public String xjGrade;
    public String HASRATECHECK;
    public String mCommentID;
    // 评论内容
	public String mCommentContent;
	public String mKnoId;
	// 创建者
	public String mCreatedBy;
	public String USERFACEPATH;
	public String USERNAME;
	//评论时间
	public String COMMENTDATE;
	public String mPRAISEDNAMES;
	/**
	 * Unlike mFileList and mCOMMENTLIST this list starts null, so readers must check for null
	 * before iterating.
	 */
	public ArrayList<String> PRAISEDNAMESIDLIST = null;
	/*****  对逐灵里边的回复  *****/
	//子回复个数
	public String SUBLIMIT = "";
	/**
	 * Not initialised, so it is null until a parser assigns it.
	 */
	public List<CommentInfo> subCommentList;
	public String mDISCUSSIONID = "";
	//子回复的数目  服务器给出的
	public String mCOMMENTCOUNT = "";
	public String mDISNUM = "";
	/*****  结束对逐灵里的回复  *****/

	
	public ArrayList<CommentInfo> mCOMMENTLIST = new ArrayList<CommentInfo>();
	@Override
	public String toString() {
		return "CommentInfo [mCommentID=" + mCommentID
				+ ", mCommentContent=" + mCommentContent + ", mCommentDate="
				+ mCommentDate + ", mCreatedBy=" + mCreatedBy
				+ ", mUserFace=" + mUserFace + ", mLimit=" + mLimit
				+ ", mFileList=" + mFileList + ", mKnoId=" + mKnoId
				+ ", mUserId=" + mUserId + ", mOriginalUserface="
				+ mOriginalUserface + "]";
	}
}
