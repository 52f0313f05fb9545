/*
 * Binds a list of editor images, each an ImageMode whose map keys are file paths or URLs, into
 * rows that show the picture and a delete button. getView loads the picture through Universal
 * Image Loader, reports delete taps to the AdapterCallBack, and attaches either a click listener
 * or a tap-detecting touch listener that opens CMImgsLookActivity with every image. The
 * adapter-wide isLocal flag, when true, treats every item as a local file; when false each item's
 * own isLocal decides. isOnClick and isLocal are read in getView, so setIsOnClick and setLocal
 * take effect for rows bound after they are called.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WMDynamicEditorAdapter extends BaseAdapter {

	/**
	 * 本地图片标识
	 */
	private boolean isLocal = true;
	private boolean isOnClick = true;
	class Holder {
		ImageView imageView;
		ImageView imageDeleteView;
	}

	private Context context;
	/**
	 * Held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private List<KMEditorInspectionActivity.ImageMode> mImageFiles;
	private int resId;
	private AdapterCallBack callBack;
	/**
	 * X coordinate of the last ACTION_DOWN; one field shared by every row's touch listener.
	 */
	private float mDonX;

	public WMDynamicEditorAdapter(Context context,
			List<KMEditorInspectionActivity.ImageMode> mImageFiles, int resId,
			AdapterCallBack callBack) {
		this.context = context;
		setmImageFiles(mImageFiles);
		this.resId = resId;
		this.callBack = callBack;
	}

	public void setmImageFiles(List<KMEditorInspectionActivity.ImageMode> mImageFiles) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (mImageFiles != null) {
			this.mImageFiles = mImageFiles;
		} else {
			this.mImageFiles = new ArrayList<KMEditorInspectionActivity.ImageMode>();
		}

	}

	public int getCount() {
		return mImageFiles.size();
	}

	public Object getItem(int position) {
		return mImageFiles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		final View view;
		// Only newly inflated rows look up their views; recycled rows reuse the Holder stored in
		// the tag.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(resId, null);
			holder = new Holder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.kcool_addphoto_photo);
			holder.imageDeleteView = (ImageView) view
					.findViewById(R.id.kcool_addphoto_remover);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final KMEditorInspectionActivity.ImageMode mode = mImageFiles.get(position);
		HashMap<String, Bitmap> map = mode.map;
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();

		// Each key is sent to the same ImageView, so with several keys the last key iterated is
		// the last request for that row.
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (isLocal) {
				ImageLoader.getInstance().displayImage("file://" + key,
						holder.imageView, ActivityUtil.options);
			} else {
				// 由于编辑页面展示的图片不一定就是本地图片所以加了一次判断
				if (mode.isLocal) {
					ImageLoader.getInstance().displayImage("file://" + key,
							holder.imageView, ActivityUtil.options);
				} else {
					// Remote keys are passed to the loader unchanged as URLs.
					ImageLoader.getInstance().displayImage(key,
							holder.imageView, ActivityUtil.options);
				}
			}

		}

		holder.imageDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position is reported; the callback owns removing the item and
				// refreshing the list.
				callBack.delete(position);
			}
		});
		
        if (isOnClick) {
        	view.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onMax(position, mode.isLocal);
    			}
    		});
		} else {
			// Tap mode: ACTION_DOWN is consumed so ACTION_UP arrives, and the viewer opens only if
			// UP has exactly the same x as DOWN, e.g. down at 40.0 and up at 41.5 opens nothing.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mDonX = event.getX();
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mDonX == event.getX()) {
							onMax(position, mode.isLocal);
							result = true;
						}
					}
					return result;
				}
			});
		}

		return view;
	}
	
	
	  /**
	   * Gathers all images, not just the tapped one, so the viewer can page through them starting
	   * at position.
	   */
	  private void onMax(int position,boolean isLocal) {
	        ArrayList<FileInfo> fileinfos=new ArrayList<FileInfo>();
	        Iterator<KMEditorInspectionActivity.ImageMode> it=mImageFiles.iterator();
	        // isLocals gets one entry per ImageMode while fileinfos gets one per map key, so they
	        // line up with position only when each map holds exactly one key.
	        boolean[] isLocals = new boolean[mImageFiles.size()];
	        int count = 0;
	        while(it.hasNext()){
	        	KMEditorInspectionActivity.ImageMode mode = it.next();
	        	HashMap<String, Bitmap> hash=mode.map;
	            Iterator<String> its=hash.keySet().iterator();
	            isLocals[count] = mode.isLocal;
	            count += 1;
	            while(its.hasNext()){
	                String key=its.next();
	                Bitmap bm=hash.get(key);
	                FileInfo fi=new FileInfo();
	                fi.mFilePath=key;
	                // The name runs from the last '/' to the end and keeps that slash, e.g.
	                // "/sdcard/pic/a.jpg" gives "/a.jpg".
	                fi.mFileName=key.substring(key.lastIndexOf("/"),key.length());
	                fi.mFileExt = mode.ext;
	                fileinfos.add(fi);
	            }
	        }

	        Intent intent=new Intent();
	        intent.setClass(context, CMImgsLookActivity.class);
	        intent.putExtra("position", position);
	        intent.putExtra("fileinfo", fileinfos);
	        // The viewer reads these three extras under the keys "position", "fileinfo" and
	        // "isLocals".
	        intent.putExtra("isLocals", isLocals);
	        context.startActivity(intent);
	    }
	/**
	 * 是否可点击查看大图
	 * 
	 * @param flag
	 */
	public void setIsOnClick(boolean flag) {
		isOnClick = flag;
	}

	/**
	 * 标识是否显示的本地图片（ture：本地；False:网络）
	 * 
	 * @param isLocan
	 *            (ture:本地图片；False:网络图片)
	 */
	public void setLocal(boolean isLocan) {
		this.isLocal = isLocan;
	}

	/**
	 * Implemented by the screen that owns the list; delete receives the row position from getView.
	 */
	public interface AdapterCallBack {
		public void delete(int position);
	}
}
