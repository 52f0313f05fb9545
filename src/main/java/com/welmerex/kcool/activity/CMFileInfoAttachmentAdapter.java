/*
 * Shows a list of FileInfo attachments, and each row is matched to a download record that
 * DownloadManager looks up by file id and path. Tapping a row opens images in CMImgsLookActivity.
 * It downloads, re-downloads or opens documents and videos, depending on the record's state. Any
 * other file type shows a toast. New downloads go through download(), which checks the network and
 * asks before fetching a video over mobile data. resumeDownload deletes the saved file and starts
 * again from zero. After a change, update() redraws the list, so getView binds each row again with
 * a fresh record.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.download.DownHolder;
import com.welmerex.kcool.download.DownloadHolderRequestCallBack;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @描述 该Apadter是用来展示附件信息的
 */
public class CMFileInfoAttachmentAdapter extends BaseAdapter{
	
	
	private Context mContext;
	private ArrayList<FileInfo> mFlieList;
	private DownloadManager downloadManager;
	/**
	 * Bound to the main looper, so openFile's worker thread can post the dialog dismissal back to
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first openFile call and reused by later calls.
	 */
	private AlertDialog mLoadingDialog;
	private AlertDialog.Builder mAlertBuilder;
	/**
	 * When false, getView hides the row's download icon and progress text.
	 */
	private boolean iscanClick;
	
	/**
	 * The download manager comes from DownloadService when the adapter is built, and all rows and
	 * methods use it. The builder is shared by the confirm dialogs in openFile and
	 * sureToResumeDownload.
	 */
	public CMFileInfoAttachmentAdapter(Context ctx,ArrayList<FileInfo> flielist,boolean iscanClick){
		this.mFlieList = flielist;
		this.mContext = ctx;
		downloadManager = DownloadService.getDownloadManager(mContext);
		mAlertBuilder=new AlertDialog.Builder(ctx);
		this.iscanClick=iscanClick;
	}
	
	
	@Override
	public int getCount() {
		return mFlieList.size();
	}

	public void update(){
		this.notifyDataSetChanged();
	}
	
	@Override
	public FileInfo getItem(int position) {
		return mFlieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * The download record is fetched again on each bind; when the file has no download yet it is
	 * null, and the branches below all check for that.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileInfo fileInfo=getItem(position);
		
		final DownloadInfo downloadInfo=downloadManager.
				getDownloadInfoByUrl(fileInfo.mFileID, fileInfo.mFilePath, "1");
		
		final DownHolder itemHolder;
		// A new row gets a DownHolder that is made for the record and tagged on the view. A
		// recycled row reuses its tagged holder and only points it at the new record.
		if(convertView==null){
			itemHolder=new DownHolder(downloadInfo);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_knoaffix_item, null);
			
			itemHolder.downloadLayout=(RelativeLayout) convertView.findViewById(R.id.downloadlayout);
			itemHolder.affixname=(TextView) convertView.findViewById(R.id.kcool_affixname);
			itemHolder.download=(ImageView) convertView.findViewById(R.id.kcool_download);
			itemHolder.progress=(TextView) convertView.findViewById(R.id.kcool_progress);
			itemHolder.imgtype=(ImageView) convertView.findViewById(R.id.kcool_imgtype);
			
			convertView.setTag(itemHolder);
			itemHolder.refresh();
		}else {
			itemHolder=(DownHolder) convertView.getTag();
			itemHolder.update(downloadInfo);
		}

		itemHolder.affixname.setText(fileInfo.mFileName);
		
		String extType = fileInfo.mFileExt;
		//文件类型图标
		Drawable draw = ActivityUtil.getFileExtFromKnoDetail(extType,mContext);		
		itemHolder.imgtype.setBackgroundDrawable(draw);
		
