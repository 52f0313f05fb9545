/*
 * Process-wide singleton that tracks sky drive downloads and uploads. It keeps the running
 * HttpHandler for each file id in handleMaps, downloads in downLoadList and uploads in upLoadList,
 * and saves every SkyDriveFile through xUtils DbUtils. The constructor starts a thread that
 * reloads the current user's rows from the database: operationState 1 rows are downloads, 2 rows
 * are uploads. addDownLoadFile and addUpLoadFile save the record, start the transfer and register
 * its handler. stopAction and resume act on that handler; removeDownload and removeUpload cancel
 * it, drop it and delete the row. The find methods answer from downLoadList before querying the
 * database.
 */
package com.welmerex.kcool.skydrive;

import android.util.Log;

import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.MD5;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkyDriveDownUpManage {
	/**
	 * The single instance, created lazily by getInstance.
	 */
	public static SkyDriveDownUpManage queue = null;
	private HashMap<String, HttpHandler<File>> handleMaps;
	private final int maxDownloadThread = 1;
	private HashMap<String, SkyDriveFile> downLoadList = new HashMap<String,SkyDriveFile>();// 下载列表
	private List<SkyDriveFile> upLoadList = new ArrayList<SkyDriveFile>();// 上传列表，

	private SkyDriveDownUpManage(){
		handleMaps = new HashMap<String, HttpHandler<File>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				initDatas();
			}
		}).start();
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance and start only one
	 * loading thread.
	 */
	public static synchronized SkyDriveDownUpManage getInstance(){
		if(queue == null){
			queue= new SkyDriveDownUpManage();
		}
		return queue;
	}

	public boolean addDownLoadFile(SkyDriveFile skyFile,String type){
		boolean added = false;
		if(skyFile == null)	return added;
		// A file id that already has a handler is refused without saving, so the same file cannot
		// be downloaded twice at once.
		if(handleMaps.get(skyFile.getFileId()) != null) return added;
		DbUtils db = DbUtils.create(MyApplication.myApp);
		// The user id is stamped before saving because initDatas and the find methods filter rows
		// by userId.
		skyFile.setUserId(Global.getGlobal(MyApplication.myApp).getUserId());
		try {
			// If the first save fails, no transfer is started and false is returned.
			db.saveOrUpdate(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
			return added;
		}
		skyFile.setState(HttpHandler.State.STARTED.value());
		HttpUtils http = new HttpUtils();
	    http.configRequestThreadPoolSize(1);
		// The local file name is the MD5 of the file id and display name plus ".crc", so two files
		// with the same name get their own paths.
		String localPath = Global.PERSONAL_FILE_PATH +MD5.getMD5(skyFile.getFileId()+"_"+skyFile.getName())+".crc";
		// method=download is appended directly to the configured server string, so that string has
		// to end ready for query parameters.
		String url = Global.getGlobal(MyApplication.myApp).getKcool_download_server()+
				"method=download"+"&sessionId="+Global.getGlobal(MyApplication.myApp).getSessionId()
				+"&userId="+Global.getGlobal(MyApplication.myApp).getUserId()
				+"&type="+type
				+"&affixId="+skyFile.getFileId();
		skyFile.setUrl(url);
		// operationState 1: download, 2: upload
		skyFile.setOperationState(1);
		Log.d("skydev", "download affixId="+skyFile.getFileId());
		HttpHandler<File> handler = http.download(skyFile.getUrl(),
                localPath,
                skyFile.isAutoResume(),
                skyFile.isAutoRename(),
                skyFile.getCallback());
		handleMaps.put(skyFile.getFileId(), handler);
		downLoadList.put(skyFile.getFileId(), skyFile);
		// A second save stores the url, STARTED state and operationState 1, which were set after
		// the first save.
		saveBindingId(skyFile);
		added = true;
		return added;
	}

	/**
	 * The handler is cancelled but stays in handleMaps. As a result, containsDownSky still reports
	 * the file and resume can reuse the handler. The FAILURE state is saved to the database.
	 */
	public void stopAction(SkyDriveFile skyFile){
		if(skyFile == null) return;
		HttpHandler<File> handler = handleMaps.get(skyFile.getFileId());
		if(handler != null){
			handler.cancel();
		}
		skyFile.setState(HttpHandler.State.FAILURE.value());
		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.saveOrUpdate(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void resume(SkyDriveFile skyFile){
		if(skyFile == null) return;
		HttpHandler<File> handler = handleMaps.get(skyFile.getFileId());
		if(handler != null){
			handler.resume();
		}
	}

	/**
	 * Cancels the transfer, deletes the row and drops the file from the in-memory download map.
	 */
	public void removeDownload(SkyDriveFile skyFile){
		if(skyFile == null ) return;
		removeDbFile(skyFile);
		downLoadList.remove(skyFile.getFileId());
	}
	/**
	 * Uses db.update, which writes only to an existing row, unlike update() and saveBindingId,
	 * which use saveOrUpdate.
	 */
	public void updateSkyFile(SkyDriveFile skyFile){
		if(skyFile == null ) return;
		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.update(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean containsDownSky(String fileId){
		return handleMaps.containsKey(fileId);
	}

	/**
	 * Runs on the constructor's thread and fills downLoadList keyed by file id; uploads replace
	 * upLoadList with the query result.
	 */
	private void initDatas(){
		DbUtils db = DbUtils.create(MyApplication.myApp);
		String userid = Global.getGlobal(MyApplication.myApp).getUserId();
		try {
			List<SkyDriveFile> downLoad = db.findAll(Selector.from(SkyDriveFile.class).where("userId","=",userid).and("operationState","=",1));
			if(ListUtil.isEmpty(downLoad)) return;
			int size = downLoad.size();
			for(int i = 0 ; i < size ; i++){
				downLoadList.put(downLoad.get(i).getFileId(), downLoad.get(i));
			}
			upLoadList = db.findAll(Selector.from(SkyDriveFile.class).where("userId","=",userid).and("operationState","=",2));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when the file at getPath does not exist or the save fails. This method does
	 * not set userId or operationState, so initDatas reloads the upload later only if the caller
	 * set them (operationState 2).
	 */
	public boolean addUpLoadFile(final SkyDriveFile skyFile){
		boolean added = false;
		if(skyFile == null) return added;
		File sourceFile = new File(skyFile.getPath());
		if(!sourceFile.exists()) return added;

		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.saveOrUpdate(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
			return added;
		}
		skyFile.setState(HttpHandler.State.STARTED.value());
		// The file is sent as a multipart POST field named "file" with a 60000 timeout; the
		// skyFile callback receives progress and the result.
		HttpUtils http = new HttpUtils(60000);
		String url ="";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", sourceFile, "binary");
		HttpHandler<File> handler = http.send(HttpRequest.HttpMethod.POST, url, params, skyFile.getCallback());
		handleMaps.put(skyFile.getFileId(), handler);
		upLoadList.add(skyFile);
		added = true;
		return added;
	}


	public void removeUpload(SkyDriveFile skyFile){
		if(skyFile == null ) return;
		removeDbFile(skyFile);
		if(upLoadList != null){
			// List.remove matches through SkyDriveFile.equals.
			upLoadList.remove(skyFile);
		}
	}


	/**
	 * Returns true for any non-null file, even when the database delete throws.
	 */
	private boolean removeDbFile(SkyDriveFile skyFile){
		boolean done = false;
		if(skyFile == null) return done;
		HttpHandler<File> handler = handleMaps.get(skyFile.getFileId());
		if(handler != null){
			handler.cancel();
		}
		handleMaps.remove(skyFile.getFileId());
		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.delete(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
		done = true;
		return done;
	}


	/**
	 * Returns true for any non-null file whether or not the save succeeded; saveBindingId below
	 * has the same body.
	 */
	public boolean update(SkyDriveFile skyFile){
		boolean done = false;
		if(skyFile == null) return done;
		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.saveOrUpdate(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
		done = true;
		return done;
	}


	public boolean saveBindingId(SkyDriveFile skyFile){
		boolean done = false;
		if(skyFile == null) return done;
		DbUtils db = DbUtils.create(MyApplication.myApp);
		try {
			db.saveOrUpdate(skyFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
		done = true;
		return done;
	}
	/**
	 * 查找已上传图片
	 * */
	public List<SkyMediaInfo> findIsUploadImg(List<SkyMediaInfo> list){
		// Loops over a copy so matches can be removed from the caller's list during iteration.
		// Each image whose path has a row for this user with isUpload true is moved from the
		// passed list into the result. On a database error the loop stops and the partial result
		// is returned.
		List<SkyMediaInfo> isUploadImgList = new ArrayList<SkyMediaInfo>();

		DbUtils db = DbUtils.create(MyApplication.myApp);
		String userid = Global.getGlobal(MyApplication.myApp).getUserId();
		try {
			for(SkyMediaInfo info : new ArrayList<SkyMediaInfo>(list)){
				SkyDriveFile driveInfo = (SkyDriveFile) db.findFirst(Selector.from(SkyDriveFile.class).where("path", "=", info.path).and("userId","=",userid).and("isUpload","=",true));
				if(driveInfo != null){
					isUploadImgList.add(info);
					list.remove(info);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isUploadImgList;
	}
	/**
	 * 查找当前网盘文件下载信息
	 * */
	public SkyDriveFile findDriveFile(SkyDriveFile skyFile){
		// Checks the cache first. On a miss it queries by user and fileId and caches any row
		// found, so later lookups skip the database.
		SkyDriveFile driveInfo = null;
		if(downLoadList.containsKey(skyFile.getFileId())){
			driveInfo = downLoadList.get(skyFile.getFileId());
		}else{
			String userid = Global.getGlobal(MyApplication.myApp).getUserId();
			DbUtils db = DbUtils.create(MyApplication.myApp);
			try {
				driveInfo = (SkyDriveFile) db.findFirst(Selector.from(SkyDriveFile.class).where("userId","=",userid).and("fileId","=",skyFile.getFileId()));
				if(driveInfo != null)
				downLoadList.put(skyFile.getFileId(), driveInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return driveInfo;
	}
	/**
	 * 重缓存中查找sky文件
	 * */
	public SkyDriveFile findCacheDriveFile(SkyDriveFile skyFile){
		// Looks only in the in-memory map and never queries the database.
		if(downLoadList.containsKey(skyFile.getFileId())){
			return downLoadList.get(skyFile.getFileId());
		}else return null;
	}
}
