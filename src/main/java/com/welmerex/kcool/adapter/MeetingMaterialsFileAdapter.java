/*
 * Lists meeting files and lets the user view them. Each tap is handled by file extension: image
 * types open CMImgsLookActivity, document types are opened or downloaded, and any other type only
 * shows a toast. Each row is matched to the DownloadManager record for the file's id and path.
 * While a transfer is running, its callback is pointed at the row's DownHolder through a weak
 * reference, so progress shows in the visible row. The first download needs the user's
 * confirmation unless the "downloadflag" preference is already "1". After that, restarts go
 * through resumeDownload and the list is redrawn through update.
 */
package com.welmerex.kcool.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsLookActivity;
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

public class MeetingMaterialsFileAdapter extends BaseAdapter {

	private Context mContext;
	private DownloadManager downloadManager;
	/**
	 * One shared builder produces every confirmation dialog; each call to create() gives a new
	 * AlertDialog.
	 */
	private AlertDialog.Builder mAlertBuilder;

	private ArrayList<FileInfo> mFlieList;
	private boolean iscanClick;
	
	public MeetingMaterialsFileAdapter(Context pContext, ArrayList<FileInfo> files, boolean isCanClick) {
		mFlieList = files;
		mContext = pContext;
		downloadManager = DownloadService.getDownloadManager(pContext);
		mAlertBuilder = new AlertDialog.Builder(pContext);
		iscanClick = isCanClick;
	}

	@Override
	public int getCount() {
		return mFlieList.size();
	}
	
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public FileInfo getItem(int position) {
		return mFlieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		final FileInfo fileInfo = getItem(position);
		// The DownloadInfo may be null. The code treats null as a file not yet downloaded, and
		// clicks then go to the first-download path.
		final DownloadInfo downloadInfo = downloadManager.getDownloadInfoByUrl(
				fileInfo.mFileID, fileInfo.mFilePath,
				"1");
		final int index = position;
		DownHolder holder = null;

		if (convertView == null) {
			holder = new DownHolder(downloadInfo);
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_meeting_file_item, null);
			holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.downloadlayout);
			holder.affixname = (TextView) convertView.findViewById(R.id.kcool_affixname);
			holder.download = (ImageView) convertView.findViewById(R.id.kcool_download);
			holder.progress = (TextView) convertView.findViewById(R.id.kcool_progress);
			holder.imgtype = (ImageView) convertView.findViewById(R.id.kcool_imgtype);
			convertView.setTag(holder);
			
