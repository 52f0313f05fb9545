/*
 * One download record, stored in the xUtils DbUtils database with id as the key. It keeps the file
 * id, type, server path, local save path, progress and state; the live HttpHandler is marked
 * @Transient so it is never saved and exists only while a download runs in this process.
 */
package com.welmerex.kcool.download;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载（附件、电子书等），由 DownloadManager 存于本地数据库
 */
public class DownloadInfo {

	@Id
	private long id;
	@Transient
	private HttpHandler<File> handler;
	/**
	 * Saved with the record, so the last known state survives a restart; DownloadManager turns
	 * non-final states into CANCELLED when it loads them.
	 */
	private HttpHandler.State state;
	//附件id
	private String fileId;
	private String fileName;
	//本地保存路径
	private String fileSavePath;
	//服务器上的附件路径
	private String affixPath;
	//0：知识附件 1：电子书、会议及协作附件
	private String type;
	/**
	 * Bytes received so far and the total reported by the downloader, both updated from onLoading.
	 */
	private long progress;
	private long fileLength;
	/**
	 * Milliseconds since the epoch when the download first started; 0 means it has never been
	 * started.
	 */
	private long createTime;
	/**
	 * Passed unchanged to HttpUtils.download on every start or resume.
	 */
	private boolean autoResume;
	private boolean autoRename;

	public DownloadInfo() {
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getAffixPath() {
		return affixPath;
	}

	public void setAffixPath(String affixPath) {
		this.affixPath = affixPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
