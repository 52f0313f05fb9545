package com.galvovex.drmkit;

/// <summary>
/// 资源信息
/// </summary>
public class DmCAsset {
	/// <summary>
	/// ID
	/// </summary>
	public String uid;
	/// <summary>
	/// ID
	/// </summary>
	public String id;
	/// <summary>
	/// 作者
	/// </summary>
	public String author;
	/// <summary>
	/// 名称
	/// </summary>
	public String name;
	/// <summary>
	/// 描述
	/// </summary>
	public String description;
	/// <summary>
	/// 价格
	/// </summary>
	public String price;
	/// <summary>
	/// 复制数目
	/// </summary>
	public int copyCount;
	/// <summary>
	/// 版权发行者URI类型
	/// </summary>
	public String rightsIssuerURIType;
	/// <summary>
	/// 版权发行者URI地址
	/// </summary>
	public String rightsIssuerURI;
	/// <summary>
	/// 文档地址
	/// </summary>
	public String contentURI;
	/// <summary>
	/// 文档格式
	/// </summary>
	public String fileFormat;
	
	/**
	 * Every text field starts null until its New setter copies a char array into it; copyCount
	 * starts at 0 and has no setter here.
	 */
	public DmCAsset(){
		uid = null;
		id = null;
		author = null;
		name = null;
		description = null;
		price = null;
		copyCount = 0;
		rightsIssuerURIType = null;
		rightsIssuerURI = null;
		contentURI = null;
		fileFormat = null;
	}
	
	/**
	 * uid and id are separate fields, each filled only by its own setter.
	 */
	public void NewUid(char[] OcharArray){
		uid = new String(OcharArray);
	}
	public void NewId(char[] OcharArray){
		id = new String(OcharArray);
	}
	public void NewAuthor(char[] OcharArray){
		author = new String(OcharArray);
	}
	public void NewName(char[] OcharArray){
		name = new String(OcharArray);
	}
	public void NewDescription(char[] OcharArray){
		description = new String(OcharArray);
	}
	/**
	 * Price is kept as text; nothing here parses or checks it.
	 */
	public void NewPrice(char[] OcharArray){
		price = new String(OcharArray);
	}
	public void NewRightsIssuerURIType(char[] OcharArray){
		rightsIssuerURIType = new String(OcharArray);
	}
	public void NewRightsIssuerURI(char[] OcharArray){
		rightsIssuerURI = new String(OcharArray);
	}
	public void NewContentURI(char[] OcharArray){
		contentURI = new String(OcharArray);
	}
	public void NewFileFormat(char[] OcharArray){
		fileFormat = new String(OcharArray);
	}
}
