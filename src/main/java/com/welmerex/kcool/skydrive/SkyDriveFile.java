/*
 * Models one cloud-drive file or folder together with its transfer record. Persisted fields
 * describe the file and its transfer progress, with fileId as the xUtils database key. The
 * transient callback, childs and parent exist only in memory. setCallback and setChilds keep
 * back-links: the callback's userTag points at this file, and each child's parent points at this
 * folder.
 */
package com.welmerex.kcool.skydrive;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 网盘文件（或文件夹），也是下载、上传记录（存于本地数据库，以文件id为主键）
 */
public class SkyDriveFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * As the primary key, fileId must be set before a record is saved.
	 */
	@Id
	private String fileId;
	private String userId;
	//父文件夹id
	private String pid;
	private String name;
	//0：文件夹
	private String type;
	private String fileExt;
	private String updDate;
	//本地路径
	private String path;
	private String url;
	private long fileLength;
	//HttpHandler.State 的值，未下载时为 CANCELLED
	private int state = HttpHandler.State.CANCELLED.value();
	private int progress;
	//1：下载 2：上传
	private int operationState;
	private boolean directory;
	private boolean download;
	private boolean isUpload;
	private boolean expansion;
	/**
	 * autoResume and autoRename have only getters here, so code in this class never changes their
	 * defaults of true and false.
	 */
	private boolean autoResume = true;
	private boolean autoRename = false;
	//传输列表的分组标题
	private boolean header;
	private String headerStr;

	/**
	 * transient fields are skipped by Java serialization, so a deserialized copy has null
	 * callback, childs and parent and must have them set again.
	 */
	private transient RequestCallBack<File> callback;
	private transient List<SkyDriveFile> childs;
	private transient SkyDriveFile parent;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getOperationState() {
		return operationState;
	}

	public void setOperationState(int operationState) {
		this.operationState = operationState;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isExpansion() {
		return expansion;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public String getHeaderStr() {
		return headerStr;
	}

	public void setHeaderStr(String headerStr) {
		this.headerStr = headerStr;
	}

	public RequestCallBack<File> getCallback() {
		return callback;
	}

	/**
	 * 回调的 userTag 为本文件
	 */
	public void setCallback(RequestCallBack<File> callback) {
		this.callback = callback;
		if (callback != null) {
			// Tagging the callback with this file lets it find the record it reports on; reusing a
			// callback for another file moves the tag to that file.
			callback.setUserTag(this);
		}
	}

	public List<SkyDriveFile> getChilds() {
		return childs;
	}

	/**
	 * 同时设置子文件的父文件夹
	 */
	public void setChilds(List<SkyDriveFile> childs) {
		this.childs = childs;
		if (childs != null) {
			for (SkyDriveFile child : childs) {
				// The list is stored as given, not copied, and parent links are set only here, so
				// children added to it later get no parent.
				child.parent = this;
			}
		}
	}

	public SkyDriveFile getParent() {
		return parent;
	}

	/**
	 * Does not add this file to the parent's childs list; setChilds is the call that keeps both
	 * directions linked.
	 */
	public void setParent(SkyDriveFile parent) {
		this.parent = parent;
	}
}
