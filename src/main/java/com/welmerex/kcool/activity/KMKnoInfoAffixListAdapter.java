/*
 * Shows the attachments of one knowledge entry as list rows and decides what tapping a row does.
 * For each row, getView looks up the matching DownloadInfo by attachment id and URL through the
 * shared DownloadManager and binds it to a recycled DownHolder. A type "0" row opens the entry's
 * text. Image extensions open an image viewer. Document and video extensions restart, open or
 * start a download depending on the stored state and on whether the file exists. Downloads and
 * restarts refresh the list through update(). A background thread opens the file and hands
 * dismissal of the loading dialog back to the main thread through mHandler.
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
import android.util.Log;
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
import com.welmerex.kcool.download.DownloadRequestCallBack;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.model.Affix;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NewApi") public class KMKnoInfoAffixListAdapter extends BaseAdapter{
    /**
     * Backing list, held by reference and not copied; positions and the last-row check read it
     * directly, so callers should call update() after changing it.
     */
    private ArrayList<Affix>mAffixList;
	private DownloadManager downloadManager;
	private AlertDialog.Builder mAlertBuilder;
	/**
	 * Loading dialog created on the first open and reused for later opens.
	 */
	private AlertDialog mLoadingDialog;
	private Context mContext;
	/**
	 * Bound to the main looper so work posted from the file-opening thread can touch dialogs.
	 */
	private Handler mHandler;
   
	
	public KMKnoInfoAffixListAdapter(Context context,ArrayList<Affix>arrayList)
	{
		mAffixList=arrayList;
		mContext=context;
		downloadManager = DownloadService.getDownloadManager(context);
        mAlertBuilder = new AlertDialog.Builder(context);
        mHandler=new Handler(Looper.getMainLooper());
	}

	@Override
	public int getCount() {
		return mAffixList.size();
	}
	
	/**
	 * Re-renders every visible row, which re-reads each row's DownloadInfo from the manager in
	 * getView.
	 */
	public void update(){
        notifyDataSetChanged();
	}

	@Override
	public Affix getItem(int position) {
		return mAffixList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Affix affix=getItem(position);
		Log.d("affixlog", "affix="+affix.mFileUrl);
		// May be null when no download exists yet for this attachment; the click and progress
		// handlers below capture this value.
		final DownloadInfo downloadInfo =downloadManager.getDownloadInfoByUrl(affix.mAffixId,affix.mFileUrl,"0");
		final DownHolder holder;
		RelativeLayout downloadLayout;
		if (convertView == null) {  
		    // Fresh rows build a holder around the current download info; recycled rows below
		    // rebind their existing holder through update().
		    holder = new DownHolder(downloadInfo);  		   
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.kcool_layout_adapter_knoaffix_item, null);  
		    downloadLayout=(RelativeLayout)convertView.findViewById(R.id.downloadlayout);
		    holder.downloadLayout=downloadLayout;
		    holder.affixname=(TextView)convertView.findViewById(R.id.kcool_affixname);
		    holder.download=(ImageView)convertView.findViewById(R.id.kcool_download);
		    holder.progress=(TextView)convertView.findViewById(R.id.kcool_progress);
		    holder.imgtype=(ImageView)convertView.findViewById(R.id.kcool_imgtype);
		    convertView.setTag(holder);  
		    // Recycled rows take the other branch and are rebound through update() instead.
		    holder.refresh();  
		    
		} else {  
		    holder = (DownHolder) convertView.getTag();  
		    holder.update(downloadInfo);  
		}  
	 
		// Type "0" marks the entry's own text rather than a file, so it gets a fixed icon and
		// label and no download controls.
		if(affix.mType.equals("0"))
		{
		   holder.imgtype.setBackgroundResource(R.drawable.kno_default);
		   holder.affixname.setText("知识主体");
           holder.download.setVisibility(View.GONE); 
           holder.progress.setVisibility(View.GONE); 
		}
		else
		{
			holder.affixname.setText(""+affix.mAffixName);
		    String extType=affix.mAffixExt;
			// Only these document extensions show the download icon here; other files hide both
			// controls.
			if("doc".equalsIgnoreCase(extType)||"docx".equalsIgnoreCase(extType)||"ppt".equalsIgnoreCase(extType)||"pptx".equalsIgnoreCase(extType)
				||"xls".equalsIgnoreCase(extType)||"xlsx".equalsIgnoreCase(extType)||"pdf".equalsIgnoreCase(extType)||"txt".equalsIgnoreCase(extType))
			{
                 holder.progress.setVisibility(View.GONE); 
                 holder.download.setVisibility(View.VISIBLE);
                 
			}
			else
			{
				holder.download.setVisibility(View.GONE); 
				holder.progress.setVisibility(View.GONE); 
			}
			// The icon drawable is chosen from the extension by ActivityUtil.
			Drawable draw=ActivityUtil.getFileExtFromKnoDetail(extType, mContext);
		    holder.imgtype.setBackgroundDrawable(draw); 
		    holder.update(downloadInfo); 
		}
		if (downloadInfo != null) { 
		    HttpHandler<File> handler = downloadInfo.getHandler();  
		    
		    if (handler != null ) 
		    {  
		        RequestCallBack<File> callBack = handler.getRequestCallBack();
		        // When the manager owns the running request, its base callback is swapped for
		        // DownloadHolderRequestCallBack.
		        if (callBack instanceof DownloadManager.ManagerCallBack) {
		            DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;  
		            managerCallBack.setBaseCallBack(new DownloadHolderRequestCallBack());
		          
		        }  
		      
		        // The holder is attached through a WeakReference, so the running download does not
		        // keep the row's views reachable after they are recycled.
		        callBack.setUserTag(new WeakReference<DownHolder>(holder));  
		    }  
		} 
		else
		{
            holder.progress.setText("");
            holder.progress.setVisibility(View.GONE); 
		}
		
		// Runs after the branches above, so the download icon ends up INVISIBLE for every row
		// whatever was set earlier.
		holder.download.setVisibility(View.INVISIBLE);
	    // Copy of the position captured by the click listener, used to fetch the item from the
	    // list at click time.
	    final int index=position;
		holder.downloadLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String type=affix.mType;
				// The null check here is needed because mType may be null by the time of the
				// click.
				if(type!=null&&type.equals("0"))
				{
					Intent intent=new Intent();
					intent.setClass(mContext, KMContentViewActivity.class);
					intent.putExtra("content",affix.mKnoContent);
					intent.putExtra("knoName", affix.mAffixName);
					mContext.startActivity(intent);
				}
				else
				{
				   final String extType=affix.mAffixExt;
				   //图片点击打开
				   if("JPG".equalsIgnoreCase(extType)||"JPEG".equalsIgnoreCase(extType)||"JPE".equalsIgnoreCase(extType)||"PNG".equalsIgnoreCase(extType)
		        	    ||"PNS".equalsIgnoreCase(extType)||"BMP".equalsIgnoreCase(extType)||"TIFF".equalsIgnoreCase(extType)
		        	    ||"GIF".equalsIgnoreCase(extType))
				   {
					   // The image viewer takes a list of FileInfo plus a start index, so the
					   // single attachment is wrapped in a one-element list at index 0.
					   FileInfo fileInfo = new FileInfo();
						fileInfo.mFileID=affix.mAffixId;
						fileInfo.mFileName=affix.mAffixName;
						fileInfo.mFilePath = affix.mFileUrl;
						ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
						fileInfos.add(fileInfo);
						Intent intent = new Intent();
						intent.setClass(mContext, CMImgsLookActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("fileinfo", fileInfos);
						mContext.startActivity(intent);
				   }
				   else if("doc".equalsIgnoreCase(extType)||"docx".equalsIgnoreCase(extType)||"ppt".equalsIgnoreCase(extType)||"pptx".equalsIgnoreCase(extType)
						||"xls".equalsIgnoreCase(extType)||"xlsx".equalsIgnoreCase(extType)||"pdf".equalsIgnoreCase(extType)||"txt".equalsIgnoreCase(extType)
						||"mov".equalsIgnoreCase(extType)||"mp4".equalsIgnoreCase(extType)||"3gp".equalsIgnoreCase(extType))
						{
			                String downloadflag="0";
							if(downloadInfo!=null)
							{
				                // Only FAILURE, CANCELLED and SUCCESS react; any other state, such
				                // as a download still running or waiting, ignores the tap.
				                switch (downloadInfo.getState()) {  
				                case FAILURE:  
				                case CANCELLED: // 停止状态继续下载.  
				                    resumeDownload(downloadInfo);  
				                    
				                    break;
				                // A finished download whose file has since disappeared is
				                // restarted from scratch instead of opened.
				                case SUCCESS:
				                	if(ActivityUtil.fileExists(downloadInfo.getFileSavePath()))
				                	{
				                		openFile(downloadInfo,extType);
				                	}
				                	else
				                	{
				                   	    resumeDownload(downloadInfo); 
				                	}
				                	break;
				                default:
				                	break;
				                }  
							}
							else
							{
								// A stored "1" means the user already accepted the download notice
								// once, so later first-time downloads skip the dialog.
								downloadflag=ActivityUtil.getPreference(mContext, "downloadflag", "0");
								if("1".equals(downloadflag))
								{
									download(mAffixList.get(index),extType);
								}
								else
								{
									new AlertDialog.Builder(mContext)
					                .setTitle("系统提示")
					                .setMessage(R.string.download_file_text)
					                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int whichButton) {
					                    	 // The preference is saved before downloading, so this
					                    	 // confirmation appears only until the user accepts it
					                    	 // once.
					                    	 ActivityUtil.setPreference(mContext, "downloadflag", "1");
					                         download(mAffixList.get(index),extType);
					                    }
					                })
					                .setNegativeButton("取消", null)
					                .show();
								}
								

							}
						}
						else
						{
							  Toast.makeText(mContext, R.string.preview_file_error, Toast.LENGTH_LONG).show();
						}
				}

			}
			
		});
		
	    // Tapping the progress text asks before restarting; nothing happens when the row has no
	    // download yet.
	    holder.progress.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) 
	        {  
	            if (downloadInfo != null) {  
	                sureToResumeDownload(downloadInfo);  
	            }  
	        }  
	    });
	    // The divider is hidden only on the last row.
	    if(position==mAffixList.size()-1)
	    {
	    	View line= convertView.findViewById(R.id.line);
	    	line.setVisibility(View.GONE);
	    }
		return convertView;
	}
	//断点续传下载附件
	private void sureToResumeDownload(final DownloadInfo downloadInfo) {  
        // Both buttons share this listener, but only the positive button acts; the negative one
        // just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                if (which == DialogInterface.BUTTON_POSITIVE) {  
                	KMKnoInfoAffixListAdapter.this.resumeDownload(downloadInfo);  
                }  
            }  
        };  
        // Each call makes a new dialog from the shared builder, so titles and buttons set here do
        // not leak into other dialogs.
        AlertDialog alert = mAlertBuilder.create();  
        alert.setTitle(mContext.getResources().getString(R.string.operation_warnning));  
        alert.setMessage(mContext.getResources().getString(R.string.sure_to_resume_download));  
        alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.okay),  
                listener);  
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.kcool_cancel),  
                listener);  
        alert.show();
} 
	//打开文件
	private void  openFile(final DownloadInfo downloadInfo,final String ext)
	{
		// The file is checked again because it may have been removed between the state check and
		// this call.
		if(ActivityUtil.fileExists(downloadInfo.getFileSavePath()))
		{
			if(mLoadingDialog==null)
			{
				// The text view is looked up and set only when the dialog is first created; later
				// opens reuse it with the text already in place.
				mLoadingDialog=ActivityUtil.ShowDialog(mContext);
				TextView dialogtext=(TextView)mLoadingDialog.findViewById(R.id.kcool_dialog_text);
				dialogtext.setText("正在解密.....");
			}
			else
				mLoadingDialog.show();
			// ActivityUtil.openFilePdf runs off the main thread while the loading dialog is up.
			new Thread(new Runnable()
			{

				@Override
				public void run() {
					ActivityUtil.openFilePdf(downloadInfo.getFileSavePath(), downloadInfo.getFileName(), ext, downloadInfo.getFileId());
					// Dismissing must happen on the UI thread, so it is posted to the main-looper
					// handler after openFilePdf returns.
					mHandler.post(new Runnable()
					{

						@Override
						public void run() {
						   if(mLoadingDialog!=null)
							  mLoadingDialog.dismiss();
						}
						
					});
					
				}
				
			}).start();
		}
		else
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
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
	        alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.okay),  
	                listener);  
	        alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.kcool_cancel),  
	                listener);  
	        alert.show();
		}
	}
	private void download(final Affix affix,String ext)
	{
		// Without a network, nothing is queued and only a toast is shown.
		if(!ActivityUtil.isNetworkAvailable(mContext))
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		else if("mov".equalsIgnoreCase(ext)||"mp4".equalsIgnoreCase(ext)||"3gp".equalsIgnoreCase(ext))
		{
			if(ActivityUtil.isWifi(mContext))
			{
				 try {  
				     downloadManager.addNewDownload(affix.mAffixId,"0",affix.mAffixName, affix.mFileUrl,  
				     true, false, null);  
				} catch (DbException e) {  
				     Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();  
				     e.printStackTrace();  
				}  
				// 刷新下载列表  
				update();  
			}
			else
			{
				
				// On mobile data a confirmation dialog must be accepted before the video is
				// queued; cancelling queues nothing.
				AlertDialog dialog=new AlertDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("您正在使用手机流量,是否继续下载?")
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 开始下载  
                        try {  
                            downloadManager.addNewDownload(affix.mAffixId,"0",affix.mAffixName, affix.mFileUrl,  
                            true, false, null);  
                       } catch (DbException e) {  
                            Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();  
                            e.printStackTrace();  
                       }  
                       // 刷新下载列表  
                       update();
                       dialogInterface.dismiss();
                    }})
                 .setNegativeButton("取消",null).show();
				// The font size is applied after show() so the dialog's window and child views
				// exist when setDialogFontSize walks them.
				int size = ActivityUtil.sp2px(mContext, 8);
				setDialogFontSize(dialog, size);
			}
		}
		else
		{
			 // 开始下载  
	        try {  
	             downloadManager.addNewDownload(affix.mAffixId,"0",affix.mAffixName, affix.mFileUrl,  
	             true, false, null);  
	        } catch (DbException e) {  
	             Toast.makeText(mContext, "添加下载失败", Toast.LENGTH_SHORT).show();  
	             e.printStackTrace();  
	       }  
	       // 刷新下载列表  
	       update();
		}
	}
	/**
	 * Deletes any saved file and resets state to WAITING and progress to 0, so the transfer starts
	 * over from the beginning rather than continuing.
	 */
	private void resumeDownload(final DownloadInfo downloadInfo) {  
        // 删除下载文件重新开始下载.  
        ActivityUtil.deleteFileRecursively(new File(downloadInfo.getFileSavePath()));  
       
        try {  
        	 downloadInfo.setState(HttpHandler.State.WAITING);  
             downloadInfo.setProgress(0);  
             downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());  
             
         } catch (DbException e) {  
              e.printStackTrace();  
      
        }  
         
        update();
    }
	private void setDialogFontSize(AlertDialog dialog, int size) 
	{
		Window window = dialog.getWindow();
		View view = window.getDecorView();
		setViewFontSize(view, size);

	}
	/**
	 * Walks the view tree depth-first and resizes each leaf TextView, buttons included since they
	 * extend TextView.
	 */
	private void setViewFontSize(View view, int size) 
	{
		if (view instanceof ViewGroup) 
		{
			ViewGroup parent = (ViewGroup) view;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) 
			{
				setViewFontSize(parent.getChildAt(i), size);
			}
		}
		else if (view instanceof TextView) 
		{
			TextView textview = (TextView) view;
			// The text-equality check means the title "温馨提示" keeps its original size while the
			// message and buttons take the new one.
			if (!(textview.getText().toString().equals("温馨提示"))) 
			{
				textview.setTextSize(size);
			}
	    }
   }


}
