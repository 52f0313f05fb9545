/*
 * Describes one file with its id, name, extension, full and thumbnail paths, creator and dates as
 * Strings. Alongside these are the flags isChecked and isLocal and a long length, which start as
 * false, false and 0.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

/**
 * 创建讨论相关的文件类
 * 
 */
public class FileInfo implements Serializable{
	
	//文件id
	public String  mFileID;
	//文件名称
	public String  mFileName;
	//文件扩展名
	public String  mFileExt;
	//文件路径
	public String  mFilePath;
	//文件缩略路径
	public String  mFileCondensePath;
	//创建日期
	public String  mCreatedDate;
	//限制
	public String  mLimit;
	//用户面部
	public String  mUserFace;
	//文件创建者
	public String  mCreatedBy;

	public String mCommmentCount;

	public boolean isChecked = false;

	/**
	 * A length of 0 cannot be told apart from an empty file, because both hold 0.
	 */
	public long length = 0;

	public boolean isLocal = false;
	
	
	@Override
	public String toString() {
		// Prints only the String fields and leaves out isChecked, length and isLocal.
		return "FileInfo [mFileID=" + mFileID + ", mFileName="
				+ mFileName + ", mFileExt=" + mFileExt + ", mFilePath="
				+ mFilePath + ", mFileCondensePath=" + mFileCondensePath
				+ ", mCreatedDate=" + mCreatedDate + ", mLimit=" + mLimit
				+ ", mUserFace=" + mUserFace + ", mCreatedBy=" + mCreatedBy
				+ ", mCommmentCount=" + mCommmentCount + "]";
	}

}
