/*
 * Shows download records in an Android list, drawing each row from the download manager's matching
 * record when one exists. Each row shows name, size, time and a status text chosen from whether
 * the saved file exists and the download state, plus a checkbox for multi-select driven by
 * setShowCheckBox and setAllCheck. Tapping a row opens a finished file on a background thread
 * behind a loading dialog, or asks to delete the local file and download again. getView also
 * attaches the row's holder as user tag of the live handler's callback.
 */
package com.welmerex.kcoo.homes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadItemViewHolder;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.download.DownloadRequestCallBack;
import com.welmerex.kcool.util.ActivityUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

	private Context mContext;
	private DownloadManager mDwnloadManager;
	/**
	 * Both flags are read only in getView; call update() after changing them so the visible rows
	 * are redrawn.
	 */
	private boolean showCheckBox;
	private boolean allChecked;
	/**
	 * The caller's own list, not a copy; changes to it appear after update().
	 */
	private List<DownloadInfo> mDownloadInfoList;

	public DownloadListAdapter(
			Context mskTypeActivity,
			List<DownloadInfo> downloadInfoList,
			DownloadManager downloadManager) {
		this.mContext = mskTypeActivity;
		this.mDwnloadManager = downloadManager;
		this.mDownloadInfoList = downloadInfoList;
	}

	public void setShowCheckBox(boolean show) {
		this.showCheckBox = show;
	}

	public void setAllCheck(boolean show) {
		this.allChecked = show;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an error.
		return mDownloadInfoList == null ? 0 : mDownloadInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DownloadInfo downloadInfo = (DownloadInfo) getItem(position);
		DownloadInfo info = mDwnloadManager.getDownloadInfoByUrl(
				downloadInfo.getFileId(), downloadInfo.getAffixPath(), "0");
		if (info != null)// 下载管理器中有此记录则使用该记录显示
			downloadInfo = info;

		DownloadItemViewHolder holder;
		// A new row inflates the layout and builds its holder around this record; a recycled row
		// takes its holder from the tag and gets the new record through update().
		if (view == null) {
			holder = new DownloadItemViewHolder(downloadInfo);
			view = LayoutInflater.from(mContext).inflate(
					R.layout.kcool_layout_adapter_download_list_item, null);
			holder.downloadLayout = view.findViewById(R.id.download_layout);
			holder.affixname = (TextView) view.findViewById(R.id.kcool_affixname);
			holder.progress = (TextView) view
					.findViewById(R.id.kcool_download_progress);
			holder.time = (TextView) view.findViewById(R.id.kcool_create_time);
			holder.fileSize = (TextView) view
					.findViewById(R.id.kcool_file_size);
			holder.imgtype = (ImageView) view.findViewById(R.id.kcool_imgtype);
			holder.download = (ImageView) view.findViewById(R.id.kcool_download);
			holder.cb = (CheckBox) view.findViewById(R.id.kcool_file_checked);
			holder.itemView = view;
			view.setTag(holder);
			holder.refresh();

		} else {
			holder = (DownloadItemViewHolder) view.getTag();
			holder.update(downloadInfo);
		}
		// Final copies for the click listener below, which reads the record's state at click time.
		final DownloadItemViewHolder holderRef = holder;
		final DownloadInfo infoRef = downloadInfo; // 供监听器操作

		holder.download.setVisibility(View.VISIBLE);

		holder.affixname.setText(downloadInfo.getFileName());

		holder.time.setText(ActivityUtil.sf.format(new Date(downloadInfo
				.getCreateTime()))
				+ downloadInfo.getFileId());
		Drawable drawable = ActivityUtil.getFileExtFromKnoDetail("pdf",
				mContext);
		holder.imgtype.setBackgroundDrawable(drawable);
		// An empty listener replaces any left on a recycled row, so the setChecked calls below
		// only change the box.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		holder.fileSize.setVisibility(View.VISIBLE);
		// A length of zero or less leaves the size blank instead of showing 0.
		if (downloadInfo.getFileLength() <= 0) {
			holder.fileSize.setText("");
		} else {
			holder.fileSize.setText(ActivityUtil.FormetFileSize(downloadInfo
					.getFileLength()));
		}
		// Only an existing file in SUCCESS reads as downloaded; without the file, WAITING and
		// FAILURE get their own strings and any other state shows not downloaded.
		if (ActivityUtil.fileExists(downloadInfo.getFileSavePath())) {
			if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {// 下载完成显示为已下载
				holder.download.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setText("已下载");
			} else {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setText("未下载");
			}
			holder.time.setVisibility(View.VISIBLE);

		} else {
			holder.time.setVisibility(View.GONE);
			holder.download.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			if (downloadInfo.getState() == HttpHandler.State.WAITING) {
				holder.progress.setText(mContext.getResources().getString(
						R.string.waiting));
			} else if (downloadInfo.getState() == HttpHandler.State.FAILURE) {
				holder.progress.setText(mContext.getResources().getString(
						R.string.download_fail));
			} else {
				holder.progress.setText("未下载");
			}
		}

		if (showCheckBox) {// 多选时隐藏进度条
			holder.cb.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			// Every visible box follows allChecked; the adapter stores no per-row choice.
			if (allChecked) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
		} else {
			holder.cb.setChecked(false);
			holder.progress.setVisibility(View.VISIBLE);
			holder.cb.setVisibility(View.GONE);
		}
		// 下载列表 item点击事件
		holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flashes the row orange, then back to white after 100 ms.
				holderRef.downloadLayout.setBackgroundColor(Color.rgb(254, 188,
						45));
				holderRef.downloadLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						holderRef.downloadLayout.setBackgroundColor(Color.WHITE);
					}
				}, 100);
				if (null != infoRef) {
					// WAITING, STARTED and LOADING only log; any state not listed is ignored.
					switch (infoRef.getState()) {

					case WAITING:
						Log.i("info", "WAITING");
						break;
					case STARTED:
					case LOADING:
						Log.i("info", "STARTED");
						break;
					case SUCCESS:
						String fileName = infoRef.getFileName();
						// The extension is the text after the last dot: "book.pdf" gives "pdf"; a
						// name with no dot gives the whole name, since lastIndexOf returns -1.
						String extType = fileName.substring(
								fileName.lastIndexOf(".") + 1,
								fileName.length());
						boolean exist = ActivityUtil
								.fileExists(infoRef.getFileSavePath());
						// A SUCCESS record whose file is gone leads to the re-download prompt
						// instead.
						if (exist) {
							openFile(infoRef, extType);
						} else {
							sureToResumeDownload(infoRef);
						}
						break;
					case FAILURE:// 下载失败点击重新下载出现提示框
					case CANCELLED:
						sureToResumeDownload(infoRef);
						break;
					}
				}
			}

		});

		// 需要为下载对象重新设置callBack句柄
		HttpHandler<File> handler = downloadInfo.getHandler();
		// When the record has no handler, the manager's handler for the same file id is fetched
		// and stored on the record for later binds.
		if (handler == null) {
			handler = mDwnloadManager.getHttpHandler(downloadInfo.getFileId());
			if (handler != null) {
				downloadInfo.setHandler(handler);
			}
		}
		if (handler != null) {
			RequestCallBack<File> calBack = handler.getRequestCallBack();
			// A manager callback gets a fresh DownloadRequestCallBack as its base callback on
			// every bind.
			if (calBack instanceof DownloadManager.ManagerCallBack) {
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calBack;
				managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
			}
			// The holder is passed through a WeakReference, which does not keep a scrolled-away
			// row alive.
			calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
		}

		// These settings come last and override the state-based ones above: the download icon ends
		// up hidden and the time is shown, with the interval text replacing the earlier date text.
		holder.download.setVisibility(View.GONE);
		holder.progress.setEnabled(true);
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(ActivityUtil.parseIntervalDate(mContext,
				downloadInfo.getCreateTime()));

		return view;
	}

	/**
	 * Checks the file again, then runs ActivityUtil.openFilePdf on a new thread while a loading
	 * dialog shows; the Handler is created here on the calling thread so the dismissal is posted
	 * back to it.
	 */
	private void openFile(final DownloadInfo downloadInfo, final String ext) {
		boolean exist = ActivityUtil
				.fileExists(downloadInfo.getFileSavePath());
		if (exist) {
			final AlertDialog mLoadingDialog = ActivityUtil
					.ShowDialog(mContext);
			TextView mLoadingText = (TextView) mLoadingDialog
					.findViewById(R.id.kcool_dialog_text);
			mLoadingText.setText("正在解密.....");
			final Handler mHandler = new Handler();
			new Thread(new Runnable() {

				@Override
				public void run() {
					ActivityUtil.openFilePdf(downloadInfo.getFileSavePath(),
							downloadInfo.getFileName(), ext,
							downloadInfo.getFileId());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (null != mLoadingDialog) {
								mLoadingDialog.dismiss();
							}

						}
					});
				}
			}).start();

		} else {
			sureToResumeDownload(downloadInfo);
		}

	}

	/**
	 * 确认后删除本地文件并重新下载
	 */
	private void sureToResumeDownload(final DownloadInfo downloadInfo) {
		// which is -1 for BUTTON_POSITIVE and -2 for BUTTON_NEGATIVE; only the positive button
		// starts resumeDownload, and cancel just closes the dialog.
		DialogInterface.OnClickListener multiDeleteDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case -1:
					resumeDownload(downloadInfo);
					break;
				case -2:
					break;
				}
			}
		};

		// The alert is created first, then given title, message and both buttons, which share one
		// listener.
		AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(mContext);
		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(mContext.getResources().getString(
				R.string.operation_warnning));
		alert.setMessage(mContext.getResources().getString(
				R.string.sure_to_resume_download));
		alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getResources()
				.getString(R.string.okay), multiDeleteDialogListener);
		alert.setButton(AlertDialog.BUTTON_NEGATIVE,
				mContext.getResources().getString(R.string.kcool_cancel),
				multiDeleteDialogListener);
		alert.show();
	}

	/**
	 * Deletes the saved file, then asks the manager to resume with a new callback; a DbException
	 * is only printed, and the list is refreshed either way.
	 */
	private void resumeDownload(DownloadInfo downloadInfo) {
		// 本地删除
		File file = new File(downloadInfo.getFileSavePath());
		ActivityUtil.deleteFileRecursively(file);
		// 重新下载
		try {
			mDwnloadManager.resumeDownload(downloadInfo,
					new DownloadRequestCallBack());
		} catch (DbException e) {
			e.printStackTrace();
		}
		update();
	}
}
