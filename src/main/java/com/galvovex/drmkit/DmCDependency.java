package com.galvovex.drmkit;

/// <summary>
/// 依赖约束
/// </summary>
public class DmCDependency {
	/// <summary>
	/// 预览权限
	/// </summary>
	public DmCDependencyItem dependencyView;
	/// <summary>
	/// 打印权限
	/// </summary>
	public DmCDependencyItem dependencyPrint;
	/// <summary>
	/// 编辑权限
	/// </summary>
	public DmCDependencyItem dependencyEdit;
	/// <summary>
	/// 输出权限
	/// </summary>
	public DmCDependencyItem dependencyExport;
	/// <summary>
	/// 组装权限
	/// </summary>
	public DmCDependencyItem dependencyAssemble;
	/// <summary>
	/// 注释权限
	/// </summary>
	public DmCDependencyItem dependencyAnnotate;
	/// <summary>
	/// 签名权限
	/// </summary>
	public DmCDependencyItem dependencySign;
	/// <summary>
	/// 填充权限
	/// </summary>
	public DmCDependencyItem dependencyFill;
	/// <summary>
	/// 快照权限
	/// </summary>
	public DmCDependencyItem dependencySnapshot;
	
	/**
	 * All nine items start null. A null item differs from one whose status is false, so check for
	 * null before reading status. The fields follow DmCPermission's order.
	 */
	public DmCDependency(){
		dependencyView = null;
		dependencyPrint = null;
		dependencyEdit = null;
		dependencyExport = null;
		dependencyAssemble = null;
		dependencyAnnotate = null;
		dependencySign = null;
		dependencyFill = null;
		dependencySnapshot = null;
	}
}
