/*
 * Tracks attachment downloads as DownloadInfo records kept in one in-memory list and mirrored in
 * the xUtils database. New and resumed downloads both go through start, which builds the download
 * address from the session in Global and starts an xUtils download to the record's save path. That
 * download reports through a ManagerCallBack, which saves each state change, broadcasts it and
 * then passes the event on to the caller's callback. refreshDbData merges server records into the
 * same list, keyed by file id and type.
 */
package com.welmerex.kcool.download;

import android.content.Context;
import android.content.Intent;

import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqSaveMobileDownloadLogEvent;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.MD5;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 附件下载管理：下载记录存于本地数据库，下载状态变化时发送 DOWN_LOCA_FILE_CAST 广播，
 * 下载成功后在服务器保存下载日志
 */
public class DownloadManager {

	/**
	 * The live list that every lookup scans in order: records loaded at construction come first,
	 * then later additions.
	 */
	private List<DownloadInfo> downloadInfoList;
	private final int maxDownloadThread = 3;
	private Context mContext;
	private DbUtils db;

	DownloadManager(Context appContext) {
		mContext = appContext;
		db = DbUtils.create(mContext);
		try {
			// A database error is logged and leaves the list null, which the next step replaces
			// with an empty list.
			downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// 上次运行时未完成的下载已中断，显示为可继续下载
		for (DownloadInfo info : downloadInfoList) {
			// The change is made only in memory; the stored row keeps its old state until that
			// record is next saved.
			if (info.getState() != HttpHandler.State.SUCCESS && info.getState() != HttpHandler.State.FAILURE) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public List<DownloadInfo> getDownloadInfos() {
		return downloadInfoList;
	}

	/**
	 * 按附件id和地址查找下载记录，不论类型（下载列表以"0"查各类记录），没有时返回null
	 */
	public DownloadInfo getDownloadInfoByUrl(String fileId, String path, String type) {
		// The first matching record wins; a null fileId or path argument never matches, since
		// equals(null) is false.
		for (DownloadInfo info : downloadInfoList) {
			if (info.getFileId() != null && info.getFileId().equals(fileId)
					&& info.getAffixPath() != null && info.getAffixPath().equals(path)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 按附件id和类型查找下载记录，没有时返回null
	 */
	public DownloadInfo getDownloadInfoByUrl(String fileId, String type) {
		for (DownloadInfo info : downloadInfoList) {
			// A null type matches any record with the id; a record whose own type is null is found
			// only with a null argument.
			if (info.getFileId() != null && info.getFileId().equals(fileId)
					&& (type == null || type.equals(info.getType()))) {
				return info;
			}
		}
		return null;
	}

	public HttpHandler<File> getHttpHandler(String fileId) {
		for (DownloadInfo info : downloadInfoList) {
			// Matches on file id alone; the result is null when the first such record was never
			// started and so has no handler.
			if (info.getFileId() != null && info.getFileId().equals(fileId)) {
				return info.getHandler();
			}
		}
		return null;
	}

	public void addNewDownload(String fileId, String type, String fileName, String path,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.setFileId(fileId);
		info.setType(type);
		info.setFileName(fileName);
		info.setAffixPath(path);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setFileSavePath(savePath(type, fileId, fileName));
		// The record is listed before start runs, so it stays listed even if start throws; nothing
		// here checks for an existing record with the same id.
		downloadInfoList.add(info);
		start(info, callback);
	}

	/** Where a file is downloaded to: the MD5 of its type, file id and name, plus ".crc", so files of one name keep apart. */
	public static String savePath(String type, String fileId, String fileName) {
		// For example, type "1", id "42" and name "a.doc" hash "1_42_a.doc", so same-named
		// attachments with different ids get different files.
		return Global.External_Storage_Directory_DownLoadFilePath + MD5.getMD5(type + "_" + fileId + "_" + fileName) + ".crc";
	}

	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// contains uses DownloadInfo's equals; the record keeps its own save path, so the download
		// reuses the same file.
		if (!downloadInfoList.contains(info)) {
			downloadInfoList.add(info);
		}
		start(info, callback);
	}

	/** Starts or resumes info's download; a record started for the first time gets the time it was started. */
	private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		if (info.getCreateTime() == 0) {
			info.setCreateTime(new Date().getTime());
		}
		Global global = Global.getGlobal(mContext);
		// The session and user are read from Global at each start, so a resumed download uses the
		// current login.
		String url = global.getKcool_download_server() + "method=download"
				+ "&sessionId=" + global.getSessionId()
				+ "&userId=" + global.getUserId()
				+ "&type=" + info.getType()
				+ "&affixId=" + info.getFileId();
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(maxDownloadThread);
		HttpHandler<File> handler = http.download(url, info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
		info.setHandler(handler);
		info.setState(handler.getState());
		db.saveOrUpdate(info);
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = info.getHandler();
		// A handler that is already cancelled is not cancelled again; with no handler, the record
		// is still marked CANCELLED and saved.
		if (handler != null && handler.getState() != HttpHandler.State.CANCELLED) {
			handler.cancel();
		}
		info.setState(HttpHandler.State.CANCELLED);
		db.saveOrUpdate(info);
	}

	public void removeDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = info.getHandler();
		if (handler != null && handler.getState() != HttpHandler.State.CANCELLED) {
			handler.cancel();
		}
		// The record leaves both the list and the database; the file at its save path is not
		// touched here.
		downloadInfoList.remove(info);
		db.delete(info);
	}

	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			db.saveOrUpdate(info);
		}
	}

	/**
	 * 合并服务器的下载日志：本地没有的记录加入列表并保存，本地已有的保留本地的
	 */
	public void refreshDbData(List<DownloadInfo> infos) {
		for (DownloadInfo info : infos) {
			// A server record is added only if no local record has its id and type; a record with
			// a null type is skipped whenever any local record has that id.
			if (getDownloadInfoByUrl(info.getFileId(), info.getType()) == null) {
				downloadInfoList.add(info);
				try {
					db.saveOrUpdate(info);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 更新下载记录并广播状态，再交给界面设置的回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		private void update(HttpHandler.State state) {
			downloadInfo.setState(state);
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			Intent intent = new Intent("DOWN_LOCA_FILE_CAST");
			intent.putExtra("FileId", downloadInfo.getFileId());
			intent.putExtra("State", state.value());
			intent.putExtra("fileLeng", downloadInfo.getFileLength());
			intent.putExtra("Progress", downloadInfo.getProgress());
			mContext.sendBroadcast(intent);
		}

		@Override
		public void onStart() {
			update(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			update(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Length and progress are stored before update, so the broadcast and the saved row
			// carry the new numbers.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			update(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			update(HttpHandler.State.SUCCESS);
			// 保存下载日志
			new HttpThread(null, new ReqSaveMobileDownloadLogEvent(downloadInfo.getType(), "",
					downloadInfo.getFileId()), mContext).start();
			// The log request started above runs on its own thread with an empty second argument;
			// nothing waits for its answer before the caller's onSuccess runs.
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
