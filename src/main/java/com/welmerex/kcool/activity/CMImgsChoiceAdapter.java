/*
 * Backs the image grid of CMImgsChoiceActivity: each position shows one file path's thumbnail,
 * loaded through Universal Image Loader, together with a checkbox. Check state lives in map keyed
 * by path, so it survives folder switches through setData and takes in the preview's choices
 * through updateAll. A checkbox change is recorded in map and then reported to the activity
 * through OnItemClickClass. Tapping an image opens CMImgsMaxLookActivity with the whole folder and
 * its check states. Views are kept per position in holderlist instead of being recycled through
 * convertView.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.ImgCallBack;
import com.welmerex.kcool.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CMImgsChoiceAdapter extends BaseAdapter {
	
	private List<String> data;
	private Context context;
	/**
	 * Highest position inflated so far; it is -1 before any view exists.
	 */
	private int index = -1; 
	private Util util;
	/**
	 * Check state per file path; a path absent from the map counts as unchecked.
	 */
	private HashMap<String, Boolean> map = new HashMap<String, Boolean>();
	private OnItemClickClass onItemClickClass;
	/**
	 * The inflated view for each position, padded with nulls for positions not yet shown.
	 */
	List<View> holderlist;
	/**
	 * Resized to match data on every setData and filled only through ImgClallBackLisner.
	 */
	public Bitmap[] bitmaps;
	private int resourceId;
	
	public CMImgsChoiceAdapter(Context context, List<String> data,OnItemClickClass onItemClickClass,int resourceId){
		this.context = context;
		setData(data);
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
		holderlist = new ArrayList<View>();
		this.resourceId = resourceId;
	}
	
	/**
	 * Resets bitmaps to the new size but keeps map and holderlist, so check states carry over by
	 * path and cached views are rebound by position.
	 */
	public void setData(List<String> data) {
		if (data != null) {
			bitmaps = new Bitmap[data.size()];
			this.data = data;
		}else{
			bitmaps = new Bitmap[0];
			this.data = new ArrayList<String>();
		}
		notifyDataSetChanged();
	}
	
	public Bitmap[] getBitmaps() {
		return bitmaps;
	}

	@Override
	public int getCount() {		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Counts from the end, unlike getView: with three paths, position 0 gives the third.
		return data.get(data.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	public void setIndex(int index){
           this.index = index;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder; 
		View view = null;
		// Each position's view is inflated once and then reused from holderlist
		if (position > index || position >= holderlist.size() || holderlist.get(position) == null) {
		    // index only grows, so a position at or below it is inflated only when its slot is
		    // still empty.
		    index = Math.max(index, position);
		    view = LayoutInflater.from(context).inflate(resourceId, null);
			holder = new Holder();
			holder.imageView = (ImageView) view.findViewById(R.id.kcool_addphoto_photo);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
			// Pads with nulls so that set(position) is valid even when positions are first shown
			// out of order.
			while (holderlist.size() <= position) {
				holderlist.add(null);
			}
			holderlist.set(position, view);
		}else{
			holder = (Holder) holderlist.get(position).getTag();
			view = holderlist.get(position);
		}
		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		int width = ActivityUtil.getScreenWidth(context);
		// Fits three square cells per row after 8 dp is taken off the screen width. For example, a
		// 1080 px screen with 8 dp as 24 px gives (1080 - 24) / 3 = 352 px.
		lp.width = (width  - ActivityUtil.dip2px(context, 8)) / 3;
		lp.height = lp.width; 
		holder.imageView.setLayoutParams(lp);
		
			setImageLoderImgPath("file://"+data.get(position), holder.imageView);
		
		Boolean bo = map.get(data.get(position));
		// A path with no recorded state shows unchecked.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(bo != null && bo);
		holder.checkBox.setOnCheckedChangeListener(new OnPhotoClick(position,holder.checkBox));
		
		holder.imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMax(position);
			}
		});
		
		return view;
		
	}
	
	private void setImageLoderImgPath(String path,ImageView photoimg){
		
		photoimg.setScaleType(ScaleType.CENTER_CROP);
		// ARGB_4444 uses half the memory per pixel of ARGB_8888, and EXACTLY_STRETCHED scales the
		// image to the target view's size.
		DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		ImageLoader.getInstance().displayImage(path, photoimg, imgOptions);
	}
	
	public class ImgClallBackLisner implements ImgCallBack{

		int num;
		public ImgClallBackLisner(int num) {			
			this.num = num;
		}
	
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			// num must be below the size that bitmaps got in the last setData.
			bitmaps[num] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
		
	}
	
	class Holder{
		
		ImageView imageView;
		CheckBox checkBox;
		
	}
	
	public interface OnItemClickClass{
		/**
		 * Position indexes the adapter's current data list.
		 */
		void OnItemClick(int Position,boolean isChecked);
	}
	
	class OnPhotoClick implements OnCheckedChangeListener{
		    
		    int position;
		    CheckBox checkBox;
			public OnPhotoClick(int position,CheckBox checkBox) {			
				this.position = position;
				this.checkBox = checkBox;
			} 
			
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (data != null &&onItemClickClass != null) {
					// map is updated before the activity is told, so a notifyDataSetChanged from
					// the callback rebinds with the new state.
					map.put(data.get(position), isChecked);
					onItemClickClass.OnItemClick(position, isChecked);
				}
			}		
	}
	
	/**
	 * Builds a FileInfo for every path in the folder with its check state, plus name and size when
	 * the file exists, and starts the preview for result with request code 100. Nothing is started
	 * if the context is not a CMImgsChoiceActivity.
	 */
	private void onMax(int position) {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		for (int i=0;i<data.size();i++) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.mFilePath = data.get(i);
			Boolean isChecked = map.get(fileInfo.mFilePath);
			if (isChecked == null) {
				fileInfo.isChecked = false;
			}else{
				fileInfo.isChecked = isChecked;
			}
			File file = new File(fileInfo.mFilePath);
			if(file.exists()){
				fileInfo.mFileName = file.getName();
				fileInfo.length = file.length();
			}
			files.add(fileInfo);
		}
		Intent intent = new Intent();
		intent.setClass(context, CMImgsMaxLookActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("fileinfo", files);
		intent.putExtra("type", "ISIMAGE");
		if (context  instanceof CMImgsChoiceActivity) {
			((CMImgsChoiceActivity)context).startActivityForResult(intent, 100);
		}
	}

	/**
	 * Paths in list overwrite their state in map; paths absent from list keep theirs.
	 */
	public void updateAll(ArrayList<FileInfo> list) {
		
		for (FileInfo fileInfo : list) {
			map.put(fileInfo.mFilePath, fileInfo.isChecked);
		}
		
		notifyDataSetChanged();
	}

}
