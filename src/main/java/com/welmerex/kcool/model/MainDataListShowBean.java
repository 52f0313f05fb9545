package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Main feed row. Unlike FriendMsgInfo, mCOMMENTLIST has no default and stays null until assigned.
 * The counts are strings and must be parsed before use.
 */
public class MainDataListShowBean implements Serializable {
	// 讨论id
	public String mDISCUSSIONID;

	// 头像
	public String mUSERFACE;

	// 用户名字
	public String mUSERNAME;
	
	public String mTYPE;

	// 讨论发布时间
	public String mTIME;

	// 讨论内容
	public String mDISCUSSIONCONTENT;

	// 点赞数量
	public String mPRAISED;
	public String mPRAISEDCOUNT;
	public String mPRAISEDNAMES;

	public String REPLYTYPE;

	// 是否有任务分享
	//共享类型 
//	Discussion分享讨论；
//	Knowledge分享知识文档 ；
//	Discussion_Kno讨论研究文档；
//	data WBS分享任务WBS
	public String mSHARETYPE;

	//分享的ID
	public String mSHARESOUREID;

	//任务标题信息
	public String mSHARETITLE;

	// 任务分享内容
	public String mSHAREINFO;
	
	//图片评论数目
	public String mIMAGECOUNT;
	//文档个数
	public String mFILECOUNT;
	//评论个数
	public String mCOMMENTCOUNT;
	// 图片列表
	public ArrayList<FileInfo> mIMAGELIST;

	// 文档列表
	public ArrayList<FileInfo> mFILELIST;
	
	public ArrayList<CommentInfo> mCOMMENTLIST;

	private static final long serialVersionUID = 7191449232526139177L;
}
