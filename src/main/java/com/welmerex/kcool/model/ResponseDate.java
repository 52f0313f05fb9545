/*
 * Public-field holder for an update check result: return code, app name, version name and code,
 * package name, download URL and force flag.
 */
package com.welmerex.kcool.model;

/**
 * 检查更新返回的应用版本信息
 */
public class ResponseDate {
	public String mReturncode;
	public String mAppname;
	public String mAppversion;
	public String mAppversioncode;
	public String mApppackagename;
	//下载地址
	public String mUrl;
	//是否强制更新 1：强制
	public String mForceToUpdate;
}
