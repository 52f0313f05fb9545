package com.galvovex.drmkit;

/// <summary>
///  权限
/// </summary>
public class DmCPermission {
	/// <summary>
	/// 预览权限
	/// </summary>
	public DmCPermissionItem viewPermission;
	/// <summary>
	/// 打印权限
	/// </summary>
	public DmCPermissionItem printPermission;
	/// <summary>
	/// 编辑权限
	/// </summary>
	public DmCPermissionItem editPermission;
	/// <summary>
	/// 输出权限
	/// </summary>
	public DmCPermissionItem exportPermission;
	/// <summary>
	/// 组装权限
	/// </summary>
	public DmCPermissionItem assemblePermission;
	/// <summary>
	/// 注释权限
	/// </summary>
	public DmCPermissionItem annotatePermission;
	/// <summary>
	/// 签名权限
	/// </summary>
	public DmCPermissionItem signPermission;
	/// <summary>
	/// 填充权限
	/// </summary>
	public DmCPermissionItem fillPermission;
	/// <summary>
	/// 快照权限
	/// </summary>
	public DmCPermissionItem snapshotPermission;
	/// <summary>
	/// 资源ID
	/// </summary>
	public String assetIDRef;
	/// <summary>
	/// 约束信息
	/// </summary>
	public DmCConstraint cConstraint;
	
	/**
	 * Every item, assetIDRef and cConstraint start null; an unfilled permission stays null rather
	 * than an item with status false, so check for null before reading status. The nine items
	 * follow the DRM_ITEM constants, view 1 to snapshot 9.
	 */
	public DmCPermission(){
		viewPermission = null;
		printPermission = null;
		editPermission = null;
		exportPermission = null;
		assemblePermission = null;
		annotatePermission = null;
		signPermission = null;
		fillPermission = null;
		snapshotPermission = null;
		assetIDRef = null;
		cConstraint = null;
	}
	
	public void NewAssetIDRef(char[] OcharArray){
		assetIDRef = new String(OcharArray);
	}
}
