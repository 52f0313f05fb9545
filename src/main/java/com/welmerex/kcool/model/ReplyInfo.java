/*
 * One reply or grade draft. Public fields hold the content and target, the @Id field is the local
 * database key, and @Transient fields are left out of storage; delNullField blanks null strings
 * before sending.
 */
package com.welmerex.kcool.model;

import android.content.Context;

import com.welmerex.kcool.util.Global;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 回复信息，发送回复和保存草稿（草稿箱，存于本地数据库）
 */
public class ReplyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	//数据库主键
	@Id
	private int id;

	//回复的id（发送成功后服务器返回）
	public String mID;
	//当前用户id
	public String mUserID;
	public String mZoneID;
	public String mZoneName;
	//回复对象（讨论、任务、文件）的id、名称
	public String mHoldID;
	public String mHolderName;
	//1：讨论 2：任务 3：文件
	public int mType;
	//草稿类型 1：回复 2：评分
	public int mDraftType;
	public String mContent;
	//图片路径，逗号隔开
	public String mImageList;
	//接收人id，逗号隔开
	public String mReceiverList;
	public String mAssignIDs;
	public String mAssignNames;
	public String mTime;
	public String mGrade;
	public String mMaxGrade;
	public String mZDQS;
	public String mZDQSX;
	public String mLHPFBZ;
	public String mIsProblem;
	public String mSendMail;
	//巡检类型（非巡检为""）
	public String mXjlx = "";
	//合格率
	public String pass;
	public String total;
	public String rate;
	//草稿箱中的选中、发送状态
	@Transient
	public boolean isChecked;
	@Transient
	public int mStatus;

	public ReplyInfo() {
	}

	/**
	 * Fills mUserID from Global for the given context; the no-argument constructor leaves it null.
	 */
	public ReplyInfo(Context context) {
		mUserID = Global.getGlobal(context).getUserId();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 把为null的字符串字段置为""，发送前调用
	 */
	public void delNullField() {
		// getFields returns only public fields, so the private id is skipped, and int and boolean
		// fields are left alone. E.g. a null mGrade becomes "", while mXjlx already starts as "".
		for (Field f : getClass().getFields()) {
			try {
				if (f.getType() == String.class && f.get(this) == null)
					f.set(this, "");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
