/*
 * License header holding three strings and an agreement. Each string can be set from a char array,
 * which is copied into a new String, or from a String, which is stored as is.
 */
package com.galvovex.drmkit;

/// <summary>
/// 许可证信息
/// </summary>
public class DmCLicense {
	public String version;
	public String uid;
	public String system;
	/// <summary>
	/// 下载协议
	/// </summary>
	public DmCAgreement cAgreement;
	
	public DmCLicense(){
		version = null;
		uid = null;
		system = null;
	}
	
	public void NewVersion(char[] OcharArray){
		version = new String(OcharArray);
	}
	
	public void NewUid(char[] OcharArray){
		uid = new String(OcharArray);
	}
	
	public void NewSystem(char[] OcharArray){
		system = new String(OcharArray);
	}
	
	/**
	 * Stores the given reference directly, so passing null clears version, whereas the char[]
	 * setter would throw on null.
	 */
	public void NewVersionUTF8(String version_l){
		version = version_l;
	}
	
	public void NewUidUTF8(String uid_l){
		uid = uid_l;
	}
	
	public void NewSystemUTF8(String system_l){
		system = system_l;
	}
}