			// A fresh holder is built around its DownloadInfo and refreshed. A reused holder is
			// instead rebound with update, because a recycled row may now show a different file.
			holder.refresh();
		} else {
			holder = (DownHolder) convertView.getTag();
			holder.update(downloadInfo);
		}

		holder.affixname.setText(fileInfo.mFileName);
		String extType = fileInfo.mFileExt;
		Drawable draw = ActivityUtil.getFileExtFromKnoDetail(extType, mContext);
		holder.imgtype.setBackgroundDrawable(draw);
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			// A handler exists only for a transfer the manager is tracking. Its base callback is
			// replaced, and the user tag is set to this holder, so progress updates reach the row
			// that currently shows the file. A WeakReference does not keep the holder reachable
			// after the row is gone.
			if (handler != null) {
				RequestCallBack<File> calllBack = handler.getRequestCallBack();
				if (calllBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calllBack;
					managerCallBack.setBaseCallBack(new DownloadHolderRequestCallBack());
				}
				calllBack.setUserTag(new WeakReference<DownHolder>(holder));
			}
		} else {
			holder.progress.setText("");
		}
		if(!iscanClick) {
			holder.download.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
		}
		// This runs after the check above, so the download icon ends INVISIBLE in every case. Only
		// the progress text stays GONE when iscanClick is false.
		holder.download.setVisibility(View.INVISIBLE);

		holder.downloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String extType = fileInfo.mFileExt;
				// Matches the extension without regard to case. For example, "Png" counts as an
				// image and goes straight to the viewer without any download.
				if (! ("JPG".equalsIgnoreCase(extType) || "JPEG".equalsIgnoreCase(extType) || "JPE".equalsIgnoreCase(extType)
						|| "PNG".equalsIgnoreCase(extType) || "PNS".equalsIgnoreCase(extType) || "BMP".equalsIgnoreCase(extType)
						|| "TIFF".equalsIgnoreCase(extType) || "GIF".equalsIgnoreCase(extType))) {
					if (! ("doc".equalsIgnoreCase(extType) || "docx".equalsIgnoreCase(extType) || "ppt".equalsIgnoreCase(extType) 
							|| "pptx".equalsIgnoreCase(extType) || "xls".equalsIgnoreCase(extType) || "xlsx".equalsIgnoreCase(extType) 
							|| "pdf".equalsIgnoreCase(extType) || "txt".equalsIgnoreCase(extType))) {
						Toast.makeText(mContext, R.string.preview_file_error, Toast.LENGTH_LONG).show();
					}else{
						if (downloadInfo != null) {
							// SUCCESS with the saved file present opens it; SUCCESS with the file
							// missing restarts the download. FAILURE and CANCELLED also restart
							// it. Waiting or running states ignore the tap.
							switch (downloadInfo.getState()) {
							case SUCCESS:
								if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {
									openFile(downloadInfo);
								} else {
									resumeDownload(downloadInfo);
								}
								break;

							case FAILURE:
							case CANCELLED:
								resumeDownload(downloadInfo);
								break;

							default:
								break;
							}
						} else {
							
							// The flag defaults to "0". Confirming the dialog once stores "1", so
							// later first downloads start without asking.
							String flag = ActivityUtil
									.getPreference(mContext, "downloadflag", "0");
							if("1".equals(flag))  {
								download(mFlieList.get(index));
							} else {
								new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage(R.string.download_file_text)
										.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ActivityUtil
														.setPreference(
																mContext,
																"downloadflag",
																"1");
												download(mFlieList.get(index));
											}
										}).setNegativeButton("取消", null).show();
							}
						}
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, CMImgsLookActivity.class);
					// The viewer gets a one-item list, so the starting position is always 0.
					intent.putExtra("position", 0);

					ArrayList<FileInfo> photo = new ArrayList<FileInfo>();
					photo.add(fileInfo);
					intent.putExtra("fileinfo", photo);

					mContext.startActivity(intent);
				}
			}
		});

		holder.progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (downloadInfo != null) {
					// Tapping the progress text asks for confirmation before restarting a known
					// download from zero.
					sureToResumeDownload(downloadInfo);
				}
			}
		});

		return convertView;
	}

	private void openFile(final DownloadInfo downloadInfo) {
		// Existence is checked again here. If the file is missing, the user can restart the
		// download or cancel.
		if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {
			ActivityUtil.openFilePdf(downloadInfo.getFileSavePath(), downloadInfo.getFileName(), downloadInfo.getFileId());
		} else {
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						resumeDownload(downloadInfo);
					}
				}
			};
			AlertDialog alert = mAlertBuilder.create();
			alert.setTitle(mContext.getResources().getString(R.string.operation_warnning));
			alert.setMessage(mContext.getResources().getString(R.string.file_not_exist));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.okay), buttonListener);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.kcool_cancel), buttonListener);
			alert.show();
		}
	}

	private void sureToResumeDownload(final DownloadInfo downloadInfo) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					resumeDownload(downloadInfo);
				}
			}
		};
		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(mContext.getResources().getString(R.string.operation_warnning));
		alert.setMessage(mContext.getResources().getString(R.string.sure_to_resume_download));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.okay), buttonListener);
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.kcool_cancel), buttonListener);
		alert.show();
	}
	
	private void download(FileInfo fileInfo) {
		try {
			downloadManager.addNewDownload(fileInfo.mFileID,
					"1",
					fileInfo.mFileName,// 文件名。
					fileInfo.mFilePath,// 文件绝对路径。
					true, // 是否支持断点续传
					false, // 文件保存后 是否重命名
					null);
		} catch (DbException e) {
			Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Redraws so that getView looks up the newly added DownloadInfo and binds the row to it.
		// This runs even when adding failed.
		update();
	}
	
	private void resumeDownload(DownloadInfo downloadInfo) {
		// The saved file is deleted and progress reset to 0 before resuming, so the transfer
		// starts again from the beginning rather than continuing.
		File file = new File(downloadInfo.getFileSavePath());
		ActivityUtil.deleteFileRecursively(file);
		try {
			downloadInfo.setState(HttpHandler.State.WAITING);
			downloadInfo.setProgress(0L);
			downloadManager.resumeDownload(downloadInfo, new DownloadHolderRequestCallBack());
		} catch (DbException e) {
			e.printStackTrace();
		}
		update();
	}

}
