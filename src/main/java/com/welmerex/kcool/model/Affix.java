/*
 * Holds one attachment record as six public String fields: type, content text, id, name, extension
 * and file URL. Each getter and setter pair reads or writes the public field of the same name
 * directly, so setting a field and calling its setter have the same effect, with no checks or
 * conversion.
 */
package com.welmerex.kcool.model;

public class Affix {
	public String mType;
	public String mKnoContent;
	public String mAffixId;
	public String mAffixName;
	public String mAffixExt;
	public String mFileUrl;

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmKnoContent() {
		return mKnoContent;
	}

	public void setmKnoContent(String mKnoContent) {
		this.mKnoContent = mKnoContent;
	}

	public String getmAffixId() {
		return mAffixId;
	}

	public void setmAffixId(String mAffixId) {
		this.mAffixId = mAffixId;
	}

	public String getmAffixName() {
		return mAffixName;
	}

	public void setmAffixName(String mAffixName) {
		this.mAffixName = mAffixName;
	}

	public String getmAffixExt() {
		return mAffixExt;
	}

	public void setmAffixExt(String mAffixExt) {
		this.mAffixExt = mAffixExt;
	}

	public String getmFileUrl() {
		return mFileUrl;
	}

	public void setmFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
	}

}
