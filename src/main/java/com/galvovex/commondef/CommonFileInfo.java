package com.galvovex.commondef;

/// <summary>
/// 文件对象的信息
/// </summary>
public class CommonFileInfo {
	/// <summary>
	/// 文件扩展名（“epub”/“htm”/“css”/“js”等）
	/// </summary>
	public String fileExt;
	/// <summary>
	/// 文件数据长度（单位：byte）
	/// </summary>
	public long filedatalength;
	/// <summary>
	/// 文件数据
	/// </summary>
	public byte[] filedataBuf;
	/// <summary>
	/// 所在章节的序号
	/// </summary>
	public int chapterNo;
	
	/**
	 * chapterNo is not set here and keeps Java's default of 0.
	 */
	public CommonFileInfo(){
		fileExt = null;
		filedatalength = 0;
		filedataBuf = null;
	}
	
	public void NewfileExt(char[] OcharArray){
		fileExt = new String(OcharArray);
	}
	
	/**
	 * The buffer length is the size cast to int, so it equals filedatalength only up to
	 * Integer.MAX_VALUE. A negative size throws NegativeArraySizeException.
	 */
	public void NewData(long filesize){
		filedatalength = filesize;
		filedataBuf = new byte[(int) filedatalength];
	}
}
