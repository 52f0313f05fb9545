/*
 * Holds one like event that can be passed between Android components as a Parcelable. Writing and
 * reading both handle seven strings in the same fixed order. Instances are compared by mPraiseId.
 */
package com.welmerex.kcool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点赞的用户事件 用户名，头像，时间，id
 */
public class PraisedInfo implements Comparable<PraisedInfo>, Parcelable{
	//点赞id
	public String mPraiseId;
	//用户id
	public String mUserID;
	public String mUserName;
	public String mUserFace;
	public String mOriginalUserFace;
	//时间
	public String mTime;
	//组织
	public String mOrgName;
	
	
	public PraisedInfo() {
		super();
	}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone puts
     * values into the wrong fields, for example a user name into mUserID.
     */
    public PraisedInfo(Parcel in) {
		mPraiseId = in.readString();
		mUserID = in.readString();
		mUserName = in.readString();
		mOrgName = in.readString();
		mUserFace = in.readString();
		mOriginalUserFace = in.readString();
		mTime = in.readString();
	}
    
	/**
	 * Android uses this factory to rebuild instances and typed arrays from a Parcel.
	 */
	public static final Creator<PraisedInfo> CREATOR = new Creator<PraisedInfo>() {
        public PraisedInfo createFromParcel(final Parcel source) {
            return new PraisedInfo(source);
        }
        
        public PraisedInfo[] newArray(final int size) {
            return new PraisedInfo[size];
        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field of the class is written here, so a round trip through a Parcel keeps all
		// seven values.
		dest.writeString(mPraiseId);
		dest.writeString(mUserID);
		dest.writeString(mUserName);
		dest.writeString(mOrgName);
		dest.writeString(mUserFace);
		dest.writeString(mOriginalUserFace);
		dest.writeString(mTime);
	}

	@Override
	public int compareTo(PraisedInfo another) {
		// Compares like ids as strings. If either id is null, or the other object is null, the
		// result is 0, so such entries count as equal to everything.
		if(null != mPraiseId && null != another && null != another.mPraiseId)
			return mPraiseId.compareTo(another.mPraiseId);
		else
			return 0;
	}

}
