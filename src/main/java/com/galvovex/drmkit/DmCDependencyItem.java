/*
 * Single boolean status flag for one dependency kind, false until setStatus changes it.
 */
package com.galvovex.drmkit;

/// <summary>
/// 权限约束
/// </summary>
public class DmCDependencyItem {
	public boolean status;
	
	public DmCDependencyItem(){
		status = false;
	}
	
	public void setStatus(boolean newstatus){
		status = newstatus;
	}
}
