/*
 * Groups a type code, a type name and a summary with a list of Affix attachments. Getters and
 * setters read and write the public fields directly.
 */
package com.welmerex.kcool.model;

import java.util.ArrayList;

public class KnoType {
	public String mType;
	//类别名称
	public String mTypaName;
	//文档摘要
	public String mKnoSummar;
	/**
	 * Has no initial value, so it is null until setmAffixList or a direct assignment sets it.
	 */
	public ArrayList<Affix> mAffixList;
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public String getmTypaName() {
		return mTypaName;
	}
	public void setmTypaName(String mTypaName) {
		this.mTypaName = mTypaName;
	}
	public String getmKnoSummar() {
		return mKnoSummar;
	}
	public void setmKnoSummar(String mKnoSummar) {
		this.mKnoSummar = mKnoSummar;
	}
	public ArrayList<Affix> getmAffixList() {
		return mAffixList;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here.
	 */
	public void setmAffixList(ArrayList<Affix> mAffixList) {
		this.mAffixList = mAffixList;
	}

}
