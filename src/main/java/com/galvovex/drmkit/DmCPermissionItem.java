/*
 * One permission's granted flag (false by default) plus its dependency and constraint details,
 * which stay null until assigned.
 */
package com.galvovex.drmkit;

/// <summary>
/// 权限
/// </summary>
public class DmCPermissionItem {
	
	public boolean status;
	
	public DmCDependency cDependency;
	
	public DmCConstraint cConstraint;
	
	public DmCPermissionItem() {
		status = false;
	}
}
