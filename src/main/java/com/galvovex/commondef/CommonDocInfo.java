/*
 * Holds descriptive metadata for one document as a set of public string fields, all null until
 * filled in. Each field has a matching New* method that takes a char array and stores a new String
 * built from it. A field left unset stays null, so a reader can tell "never provided" apart from a
 * value that was supplied. The setters don't depend on each other and can be called in any order.
 * Calling a setter again replaces the earlier value.
 */
package com.galvovex.commondef;

/// <summary>
/// 文档对象的信息
/// </summary>
public class CommonDocInfo {
	/// <summary>
	/// 文档对象ID
	/// </summary>
	public String docID;
	/// <summary>
	/// 关键字
	/// </summary>
	public String keywords;
	/// <summary>
	/// 创建日期
	/// </summary>
	public String creationdate;
	/// <summary>
	/// 版本号
	/// </summary>
	public String version;
	/// <summary>
	/// 创建者ID
	/// </summary>
	public String creatorID;
	/// <summary>
	/// 修改日期
	/// </summary>
	public String moddate;
	/// <summary>
	/// 文档类型
	/// </summary>
	public String docyype;
	/// <summary>
	/// 标题
	/// </summary>
	public String title;
	/// <summary>
	/// 语种
	/// </summary>
	public String language;
	/// <summary>
	/// 主题
	/// </summary>
	public String subject;
	/// <summary>
	/// 创建者
	/// </summary>
	public String creator;
	/// <summary>
	/// 作者
	/// </summary>
	public String author;
	/// <summary>
	/// 发行者
	/// </summary>
	public String publisher;
	/// <summary>
	/// 标识符
	/// </summary>
	public String indentify;
	/// <summary>
	/// 标识ID
	/// </summary>
	public String indentifyID;
	/// <summary>
	/// 标识方案
	/// </summary>
	public String indentifySchema;
	/// <summary>
	/// 描述
	/// </summary>
	public String description;
	/// <summary>
	/// 覆盖范围
	/// </summary>
	public String coverage;
	/// <summary>
	/// 来源
	/// </summary>
	public String source;
	/// <summary>
	/// 日期
	/// </summary>
	public String date;
	/// <summary>
	/// 权利
	/// </summary>
	public String rights;
	/// <summary>
	/// 贡献者
	/// </summary>
	public String contributor;
	/// <summary>
	/// 资源类型
	/// </summary>
	public String typeStr;
	/// <summary>
	/// 格式
	/// </summary>
	public String fromat;
	/// <summary>
	/// 关系
	/// </summary>
	public String relation;
	/// <summary>
	/// 构建方法
	/// </summary>
	public String builder;
	/// <summary>
	/// 构建工具版本号
	/// </summary>
	public String builderVersion;
	
	/**
	 * Sets each of the 27 fields to null explicitly, which is also Java's default for object
	 * fields. A caller that reads a field before its setter runs therefore gets null, not an empty
	 * string.
	 */
	public CommonDocInfo(){
		docID = null;
		keywords = null;
		creationdate = null;
		version = null;
		creatorID = null;
		moddate = null;
		docyype = null;
		title = null;
		language = null;
		subject = null;
		creator = null;
		author = null;
		publisher = null;
		indentify = null;
		indentifyID = null;
		indentifySchema = null;
		description = null;
		coverage = null;
		source = null;
		date = null;
		rights = null;
		contributor = null;
		typeStr = null;
		fromat = null;
		relation = null;
		builder = null;
		builderVersion = null;
	}
	/**
	 * new String(char[]) copies the array, so changing the caller's array afterwards leaves docID
	 * unchanged. A null array throws NullPointerException from the String constructor.
	 */
	public void NewdocID(char[] OcharArray){
		docID = new String(OcharArray);
	}
	/**
	 * The string keeps the array's full length, so a 5-element array gives a 5-character string,
	 * including any trailing characters the caller did not trim.
	 */
	public void Newkeywords(char[] OcharArray){
		keywords = new String(OcharArray);
	}
	public void Newcreationdate(char[] OcharArray){
		creationdate = new String(OcharArray);
	}
	public void Newversion(char[] OcharArray){
		version = new String(OcharArray);
	}
	public void NewcreatorID(char[] OcharArray){
		creatorID = new String(OcharArray);
	}
	public void Newmoddate(char[] OcharArray){
		moddate = new String(OcharArray);
	}
	/**
	 * Same copy-and-replace pattern as every setter here; the field name is used exactly as
	 * declared.
	 */
	public void Newdocyype(char[] OcharArray){
		docyype = new String(OcharArray);
	}
	public void Newtitle(char[] OcharArray){
		title = new String(OcharArray);
	}
	public void Newlanguage(char[] OcharArray){
		language = new String(OcharArray);
	}
	public void Newsubject(char[] OcharArray){
		subject = new String(OcharArray);
	}
	public void Newcreator(char[] OcharArray){
		creator = new String(OcharArray);
	}
	public void Newauthor(char[] OcharArray){
		author = new String(OcharArray);
	}
	public void Newpublisher(char[] OcharArray){
		publisher = new String(OcharArray);
	}
	/**
	 * Each of the three identifier fields has its own setter; setting one does not touch the other
	 * two.
	 */
	public void Newindentify(char[] OcharArray){
		indentify = new String(OcharArray);
	}
	public void NewindentifyID(char[] OcharArray){
		indentifyID = new String(OcharArray);
	}
	public void NewindentifySchema(char[] OcharArray){
		indentifySchema = new String(OcharArray);
	}
	public void Newdescription(char[] OcharArray){
		description = new String(OcharArray);
	}
	public void Newcoverage(char[] OcharArray){
		coverage = new String(OcharArray);
	}
	public void Newsource(char[] OcharArray){
		source = new String(OcharArray);
	}
	public void Newdate(char[] OcharArray){
		date = new String(OcharArray);
	}
	public void Newrights(char[] OcharArray){
		rights = new String(OcharArray);
	}
	public void Newcontributor(char[] OcharArray){
		contributor = new String(OcharArray);
	}
	public void NewtypeStr(char[] OcharArray){
		typeStr = new String(OcharArray);
	}
	/**
	 * Like every setter in this class, it overwrites the previous value with no check for null or
	 * empty input beyond what the String constructor does.
	 */
	public void Newfromat(char[] OcharArray){
		fromat = new String(OcharArray);
	}
	public void Newrelation(char[] OcharArray){
		relation = new String(OcharArray);
	}
	public void Newbuilder(char[] OcharArray){
		builder = new String(OcharArray);
	}
	/**
	 * Last of the setters; the constructor and this list of setters cover the same fields, so a
	 * new field needs both a null initialisation and a setter.
	 */
	public void NewbuilderVersion(char[] OcharArray){
		builderVersion = new String(OcharArray);
	}
}
