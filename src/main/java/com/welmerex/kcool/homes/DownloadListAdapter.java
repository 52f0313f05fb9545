/*
 * Renders a list of file downloads and turns taps on a row into actions that depend on the
 * download's state. For each row, getView prefers the DownloadManager's record over the cached
 * entry and binds names, size and status text. The status text depends on whether the saved file
 * exists and on the HttpHandler state. A tap opens a finished file on a background thread or asks
 * the user to restart a cancelled, failed or missing download. getView also hands the row's view
 * holder to the active download callback through a weak reference, so callbacks can reach the row
 * without keeping it alive. The checkbox mode and select-all flags are shared by all rows and take
 * effect when rows are rebound.
 */
package com.welmerex.kcool.homes;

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

/**下载Adapter对象*/
public class DownloadListAdapter extends BaseAdapter {

	/**上下文*/
    private Context mContext;
	/**下载信息对象*/
    private List<DownloadInfo> mDownloadInfoList;
    /**下载逻辑对象*/
    private DownloadManager mDwnloadManager;
    /**CheckBox是否显示*/
    private boolean showCheckBox;
    /**Checkbox是否全选*/
    private boolean allChecked;

    /**初始化*/
    public DownloadListAdapter(Context context, List<DownloadInfo> downloadInfoList,DownloadManager downloadManager) {
        // The list reference is stored as given, so changes the caller makes to it show once
        // update() rebinds the rows.
        mContext = context;
        mDwnloadManager = downloadManager;
        this.mDownloadInfoList = downloadInfoList;
    }

    /**设置checkbox是否显示*/
    public void setShowCheckBox(boolean showCheckBox) {
        // Takes effect only when rows are rebound, for example after update().
        this.showCheckBox = showCheckBox;
    }

    /**checkbox是否全选标志*/
    public void setAllCheck(boolean allCheck) {
        // Applies to every row at bind time. Single ticks are not stored, so rebinding resets each
        // box to this flag.
        allChecked = allCheck;
    }

    /**获取item count*/
    @Override
    public int getCount() {
        // A null list yields an empty view instead of an error.
        return mDownloadInfoList == null ? 0 : mDownloadInfoList.size();
    }

    /**获取item对象*/
    @Override
    public Object getItem(int i) {
        return mDownloadInfoList.get(i);
    }

