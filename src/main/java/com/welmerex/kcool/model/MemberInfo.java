/*
 * Holds one member record that can be passed between Android components as a Parcelable and sorted
 * by user id. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. mPyName, mOriginaluserFace, mState and ISMANAGER are not parcelled, so they come back
 * null.
 */
package com.welmerex.kcool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberInfo implements Comparable<MemberInfo>, Parcelable{
	public String mUserID;
	public String mUserName;
	public String mPyName;
	public String mUserFace;
	public String mUserOrg;
	public String mOrgName;
	public String mOriginaluserFace;
	public String mState;
	public String mActiveDate;
	public String ISMANAGER;
	
	public boolean mIsSelected;
	public boolean mIsCheckdAbled;
	
	public MemberInfo() {
		super();
	}
	
    /**
     * Reads strings in the same order writeToParcel wrote them. Reordering either side shifts
     * every later value into the wrong field.
     */
    public MemberInfo(Parcel in) {
		mUserID = in.readString();
		mUserName = in.readString();
		mUserOrg = in.readString();
		mOrgName = in.readString();
		mUserFace = in.readString();
		mActiveDate = in.readString();
		// Booleans are written as the text "true" or "false", so any other or null string reads
		// back as false.
		mIsSelected = "true".equalsIgnoreCase(in.readString());
		mIsCheckdAbled = "true".equalsIgnoreCase(in.readString());
	}
    
	/**
	 * Android uses this factory to rebuild instances and typed arrays from a Parcel.
	 */
	public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        public MemberInfo createFromParcel(final Parcel source) {
            return new MemberInfo(source);
        }
        
        public MemberInfo[] newArray(final int size) {
            return new MemberInfo[size];
        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor.
		dest.writeString(mUserID);
		dest.writeString(mUserName);
		dest.writeString(mUserOrg);
		dest.writeString(mOrgName);
		dest.writeString(mUserFace);
		dest.writeString(mActiveDate);
		dest.writeString(String.valueOf(mIsSelected));
		dest.writeString(String.valueOf(mIsCheckdAbled));
	}

	@Override
	public int compareTo(MemberInfo another) {
		// Compares user ids as strings, so "b" sorts after "a". If either id is null, or the other
		// member is null, it returns 0 and the two count as equal.
		if(null != mUserID && null != another && null != another.mUserID)
			return mUserID.compareTo(another.mUserID);
		else
			return 0;
	}
	
}
