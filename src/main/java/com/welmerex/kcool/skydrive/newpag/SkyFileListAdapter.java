/*
 * Shows one level of a cloud-drive folder tree as list rows, one per file or folder, with a
 * synthetic back row first whenever the bound folder has a parent. Callers bind a folder with
 * bindFile and then call update. Tapping a folder rebinds and either redraws from its cached
 * children or hands it to the IFolderClicked listener to load them. Tapping the back row restores
 * any snapshot kept by saveOriginalData and rebinds to the parent. Tapping a file opens an image
 * viewer, starts, restarts or cancels a download through the SkyDriveDownUpManage singleton, or
 * opens a downloaded document on a worker thread, while download callbacks find the visible row
 * through mapViewHolders.
 */
package com.welmerex.kcool.skydrive.newpag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsLookActivity;
import com.welmerex.kcool.activity.MyApplication;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.reading.util.FileUtil;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.skydrive.SkyDriveDownUpManage;
import com.welmerex.kcool.skydrive.SkyDriveFile;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkyFileListAdapter extends BaseAdapter {
	/**
	 * Folder whose contents the rows show; both update methods dereference it, so bindFile must
	 * have run with a non-null folder first.
	 */
	private SkyDriveFile currentInfo;
	private Context context;
	private Handler mHandler = new Handler();
	private AlertDialog mLoadingDialog;
	private IFolderClicked folderListener;
	private List<SkyDriveFile> list = new ArrayList<SkyDriveFile>();
	/**
	 * Maps a file id to the holder currently drawing that file; getView moves entries as rows are
	 * recycled, and folder navigation clears it so callbacks for the previous level find no row.
	 */
	private HashMap<String, ViewHolder> mapViewHolders = new HashMap<String, ViewHolder>();
	/**
	 * Per folder id, a copy of the rows minus the first one, stored by saveOriginalData and handed
	 * back as that folder's children when the back row is tapped while it is bound.
	 */
	private HashMap<String, List<SkyDriveFile>> maps = new HashMap<String, List<SkyDriveFile>>();
	/**
	 * Extension value that marks the synthetic back row and keeps it apart from real folders.
	 */
	public static final String BACK = "BACK";
	
	
	
	public SkyFileListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * A null argument is ignored, so the previously bound folder stays current.
	 */
	public void bindFile(SkyDriveFile info){
		if (null!=info) {
			this.currentInfo = info;
		}
	}
	/**
	 * Rows come from the bound folder's own children; with no children only the back row, if any,
	 * remains.
	 */
	public void update(){
		list.clear();
		insertBack(currentInfo);
		if (!ListUtil.isEmpty(this.currentInfo.getChilds())) {
			list.addAll(this.currentInfo.getChilds());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Like update() but takes rows from the given list, which must not be null because it is
	 * passed straight to addAll.
	 */
	public void update(List<SkyDriveFile> data){
		list.clear();
		insertBack(currentInfo);
		list.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first snapshot per folder id is kept; later calls for the same id change nothing
	 * until the back row consumes and removes it. remove(0) drops the first row, which is the back
	 * row whenever the bound folder has a parent.
	 */
	public void saveOriginalData(){
		if (!ListUtil.isEmpty(list)) {
			if (!maps.containsKey(this.getCurrentInfo().getFileId())) {
				ArrayList<SkyDriveFile> datas = new ArrayList<SkyDriveFile>();
				datas.addAll(list);
				datas.remove(0);
				maps.put(this.getCurrentInfo().getFileId(), datas);	
			}
		}
	}
	
	/**
	 * The back row stores the bound folder's parent, so tapping it can rebind straight to that
	 * parent.
	 */
	private void insertBack(SkyDriveFile info) {
		if (info.getParent() != null) {
			SkyDriveFile back = new SkyDriveFile();
			back.setName("返回上级目录..");
			back.setDirectory(true);
			back.setFileExt(BACK);
			back.setParent(info.getParent());
			list.add(back);
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sky_down_file_layout, null);
			holder = new ViewHolder();
			holder.file_image = (ImageView) convertView
					.findViewById(R.id.file_image);
			holder.file_down_tv = (TextView) convertView
					.findViewById(R.id.file_down_img);
			holder.file_name_tv = (TextView) convertView
					.findViewById(R.id.file_name_tv);
			holder.file_date_tv = (TextView) convertView
					.findViewById(R.id.file_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SkyDriveFile obj = list.get(position);
		
		// Prefers the download manager's record of the same file, so the state and progress of a
		// running or finished download win over the listing's copy.
		SkyDriveFile o = SkyDriveDownUpManage.getInstance().findDriveFile(obj);
		final SkyDriveFile info = o != null ? o : obj;
		// A recycled holder still registered under the file it showed before is unregistered
		// first, so callbacks for that old file no longer reach this row.
		if (mapViewHolders.containsValue(holder)) {
			mapViewHolders.remove(holder.itemObj.getFileId());
		}
		mapViewHolders.put(info.getFileId(), holder);
		holder.itemObj = info;
		holder.file_name_tv.setText(info.getName());
		// Folders and the back row show only an icon and name; the size and status text is hidden.
		if (info.isDirectory()) {
			holder.file_image.setImageResource(R.drawable.kcool_news_wenjian);
			if (!TextUtils.isEmpty(info.getFileExt())&&info.getFileExt().equals(BACK)) {
				holder.file_date_tv.setVisibility(View.GONE);
			}else{
				holder.file_date_tv.setVisibility(View.GONE);
			}
			holder.file_down_tv.setVisibility(View.GONE);
		} else {
			Drawable drawable = ActivityUtil.getFileExtFromKnoDetail(
					info.getFileExt(), context);
			holder.file_image.setImageDrawable(drawable);
			holder.file_down_tv.setVisibility(View.VISIBLE);
			// Every ".0" is removed from the formatted size, so a size formatted with 2.0 shows 2.
			String fileSize = ActivityUtil.FormetFileSize(info.getFileLength())
					.replaceAll("\\.0", "");
			// Failed, waiting and cancelled files show their size, loading shows the percent, and
			// success and started show fixed labels; any other state leaves the text a recycled
			// row showed before.
			if (info.getState() == HttpHandler.State.FAILURE.value()
					|| info.getState() == HttpHandler.State.WAITING.value()
					|| info.getState() == HttpHandler.State.CANCELLED.value()) {
				holder.file_down_tv.setText(fileSize);
			} else if (info.getState() == HttpHandler.State.LOADING.value()) {
				holder.file_down_tv.setText(info.getProgress() + "%");
			} else if (info.getState() == HttpHandler.State.SUCCESS.value()) {
				holder.file_down_tv.setText("已下载");
			} else if (info.getState() == HttpHandler.State.STARTED.value()) {
				holder.file_down_tv.setText("等待下载");
			}
		}
		
		// Final copies captured by the listener, so a tap acts on the file and holder bound when
		// this row was last drawn.
		final ViewHolder clickedHolder = holder;
		final SkyDriveFile  clicked = info;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFileClick(clicked,clickedHolder);
			}
		});
		return convertView;
	}

	private void onFileClick(SkyDriveFile info, ViewHolder holder) {
		if (info.isDirectory()) {
			// Back row: restores the saved children of the folder being left and drops that
			// snapshot before rebinding to the parent and redrawing.
			if (!TextUtils.isEmpty(info.getFileExt())&&info.getFileExt().equals(BACK)) {
				mapViewHolders.clear();
				List<SkyDriveFile> datas = maps.get(this.currentInfo.getFileId());
				if (!ListUtil.isEmpty(datas)) {
					this.currentInfo.setChilds(datas);
					maps.remove(this.currentInfo.getFileId());
				}
				bindFile(info.getParent());
				update();
			}else{
				// A real folder is bound at once; without cached children the listener is expected
				// to load them and refresh, otherwise the rows are rebuilt from the cache.
				mapViewHolders.clear();
				bindFile(info);
				if (ListUtil.isEmpty(info.getChilds())) {
					if (folderListener != null) {
						folderListener.onFolderClicked(info);
					}
				}else {
					update();
				}
			}
		} else {
			// The callback is attached before down so that any download started there reports into
			// this adapter.
			setCallback(info);
			if (!FileUtil.isImage(info.getFileExt())) {
				if (info.getState() == HttpHandler.State.CANCELLED.value()) {
					holder.file_down_tv.setText("等待下载");
				}
			}
			down(info);
		}
	}

	/**
	 * Installed once per file; a file that already carries a callback keeps it.
	 */
	private void setCallback(final SkyDriveFile info) {
		if (info.getCallback() == null) {
			info.setCallback(new RequestCallBack<File>() {
				@Override
				public void onStart() {
					// The row is touched only when isCurrentView finds a holder still registered
					// for this file.
					if (isCurrentView(this)) {
						ViewHolder holder = mapViewHolders.get(info.getFileId());
						info.setState(HttpHandler.State.STARTED.value());
						SkyDriveDownUpManage.getInstance().update(info);
						holder.file_down_tv.setText("等待下载");
					}
				}

				@Override
				public void onSuccess(ResponseInfo<File> response) {
					// State and path reach the manager before the visibility check, so the row
					// shows the finished state when it is drawn again even if it was off screen.
					info.setState(HttpHandler.State.SUCCESS.value());
					info.setPath(response.result.getAbsolutePath());
					SkyDriveDownUpManage.getInstance().update(info);
					SkyFileListAdapter.this.notifyDataSetChanged();
					
					if (isCurrentView(this)) {
						ViewHolder holder = mapViewHolders.get(info.getFileId());
						holder.file_down_tv.setText("已下载");
					}
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// Progress is stored only once the state is LOADING, which is set only while
					// the row is visible; so the first visible onLoading shows the old percent and
					// later calls store new ones, e.g. current 512 of total 2048 gives 25.
					if (info.getState() == HttpHandler.State.LOADING.value()) {
						float progress = ((float) current / total) * 100;
						info.setProgress((int) progress);
						SkyDriveDownUpManage.getInstance().update(info);
					}
					if (isCurrentView(this)) {
						info.setState(HttpHandler.State.LOADING.value());
						ViewHolder holder = mapViewHolders.get(info.getFileId());
						holder.file_down_tv.setText(info.getProgress() + "%");
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					// The failure is recorded whether or not the row is visible; a later tap on a
					// FAILURE file goes through resumeDownload.
					info.setState(HttpHandler.State.FAILURE.value());
					SkyDriveDownUpManage.getInstance().update(info);
					if (isCurrentView(this)) {
						ViewHolder holder = mapViewHolders.get(info.getFileId());
						holder.file_down_tv.setText("下载失败");
					}
				}
			});
		}
	}

	/**
	 * Reads the file from the callback's user tag and returns true only when a holder is
	 * registered under its id and still holds a file with that id.
	 */
	public boolean isCurrentView(RequestCallBack<File> req) {
		SkyDriveFile item = (SkyDriveFile) req.getUserTag();
		boolean current = false;
		ViewHolder v = mapViewHolders.get(item.getFileId());
		if (v == null) {
			current = false;
		} else {
			SkyDriveFile o = v.itemObj;
			current = item.getFileId().equals(o.getFileId());
		}
		return current;
	}
	
	/**
	 * Images open in the viewer from a download URL without a local copy; the listed document and
	 * video extensions act by download state; any other type only gets a toast and its size text
	 * back.
	 */
	private void down(SkyDriveFile info){
		ViewHolder holder = mapViewHolders.get(info.getFileId());
		String extType = info.getFileExt();
		if (FileUtil.isImage(extType)) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.mFileID = info.getFileId();
			fileInfo.mFileName = info.getName();
			// The viewer receives a one-item list whose path is the URL built from the file id.
			fileInfo.mFilePath = toImagePath(info.getFileId());
			ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
			fileInfos.add(fileInfo);
			Intent intent = new Intent();
			intent.setClass(context, CMImgsLookActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("fileinfo", fileInfos);
			intent.putExtra("isHideTitle", true);
			context.startActivity(intent);
		} else if ("doc".equalsIgnoreCase(extType) == true
				|| "docx".equalsIgnoreCase(extType) == true
				|| "ppt".equalsIgnoreCase(extType) == true
				|| "pptx".equalsIgnoreCase(extType) == true
				|| "xls".equalsIgnoreCase(extType) == true
				|| "xlsx".equalsIgnoreCase(extType) == true
				|| "pdf".equalsIgnoreCase(extType) == true
				|| "txt".equalsIgnoreCase(extType) == true
				|| "mov".equalsIgnoreCase(extType) == true
				|| "mp4".equalsIgnoreCase(extType) == true
				|| "3gp".equalsIgnoreCase(extType) == true) {// 文档类别
			if (null != info) {
				// Waiting, started and loading files ask whether to cancel; cancelled ones are
				// queued fresh; failed ones are wiped and queued again; successful ones open when
				// the file is still on disk and are downloaded again otherwise.
				if (info.getState() == HttpHandler.State.WAITING.value()
						|| info.getState() == HttpHandler.State.STARTED.value()
						|| info.getState() == HttpHandler.State.LOADING.value()) {
					stopLocalBook(info,holder);
				} else if (info.getState() == HttpHandler.State.CANCELLED.value()) {
					download(info, extType);
				} else if (info.getState() == HttpHandler.State.FAILURE.value()) {
					resumeDownload(info);
				} else if (info.getState() == HttpHandler.State.SUCCESS.value()) {
					if (ActivityUtil.fileExists(info.getPath())) {
						openFile(info, extType);
					} else {
						download(info, extType);
					}
				}
			}
		} else {
			Toast.makeText(context, R.string.preview_file_error,
					Toast.LENGTH_LONG).show();
			String fileSize = ActivityUtil.FormetFileSize(info.getFileLength())
					.replaceAll("\\.0", "");
			holder.file_down_tv.setText(fileSize);
		}
	}
	
	public SkyDriveFile getCurrentInfo(){
		return this.currentInfo;
	}

	/**
	 * The loading dialog is built on first use and reused after that; opening runs on a new thread
	 * and the dismissal is posted through mHandler, which belongs to the thread that constructed
	 * the adapter.
	 */
	private void openFile(final SkyDriveFile downloadInfo, final String ext) {
		if (ActivityUtil.fileExists(downloadInfo.getPath())) {
			if (mLoadingDialog == null) {
				mLoadingDialog = ActivityUtil.ShowDialog(context);
				TextView title = (TextView) mLoadingDialog
						.findViewById(R.id.kcool_dialog_text);
				title.setText("正在解密.....");
			} else {
				mLoadingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityUtil.openFilePdf(downloadInfo.getPath(),
							downloadInfo.getName(), ext,
							downloadInfo.getFileId());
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
			// When the file is missing, the first button wipes any leftover and queues it again
			// through resumeDownload; the second only closes the dialog.
			DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON1:
						resumeDownload(downloadInfo);
						break;
					case DialogInterface.BUTTON2:
						break;
					}
				}
			};
			AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.setTitle(context.getResources().getString(
					R.string.operation_warnning));
			alert.setMessage(context.getResources().getString(
					R.string.file_not_exist));
			alert.setButton(
					DialogInterface.BUTTON1,
					context.getResources().getString(R.string.okay),
					dialogOnclicListener);
			alert.setButton(
					DialogInterface.BUTTON2,
					context.getResources().getString(R.string.kcool_cancel),
					dialogOnclicListener);
			alert.show();
		}
	}

	/**
	 * Without a network only a toast appears and nothing is queued; video types off Wi-Fi are
	 * queued only after the user confirms, while every other type is queued at once.
	 */
	private void download(final SkyDriveFile downloadInfo, String ext) {
		if (!ActivityUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			if ("mov".equalsIgnoreCase(ext) == true
					|| "mp4".equalsIgnoreCase(ext) == true
					|| "3gp".equalsIgnoreCase(ext) == true) {// 视频类别
				if (!ActivityUtil.isWifi(context)) {
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("您正在使用手机流量,是否继续下载?")
							.setPositiveButton("继续下载",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											SkyDriveDownUpManage.getInstance().addDownLoadFile(
													downloadInfo,
													"10");
											dialogInterface.dismiss();
										}
									})
							.setNegativeButton("取消", null).show();
					// The size change runs after show(), once the dialog's views exist, and
					// applies sp2px of 8 to each text except the title.
					int sysLeSize = ActivityUtil.sp2px(context,8);
					setDialogFontSize(dialog, sysLeSize);
				} else {
					SkyDriveDownUpManage.getInstance().addDownLoadFile(
							downloadInfo,
							"10");
				}
			} else {
				SkyDriveDownUpManage.getInstance().addDownLoadFile(
						downloadInfo,
						"10");
			}

		}
	}

	/**
	 * Deletes any local copy, drops the manager's record and resets state to CANCELLED with 0
	 * progress before queuing, so the row shows the size again until callbacks report the start.
	 */
	private void resumeDownload(final SkyDriveFile downloadInfo) {
			if (!TextUtils.isEmpty(downloadInfo.getPath())) {
				ActivityUtil.deleteFileRecursively(new File(downloadInfo.getPath()));
			}
			SkyDriveDownUpManage.getInstance().removeDownload(downloadInfo);
			downloadInfo.setState(HttpHandler.State.CANCELLED.value());
			downloadInfo.setProgress(0);
			SkyDriveDownUpManage.getInstance().addDownLoadFile(downloadInfo,"10");
	}
	
	private void setDialogFontSize(AlertDialog dialog, int size) {
		Window win = dialog.getWindow();
		View view = win.getDecorView(); // 获取window的顶级View
		setViewFontSize(view, size); // 设置view的字体
	}

	/**
	 * Walks the view tree recursively: groups recurse into each child, and each TextView whose
	 * text differs from the title string gets the new size; other views are left alone.
	 */
	private void setViewFontSize(View view, int size) {
		if (view instanceof ViewGroup) { // 为ViewGroup则递归设置
			ViewGroup vp = (ViewGroup) view;
			int count = vp.getChildCount();
			for (int i = 0; i < count; i++) {
				setViewFontSize(vp.getChildAt(i), size);
			}
		} else if (view instanceof TextView) { // 找到TextView则设置其字体大小
			TextView textview = (TextView) view;
			if (textview.getText().toString().equals("温馨提示") == false) {
				textview.setTextSize(size);
			}
		}

	}
	
	/**
	 * The positive button only closes the dialog; the negative one stops the transfer through the
	 * manager and redraws so the row picks up the manager's new state.
	 */
	private void stopLocalBook(final SkyDriveFile downloadInfo,final ViewHolder holder) {
		new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(R.string.download_file_text)
				.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SkyDriveDownUpManage.getInstance().stopAction(downloadInfo);
						notifyDataSetChanged();
					}
				}).show();
	}
	

	/**
	 * itemObj is the file the row last drew; getView uses it to unregister the old id, and
	 * isCurrentView compares ids with it.
	 */
	class ViewHolder {
		ImageView file_image;
		TextView file_down_tv;
		TextView file_name_tv;
		TextView file_date_tv;
		SkyDriveFile itemObj;
	}
	
	public void setFolderListener(IFolderClicked folderListener){
		this.folderListener = folderListener;
	}
	
	public interface IFolderClicked{
		void onFolderClicked(SkyDriveFile folder);
	}

	/**
	 * The server base from Global is joined straight to the query text, so it must already end
	 * where the method parameter can follow; session id, user id, type 10 and the file id are
	 * appended in that order.
	 */
	public String toImagePath(String fileId) {
		return Global.getGlobal(MyApplication.myApp).getKcool_download_server()
				+ "method=download" + "&sessionId="
				+ Global.getGlobal(MyApplication.myApp).getSessionId() + "&userId="
				+ Global.getGlobal(MyApplication.myApp).getUserId()
				+ "&type="
				+ 10 + "&affixId=" + fileId;
	}
	
}
