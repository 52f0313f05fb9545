/*
 * Holds one discussion or shared item from a friend, with its author, text, likes, shared target,
 * group and role data, and lists of image files, document files and comments. Most fields are
 * public Strings filled directly by the code that builds the object. The six-argument constructor
 * sets only the name, time, content, share title, type and share id. toString prints a large
 * subset of the fields for logging.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 来自好友的讨论信息类
 */
public class FriendMsgInfo implements Serializable{

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5403831858404397634L;
	

	public String BOOK_COVER_URL;

	// 头像
	public String mUSERFACE;

	// 用户名字
	public String mUSERNAME;

	// 讨论发布时间
	public String mTIME;

	// 讨论内容
	public String mDISCUSSIONCONTENT;
	
	public String USERID;
	
	// 点赞数量
	public String mPRAISED;
	public String mPRAISEDCOUNT;
	public String mPRAISEDNAMES;

	//回复的类型,
	//回复的不同对象M讨论,F.文件,T.任务
	public String REPLYTYPE;
	
	/**
	 * The only int field; it stays 0 unless the second constructor or a caller assigns it.
	 */
	public int type;
	// 是否有任务分享
	//共享类型 
//	Discussion分享讨论；
//	Knowledge分享知识文档 ；
//	Discussion_Kno讨论研究文档；
	//data WBS分享任务WBS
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
	//讨论id
	public String mDISCUSSIONID;
	// 图片列表
	public ArrayList<FileInfo> mIMAGELIST;

	// 文档列表
	public ArrayList<FileInfo> mFILELIST;
	
	/**
	 * Starts null while mCOMMENTLIST starts empty, so the two lists need different null handling.
	 */
	public ArrayList<String> PRAISEDNAMESIDLIST = null;
	
	/**
	 * An empty default lets the comment list be iterated or added to right after construction.
	 */
	public ArrayList<CommentInfo> mCOMMENTLIST = new ArrayList<CommentInfo>();

	/**
	 * TARGET_ID is printed by toString but is not set by either constructor.
	 */
	public String TARGET_ID;
	//学建权限
	//学建角色(p看的人):PT ;PC-达人;CJ-高级达人
	/**
	 * 0: 委任达人或辅助达人
   -1：游客
   -2：成员
   1:  管理员
	 * 
	 */
	public String XJAUTH;
	//是否还可以添加管理员
	public String ISADMIN;
	/**
	 * SHOP_ID, GROUP_ID and GROUP_TYPE are plain Strings with no defaults, so each is null until
	 * set.
	 */
	public String SHOP_ID;
	public String GROUP_ID;
	public String GROUP_TYPE;
	
//	GRADE为学建角色：
//	“” -群友
//	"PT“-学建用户（学建群内才有）
//	"PC“-达人用户
//	"CJ"-高级达人
//	其他，的逐灵群或分享时候，此变量为空
	public String GRADE;
	//以下两个变量是文档独有
	public String KNO_NAME;
	public String META_ID;
	
	/**
	 * 是否跳转到个人聊天界面
	 */
	public String PM_ID;
	/**
	 * 改群的名字
	 * 用于跳转到个人聊天界面用 
	 */
	public String PM_NAME;
	

	
	
	//专门针对于研讨信息的变量
	public String mBOOKIMGURL;
	public String mTYPE;
	public String mdisNum;
	public String types;
	public String MOBILEIMAPATH;
	public String MSG_ID;
	
	
	
	/**
	 * Leaves every field at its default: the Strings and image and file lists null, type 0, and
	 * mCOMMENTLIST empty.
	 */
	public FriendMsgInfo() {
		super();
	}





	/**
	 * Fills only the six given fields. The other Strings stay null and mCOMMENTLIST stays empty.
	 */
	public FriendMsgInfo(String mUSERNAME, String mTIME,
			String mDISCUSSIONCONTENT, String mSHARETITLE, int type,
			String mSHARESOUREID) {
		super();
		this.mUSERNAME = mUSERNAME;
		this.mTIME = mTIME;
		this.mDISCUSSIONCONTENT = mDISCUSSIONCONTENT;
		this.mSHARETITLE = mSHARETITLE;
		this.type = type;
		this.mSHARESOUREID = mSHARESOUREID;
	}



	/**
	 * Stores the given list reference itself, so later changes to the caller's list show through
	 * here, and passing null makes mCOMMENTLIST null.
	 */
	public void setmCOMMENTLIST(ArrayList<CommentInfo> mCOMMENTLIST) {
		this.mCOMMENTLIST = mCOMMENTLIST;
	}



	@Override
	public String toString() {
		// Leaves out BOOK_COVER_URL, USERID, GROUP_TYPE, META_ID, PRAISEDNAMESIDLIST and the
		// fields declared after PM_NAME.
		return "FriendMsgInfo [mDISCUSSIONID=" + mDISCUSSIONID
				+ ", mUSERFACE=" + mUSERFACE + ", mUSERNAME=" + mUSERNAME
				+ ", mTYPE=" + mTYPE + ", mTIME=" + mTIME
				+ ", mDISCUSSIONCONTENT=" + mDISCUSSIONCONTENT + ", mPRAISED="
				+ mPRAISED + ", mPRAISEDCOUNT=" + mPRAISEDCOUNT
				+ ", mPRAISEDNAMES=" + mPRAISEDNAMES + ", mSHARETYPE="
				+ mSHARETYPE + ", mSHARESOUREID=" + mSHARESOUREID
				+ ", mSHARETITLE=" + mSHARETITLE + ", mSHAREINFO="
				+ mSHAREINFO + ", mIMAGECOUNT=" + mIMAGECOUNT
				+ ", mFILECOUNT=" + mFILECOUNT + ", mCOMMENTCOUNT="
				+ mCOMMENTCOUNT + ", mIMAGELIST=" + mIMAGELIST
				+ ", mFILELIST=" + mFILELIST + ", mCOMMENTLIST="
				+ mCOMMENTLIST + ", REPLYTYPE=" + REPLYTYPE + ", type="
				+ type + ", TARGET_ID=" + TARGET_ID + ", XJAUTH=" + XJAUTH
				+ ", ISADMIN=" + ISADMIN + ", SHOP_ID=" + SHOP_ID
				+ ", GROUP_ID=" + GROUP_ID + ", PM_ID=" + PM_ID
				+ ", PM_NAME=" + PM_NAME + ", GRADE=" + GRADE
				+ ", KNO_NAME=" + KNO_NAME + "]";
	}

}
