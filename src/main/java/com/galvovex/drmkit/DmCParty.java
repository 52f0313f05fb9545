/*
 * Holds the names and server details of a license's assigning and receiving parties. Each of the
 * four fields has a char[] setter, which copies the array into a new String, and a String setter,
 * which stores the reference given. The two setter forms write the same field, so whichever runs
 * last wins. All four fields start null.
 */
package com.galvovex.drmkit;

/// <summary>
/// 许可证分配方信息
/// </summary>
public class DmCParty {
	/// <summary>
	/// 分配方名称
	/// </summary>
	public String assignorName;
	/// <summary>
	/// 分配方的服务器URI
	/// </summary>
	public String assignorSvrURI;
	/// <summary>
	/// 分配方的服务器ID
	/// </summary>
	public String assignorSvrID;
	/// <summary>
	/// 受分配方的名称
	/// </summary>
	public String assigneeName;
	
	public DmCParty(){
		assignorName = null;
		assignorSvrURI = null;
		assignorSvrID = null;
		assigneeName = null;
	}
	
	/**
	 * new String(char[]) copies the characters, so the caller can reuse the array afterwards; a
	 * null array throws NullPointerException.
	 */
	public void NewAssignorName(char[] OcharArray){
		assignorName = new String(OcharArray);
	}
	
	public void NewAssignorSvrURI(char[] OcharArray){
		assignorSvrURI = new String(OcharArray);
	}
	
	public void NewAssignorSvrID(char[] OcharArray){
		assignorSvrID = new String(OcharArray);
	}
	
	public void NewAssigneeName(char[] OcharArray){
		assigneeName = new String(OcharArray);
	}
	
	/**
	 * Unlike NewAssignorName, this accepts null and simply stores it.
	 */
	public void NewAssignorNameUTF8(String assignorName_l){
		assignorName = assignorName_l;
	}
	
	public void NewAssignorSvrURIUTF8(String assignorSvrURI_l){
		assignorSvrURI = assignorSvrURI_l;
	}
	
	public void NewAssignorSvrIDUTF8(String assignorSvrID_l){
		assignorSvrID = assignorSvrID_l;
	}
	
	/**
	 * Last of the String setters; each one replaces its char[] counterpart's result outright, with
	 * no merging.
	 */
	public void NewAssigneeNameUTF8(String assigneeName_l){
		assigneeName = assigneeName_l;
	}
}