    /**获取item id*/
    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs are not stable when the list changes.
        return i;
    }

    /**刷新数据*/
    public void update() {
        notifyDataSetChanged();
    }

    /**获取item view*/
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	
    	DownloadInfo cacheDownloadInfo = (DownloadInfo) getItem(position);
        // Looks up the manager's record by file ID and affix path so the row shows live state. The
        // cached entry is used only when the manager has none.
        DownloadInfo downInfo = mDwnloadManager.getDownloadInfoByUrl(
        		cacheDownloadInfo.getFileId(), cacheDownloadInfo.getAffixPath(), "0");
        if (downInfo == null) {
        	downInfo = cacheDownloadInfo;
        }
        DownloadItemViewHolder viewHolder;
        // A new row gets a holder built around this entry and its widgets. A recycled row's holder
        // is rebound with update(downInfo) so it follows the entry now shown.
        if (convertView == null) {
        	viewHolder = new DownloadItemViewHolder(downInfo);
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_download_list_item, null);
            viewHolder.downloadLayout = convertView.findViewById(R.id.download_layout);
            viewHolder.affixname = (TextView) convertView.findViewById(R.id.kcool_affixname);
            viewHolder.progress = (TextView) convertView.findViewById(R.id.kcool_download_progress);
            viewHolder.time = (TextView) convertView.findViewById(R.id.kcool_create_time);
            viewHolder.fileSize = (TextView) convertView.findViewById(R.id.kcool_file_size);
            viewHolder.imgtype = (ImageView) convertView.findViewById(R.id.kcool_imgtype);
            viewHolder.download = (ImageView) convertView.findViewById(R.id.kcool_download);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.kcool_file_checked);
            viewHolder.itemView = convertView;
            convertView.setTag(viewHolder);
            viewHolder.refresh();
        } else {
            viewHolder = (DownloadItemViewHolder) convertView.getTag();
            viewHolder.update(downInfo);
        }
        viewHolder.download.setVisibility(View.VISIBLE);
        viewHolder.affixname.setText(downInfo.getFileName());
        // This text is replaced near the end of the method by the interval text.
        viewHolder.time.setText(ActivityUtil.sf.format(new Date(downInfo.getCreateTime())) + downInfo.getFileId());
        // The icon is always the one for the "pdf" extension, whatever the file's real type.
        Drawable draw = ActivityUtil.getFileExtFromKnoDetail("pdf", mContext);
        viewHolder.imgtype.setBackgroundDrawable(draw);
        
		// The empty listener is set before the setChecked calls below, replacing any listener left
		// on a recycled row.
		viewHolder.cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					}
				});
        
        viewHolder.fileSize.setVisibility(View.VISIBLE);
        // A length of zero or less shows an empty size rather than a formatted 0.
        if (downInfo.getFileLength() <= 0) {
        	viewHolder.fileSize.setText("");
        } else {
        	viewHolder.fileSize.setText(ActivityUtil.FormetFileSize(downInfo.getFileLength()));
        }
        // If the file exists, SUCCESS shows 已下载 and any other state shows 未下载. If the file is
        // missing, WAITING and FAILURE get their own strings and everything else shows 未下载. So a
        // file that exists with state FAILURE reads 未下载.
        if (ActivityUtil.fileExists(downInfo.getFileSavePath())) {
            if (downInfo.getState() == HttpHandler.State.SUCCESS) {
            	viewHolder.download.setVisibility(View.GONE);
            	viewHolder.progress.setVisibility(View.VISIBLE);
            	viewHolder.progress.setText("已下载");
            } else {
            	viewHolder.progress.setVisibility(View.VISIBLE);
            	viewHolder.progress.setText("未下载");
            }
            viewHolder.time.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.time.setVisibility(View.GONE);
        	viewHolder.download.setVisibility(View.INVISIBLE);
        	viewHolder.progress.setVisibility(View.VISIBLE);
            if (downInfo.getState() == HttpHandler.State.WAITING) {
            	viewHolder.progress.setText(mContext.getResources().getString(R.string.waiting));
            } else if(downInfo.getState() == HttpHandler.State.FAILURE){
            	viewHolder.progress.setText(mContext.getResources().getString(R.string.download_fail));
            }else{
            	viewHolder.progress.setText("未下载");
            }
        }

        // Checkbox mode hides the progress text. Leaving the mode unticks the box, so re-entering
        // starts from allChecked.
        if (showCheckBox) {
        	viewHolder.cb.setVisibility(View.VISIBLE);
        	viewHolder.progress.setVisibility(View.GONE);
            if (allChecked) {
            	viewHolder.cb.setChecked(true);
            } else {
            	viewHolder.cb.setChecked(false);
            }
        } else {
        	viewHolder.cb.setChecked(false);
        	viewHolder.progress.setVisibility(View.VISIBLE);
        	viewHolder.cb.setVisibility(View.GONE);
        }

        // Final copies let the click listener capture this row's holder and entry.
        final DownloadItemViewHolder finalViewHolder = viewHolder;
        final DownloadInfo finalDownloadInfo = downInfo;
        viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Flashes the row orange for 100 ms as tap feedback.
            	finalViewHolder.downloadLayout.setBackgroundColor(Color.rgb(254,188, 45));
            	finalViewHolder.downloadLayout.postDelayed(new Runnable() {
            		  @Override
            		  public void run() {
            			  finalViewHolder.downloadLayout.setBackgroundColor(Color.WHITE);
            		  }
            		}, 100);
            	if(finalDownloadInfo != null) {
                	// LOADING, STARTED and WAITING only log. CANCELLED and FAILURE ask before
                	// restarting. SUCCESS opens the file if it still exists and otherwise asks to
                	// restart. Any other state does nothing.
                	switch (finalDownloadInfo.getState()) {
    	            case LOADING:
    	            case STARTED:
    	                Log.i("info", "STARTED");
    	                break;
    	            case CANCELLED:
    	            case FAILURE:
    	            	sureToResumeDownload(finalDownloadInfo);
    	            	break;
    	            case WAITING:
    	                Log.i("info", "WAITING");
                        break;
    	            case SUCCESS:
    	            	String fileName = finalDownloadInfo.getFileName();
    	            	// Takes the text after the last dot: "report.pdf" gives "pdf". With no
    	            	// dot, lastIndexOf returns -1, so the start is 0 and "readme" gives
    	            	// "readme".
    	            	String extType = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
    	                if(ActivityUtil.fileExists(finalDownloadInfo.getFileSavePath())) {
    	                	openFile(finalDownloadInfo, extType);
    	                } else {
    	                	sureToResumeDownload(finalDownloadInfo);
    	                }
    	                break;
    	            }
                }
            }
        });

        // Falls back to the manager's handler for this file ID and caches it on the entry, so
        // later binds skip the lookup.
        HttpHandler<File> handler = downInfo.getHandler();
        if (handler == null) {
            handler = mDwnloadManager.getHttpHandler(downInfo.getFileId());
            if (handler != null) {
               downInfo.setHandler(handler);
            }
        }
        if (handler != null) {
            RequestCallBack<File> callback = handler.getRequestCallBack();
            // For manager callbacks, a fresh DownloadRequestCallBack is set as the base callback
            // on each bind.
            if(callback instanceof DownloadManager.ManagerCallBack){
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
                managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
            }
            // A weak reference lets progress callbacks reach this holder without keeping a
            // recycled or discarded row in memory.
            callback.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
        }

        // Whatever the branches above set, the download icon ends up hidden and the time row
        // shown, now with the interval text from parseIntervalDate.
        viewHolder.download.setVisibility(View.GONE);
		viewHolder.progress.setEnabled(true);
        viewHolder.time.setVisibility(View.VISIBLE);
        viewHolder.time.setText(ActivityUtil.parseIntervalDate(mContext, downInfo.getCreateTime()));
        return convertView;
    }
    
    /**打开文件*/
    private void openFile(final DownloadInfo finalDownloadInfo, final String ext){
    	// The existence check is repeated because the file can vanish between binding and the tap.
    	if(ActivityUtil.fileExists(finalDownloadInfo.getFileSavePath())){
    		final AlertDialog mLoadingDialog = ActivityUtil.
    				ShowDialog(mContext);
    		((TextView)mLoadingDialog.findViewById(R.id.kcool_dialog_text)).setText("正在解密.....");
    		// The Handler binds to the thread calling openFile (the UI thread when a row is
    		// tapped), so the dismissal below runs there.
    		final Handler mHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityUtil.openFilePdf(finalDownloadInfo.getFileSavePath(), 
							finalDownloadInfo.getFileName(), ext, finalDownloadInfo.getFileId());
					// The dialog is dismissed only after openFilePdf returns on the worker thread.
					mHandler.post(new Runnable(){  
		                @Override  
		                public void run() {  
		                	if(mLoadingDialog != null) mLoadingDialog.dismiss();
		                }  
		            });
				}
			}).start();
    	}else{
    		sureToResumeDownload(finalDownloadInfo);
    	}
    }
    
    private void sureToResumeDownload(final DownloadInfo downloadInfo){
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener, and only the positive one restarts the
				// download.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					resumeDownload(downloadInfo);
				}
			}
		};
		AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(mContext);
		AlertDialog alert = mAlertBuilder.create();
		alert.setTitle(mContext.getResources().getString(R.string.operation_warnning));
		alert.setMessage(mContext.getResources().getString(R.string.sure_to_resume_download));
		alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getResources().getString(R.string.okay), listener);
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.kcool_cancel), listener);
		alert.show();
	}
    
    private void resumeDownload(DownloadInfo downloadInfo){
		// The saved file is deleted first, so the resumed download does not build on the old file.
		ActivityUtil.deleteFileRecursively(new File(downloadInfo.getFileSavePath()));
		try {
			mDwnloadManager.resumeDownload(downloadInfo,
					new DownloadRequestCallBack());
		} catch (DbException e) {
			// A database failure is only printed, and the list still refreshes below.
			e.printStackTrace();
		}
		// Rebinds all rows so the restarted entry shows its new state.
		update();
    }

}