		// While a download is running, its callback gets a DownloadHolderRequestCallBack as the
		// base callback and a weak reference to this row's holder, so progress reaches the row
		// without keeping the holder from being garbage collected.
		if (downloadInfo!=null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					managerCallBack.setBaseCallBack(new DownloadHolderRequestCallBack());
				}
				callBack.setUserTag(new WeakReference<DownHolder>(itemHolder));
			}
		}else {
			// A recycled row could still show an older file's progress, so it is cleared when the
			// file has no download record.
			itemHolder.progress.setText("");
		}
		
		
		//不可点击时隐藏下载图标和进度
		if (!iscanClick) {
			itemHolder.download.setVisibility(View.GONE);
			itemHolder.progress.setVisibility(View.GONE);
		}
		
		itemHolder.download.setVisibility(View.INVISIBLE);
		//下载，打开
		final int index=position;
		itemHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String extType = fileInfo.mFileExt;
				
				// Extensions are matched ignoring case, so "Png" and "PNG" both open in the image
				// viewer. The viewer gets a one-element list that starts at position 0.
				if("JPG".equalsIgnoreCase(extType) || "JPEG".equalsIgnoreCase(extType)
						|| "JPE".equalsIgnoreCase(extType) || "PNG".equalsIgnoreCase(extType)
						|| "PNS".equalsIgnoreCase(extType)
						|| "BMP".equalsIgnoreCase(extType) || "TIFF".equalsIgnoreCase(extType)
						|| "GIF".equalsIgnoreCase(extType)){
					
					Intent intent = new Intent();
					intent.setClass(mContext, CMImgsLookActivity.class);
	                intent.putExtra("position", 0);
	                intent.putExtra("isHideTitle", true);
					
					ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
					fileInfos.add(fileInfo);
	                intent.putExtra("fileinfo", fileInfos);
	                mContext.startActivity(intent);
	                
				}else if("doc".equalsIgnoreCase(extType) || "docx".equalsIgnoreCase(extType)
						|| "ppt".equalsIgnoreCase(extType) || "pptx".equalsIgnoreCase(extType)
						|| "xls".equalsIgnoreCase(extType) || "xlsx".equalsIgnoreCase(extType)
						|| "pdf".equalsIgnoreCase(extType) || "txt".equalsIgnoreCase(extType) 
						|| "mov".equalsIgnoreCase(extType) 
						|| "mp4".equalsIgnoreCase(extType)
						|| "3gp".equalsIgnoreCase(extType)){
					// FAILURE or CANCELLED restarts the download. SUCCESS opens the file if it
					// still exists on disk and re-downloads it if not. Any other state does
					// nothing.
					if (null != downloadInfo) {
						switch (downloadInfo.getState()) {
						case FAILURE:
						case CANCELLED:
							resumeDownload(downloadInfo);
							break;
						case SUCCESS:
							if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {
								openFile(downloadInfo,extType);
							} else {
								resumeDownload(downloadInfo);
							}
							break;
						default:
							break;
						}
					}else {
					
						// The flag becomes "1" once the user accepts the prompt below, and from
						// then on downloads start with no prompt. Any other value, "0" by default,
						// asks first.
						String downloadflag=ActivityUtil.getPreference(mContext, "downloadflag", "0");
						if ("1".equals(downloadflag)) {
							//下载
							download(mFlieList.get(index),extType);
						}else {
							//是否下载文件
							new AlertDialog.Builder(mContext)
							.setTitle("系统提示")
							.setMessage(R.string.download_file_text)
							.setPositiveButton("继续下载",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//下载
											ActivityUtil.setPreference(mContext, "downloadflag", "1");
											download(mFlieList.get(index),extType);
										}
									}).setNegativeButton("取消", null).show();
						}
					}
				}else{
					// Files that match none of the image, document or video extensions cannot be
					// previewed, so only a toast is shown.
					Toast.makeText(mContext, R.string.preview_file_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		itemHolder.progress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the progress text asks before restarting, and only for a file that
				// already has a download record.
				if (null!=downloadInfo) {
					sureToResumeDownload(downloadInfo);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 打开文件
	 * 
	 * @param downloadInfo
	 * @param ext
	 */
	private void openFile(final DownloadInfo downloadInfo,String ext) {
		// The loading dialog shows while ActivityUtil.openFilePdf runs on a background thread. The
		// dismissal is then posted through mHandler, because dialogs must be touched on the UI
		// thread.
		if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {

			AlertDialog dialog = null;
			if (mLoadingDialog == null) {
				dialog = ActivityUtil.ShowDialog(mContext);
				mLoadingDialog = dialog;
				
				TextView textView = (TextView) dialog
						.findViewById(R.id.kcool_dialog_text);
				textView.setText("正在解密.....");
			} else {
				mLoadingDialog.show();
			}

			final String exts=ext;
			new Thread(new Runnable() {
				@Override
				public void run() {

					ActivityUtil.openFilePdf(downloadInfo.getFileSavePath(),
							downloadInfo.getFileName(), exts, downloadInfo.getFileId());

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
							}
						}
					});
				}
			}).start();

		} else {
			// When the file is gone, the user is asked, and only the positive button restarts the
			// download; the negative button shares the listener but does nothing.
			DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						resumeDownload(downloadInfo);
					}
				}
			};
			final AlertDialog alert = mAlertBuilder.create();
			alert.setTitle(mContext.getResources().getString(
					R.string.operation_warnning));
			alert.setMessage(mContext.getResources().getString(
					R.string.file_not_exist));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext
					.getResources().getString(R.string.okay), dialogClick);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
					.getResources().getString(R.string.kcool_cancel),
					dialogClick);
			alert.show();
		}
	}
	
	/**
	 * 确认是否开始下载
	 * 
	 * @param downloadInfo
	 */
	private void sureToResumeDownload(final DownloadInfo downloadInfo) {
		DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					resumeDownload(downloadInfo);
				}
			}
		};
		final AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(mContext.getResources().getString(
				R.string.operation_warnning));
		alert.setMessage(mContext.getResources().getString(
				R.string.sure_to_resume_download));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext
				.getResources().getString(R.string.okay), dialogClick);
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
				.getResources().getString(R.string.kcool_cancel), dialogClick);
		alert.show();
	}

	/**
	 * Without a network it shows a toast and returns. Videos (mov, mp4, 3gp) off Wi-Fi need the
	 * user to confirm first, and the return stops the download from starting before that choice.
	 * Any other file is added straight away. addNewDownload gets a fixed "1" and the same flags on
	 * both paths; a DbException shows a toast, and the list is redrawn either way.
	 */
	private void download(final FileInfo fileInfo, String ext) {

		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		if ("mov".equalsIgnoreCase(ext)
				|| "mp4".equalsIgnoreCase(ext)
				|| "3gp".equalsIgnoreCase(ext)) {
			if(!ActivityUtil.isWifi(mContext)){
				AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
						.setMessage("您正在使用手机流量，是否继续下载?")
						.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									downloadManager.addNewDownload(fileInfo.mFileID, "1",
											fileInfo.mFileName,fileInfo.mFilePath,true, false,null);
									} catch (DbException e) {
									Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
									update();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null)
						.show();
				// The size from ActivityUtil.sp2px for 8sp is passed to every TextView in the
				// dialog.
				int size=ActivityUtil.sp2px(mContext, 8.0F); 
				setDialogFontSize(dialog, size);
				return;
			}
		}
		try {
			downloadManager.addNewDownload(fileInfo.mFileID, "1",
					fileInfo.mFileName,fileInfo.mFilePath,true, false,null);
			} catch (DbException e) {
			Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		update();
	}
	
	/**
	 * 继续下载
	 */
	private void resumeDownload(final DownloadInfo downloadInfo) {
		// 先删除已存储的文件，再从头下载
		ActivityUtil.deleteFileRecursively(new File(downloadInfo.getFileSavePath()));
		try {
			// The state and progress are reset before resuming, so the record and the row begin
			// again from zero and not from the old progress. A DbException is only printed, and
			// the list is redrawn anyway.
			downloadInfo.setState(HttpHandler.State.WAITING);
			downloadInfo.setProgress(0L);
			downloadManager.resumeDownload(downloadInfo,new DownloadHolderRequestCallBack());
		} catch (DbException e) {
			e.printStackTrace();
		}
		update();
	}
	/**
	 * 设置提示框内文字大小
	 * @param dialog
	 * @param dialogFontSize
	 */
	private void setDialogFontSize(AlertDialog dialog, int dialogFontSize) {
		Window window = dialog.getWindow();
		View decor = window.getDecorView();
		setViewFontSize(decor, dialogFontSize);
	}
	/**
	 * Walks the view tree depth first and recurses into each ViewGroup, then sets the size on each
	 * TextView it finds except the one whose text is exactly "温馨提示", the title used in download().
	 */
	private void setViewFontSize(View view, int dialogFontSize) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = viewGroup.getChildAt(i);
				setViewFontSize(v, dialogFontSize);
			}
		}else if (view instanceof TextView) {
			TextView textview=(TextView) view;
			
			if(!textview.getText().toString().equals("温馨提示")){
				textview.setTextSize(dialogFontSize);
			}
		}
	}
}
