/*
 * Holds one discussion, task or file entry, and the int mType selects which of the three kinds it
 * is. getMobileType turns that int into the kind's text name, and the two PRAISE_TYPE strings are
 * the values for liking and unliking. The remaining fields are public Strings plus a list of
 * attached FileInfo.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 创建讨论相关的类
 * 
 */
public class DisInfo implements Serializable{
	
	
	
	/**
	 * These three codes are the only values getMobileType recognises.
	 */
	public final static int DISINFO_DATA_TYPE_DISCUSS = 1;
	public final static int DISINFO_DATA_TYPE_TASK = 2;
	public final static int DISINFO_DATA_TYPE_FILE = 3;

	
	public final static String PRAISE_TYPE_MINUS = "minus";		//取消赞
	public final static String PRAISE_TYPE_PLUS = "plus";		//点赞
	
	/**
	 * Maps 1 to "discussion", 2 to "task" and 3 to "file". Any other int, such as 0, falls through
	 * every branch and returns the empty string.
	 */
	public static final String getMobileType(int type)
	{
		String mTYPE = "";
		if(DISINFO_DATA_TYPE_DISCUSS == type){
			mTYPE = "discussion";
		}
		else if(DISINFO_DATA_TYPE_TASK == type){
			mTYPE = "task";
		}
		else if(DISINFO_DATA_TYPE_FILE == type){
			mTYPE = "file";
		}
		return mTYPE;
	}
	
	//讨论具体的内容
	public String  mContent;
	//讨论图片
	public String  mDisImgPath;
	//讨论id
	public String  mID;
	//文件名称
	public String  mName;
	//创建日期
	public String  mCreatedDate;
	public String  mCreatedDate1;

	//点赞数目
	public String mPraiseCount;

	//回复的内容
	public String mCommentContent;
	//回复的数目
	public String mCommmentCount;
	
	//限制
	public String  mLimit;
	//用户面部
	public String  mUserFace;
	//文件创建者
	public String  mCreatedBy;
	public ArrayList<FileInfo> mFileList;
	public String mPraiseNames;
	public String mOperateType;
	/**
	 * Defaults to the discussion kind, so getMobileType(mType) on a fresh instance returns
	 * "discussion".
	 */
	public int mType = DISINFO_DATA_TYPE_DISCUSS;
	
	public String mReplyType;
	public String mContentURL;
	
	public String ISWEBPAGEHREF;
	public String ISEDIT;
	public String WEBPAGEHREF;
	
	public String mReadCount;
	
	
	

	@Override
	public String toString() {
		// The labels say mFileID and mFileName, but the values printed are mID and mName.
		return "DisInfo [mFileID=" + mID + ", mFileName="
				+ mName + ", mCreatedDate=" + mCreatedDate + ", mLimit="
				+ mLimit + ", mUserFace=" + mUserFace + ", mCreatedBy="
				+ mCreatedBy + ", mCommmentCount=" + mCommmentCount + "]";
	}

}
