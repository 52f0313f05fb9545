/*
 * Shows a grid of local images the user can tick for upload to the cloud drive. setFileTraversal
 * turns a folder's paths into SkyMediaInfo rows in list, then filterImgs checks them on a worker
 * thread and attaches or refreshes the grid adapter on the main thread. The selected paths live in
 * choiceList: each getView reads it to set a row's box, and each box click edits it and updates
 * the count on the upload button. Tapping an image opens a full-size viewer with every row's path
 * and check state. updateAll rebuilds choiceList from such a FileInfo list, and modeType decides
 * whether the upload-path bar and the boxes show.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.CMImgsMaxLookActivity;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FileTraversal;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkyImagesManage extends Fragment {
	
	private View baseView;
	private GridView gridview;
	private TextView remind_tv;
	private RelativeLayout select_upload_path_layout;
	private TextView select_name;
	private LinearLayout select_name_layout;
	private Button select_bt;
	private ImagesChoiceAdapter adapter;
	/**
	 * Holds the last FileTraversal passed in, even one that had no files.
	 */
	private FileTraversal info;
	/**
	 * Folder picked as the upload target, set by onResult; null until a pick comes back.
	 */
	private SkyFileInfo currentInfo;
	/**
	 * One of the MODE_TYPE constants once setFileTraversal gets files; until then it is 0, which
	 * initMode treats like the all-images mode.
	 */
	private int modeType;
	
	/**
	 * 未上传模式
	 */
	public static final int MODE_TYPE_NOT_UPLOAD = 1;
	/**
	 * 已上传模式
	 */
	public static final int MODE_TYPE_YES_UPLOAD = 2;
	/**
	 * 所有图片上传模式
	 */
	public static final int MODE_TYPE_ALL_UPLOAD = 3;
	
	public static final String IMG_MODE = "IMG_MODE";
	
	/**
	 * Created with the fragment, so it posts back to the thread that built it; filterImgs uses it
	 * to leave its worker thread before touching views.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_manage, null);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Must follow initView, since initMode uses select_upload_path_layout found there.
		initMode();
	}
	
	/**
	 * Only the uploaded mode hides the path bar; NOT_UPLOAD, ALL_UPLOAD and the unset 0 all show
	 * it.
	 */
	private void initMode() {
		if (modeType == MODE_TYPE_NOT_UPLOAD){
			select_upload_path_layout.setVisibility(View.VISIBLE);
		} else if (modeType == MODE_TYPE_YES_UPLOAD){
			select_upload_path_layout.setVisibility(View.GONE);
		} else {
			select_upload_path_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		gridview = (GridView) baseView.findViewById(R.id.gridview);
		remind_tv = (TextView) baseView.findViewById(R.id.remind_tv);
		select_upload_path_layout = (RelativeLayout) baseView.findViewById(R.id.select_upload_path_layout);
		select_name = (TextView) baseView.findViewById(R.id.select_name);
		select_name_layout = (LinearLayout) baseView.findViewById(R.id.select_name_layout);
		select_bt = (Button) baseView.findViewById(R.id.select_bt);
		
		select_name_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started through the activity, so the result reaches the host activity rather
				// than this fragment, and onResult is the way in for it.
				Intent intent = new Intent(getActivity(), SkyChoiceFolderActivity.class);
				intent.putExtra("MODE", 2);
				intent.putExtra("TITLE", "选择上传位置");
				getActivity().startActivityForResult(intent, 2);
			}
		});
		
		select_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (choiceList.size() == 0) {
				}
			}
		});
		
		// The adapter is built here but attached only in filterImgs, so the grid stays empty until
		// data has been filtered.
		adapter = new ImagesChoiceAdapter();
	}
	
	/**
	 * Builds one unchecked SkyMediaInfo per path, e.g. a traversal with 3 files gives 3 rows, then
	 * stores the mode and starts filtering.
	 */
	public void setFileTraversal(FileTraversal fileTraversal, int modeType){
		this.info = fileTraversal;
		// Null or empty input returns early and leaves list and modeType as they were.
		if (info == null || ListUtil.isEmpty(info.filecontent)) {
			return;
		}
		
		list.clear();
		for (int i = 0; i < info.filecontent.size(); i++) {
			SkyMediaInfo img = new SkyMediaInfo();
			img.path = info.filecontent.get(i);
			list.add(img);
		}
		
		this.modeType = modeType;
		filterImgs();
	}
	
	private void filterImgs(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (modeType == MODE_TYPE_NOT_UPLOAD) {
					SkyDriveDownUpManage.getInstance().findIsUploadImg(list);
				} else if (modeType == MODE_TYPE_YES_UPLOAD) {
					list = SkyDriveDownUpManage.getInstance().findIsUploadImg(list);
				}
				
				// Runs on the handler's thread after 200 ms; gridview comes from initView, so this
				// expects the view to exist by then. The first call attaches the adapter, later
				// calls only refresh it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (gridview.getAdapter() == null) {
							gridview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}, 200);
			}
		}).start();
	}
	
	class ImagesChoiceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.imgs_choices_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.kcool_addphoto_photo);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Final so the click listeners below act on this row's item, not on whatever the
			// recycled view shows later.
			final SkyMediaInfo info = (SkyMediaInfo) getItem(position);
			ActivityUtil.displayImage(holder.imageView, "file://" + info.path, R.drawable.imgbg);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onMax(position);
				}
			});
			// A path in choiceList forces the box on. A path absent from it turns the box off.
			info.isChecked = choiceList.contains(info.path);
			
			final ViewHolder holder1 = holder;
			holder.checkBox.setChecked(info.isChecked);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the row's flag and mirrors it in choiceList; a path is added only when
					// turned on, so clicks alone never add it twice.
					info.isChecked = !info.isChecked;
					if (info.isChecked) {
						choiceList.add(info.path);
					} else {
						choiceList.remove(info.path);
					}
					
					holder1.checkBox.setChecked(info.isChecked);
					updateSelectText();
				}
			});
			
			// In the uploaded mode rows are view-only, so the box is hidden.
			if (modeType == MODE_TYPE_YES_UPLOAD) {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imageView;
			CheckBox checkBox;
		}
	}
	
	/**
	 * Shows the plain label with no selection, else appends the count, e.g. 3 picked gives 上传(3).
	 */
	private void updateSelectText() {
		if (choiceList.size() == 0) {
			select_bt.setText("上传");
		} else {
			select_bt.setText("上传(" + choiceList.size() + ")");
		}
	}
	
	/**
	 * Copies every row, not just the tapped one, into FileInfo objects with path and check state,
	 * so the viewer can page through all images starting at position.
	 */
	private void onMax(int position) {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		for (int i = 0; i < this.list.size(); i++) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.mFilePath = this.list.get(i).path;
			// 是否选中
			Boolean isChecked = this.list.get(i).isChecked;
			if (isChecked == null) {
				fileInfo.isChecked = false;
			} else {
				fileInfo.isChecked = isChecked;
			}
			// Name and length are filled only for files that exist; missing files keep the
			// FileInfo defaults.
			File file = new File(fileInfo.mFilePath);
			if (file.exists()) {
				fileInfo.mFileName = file.getName();
				fileInfo.length = file.length();
			}
			files.add(fileInfo);
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), CMImgsMaxLookActivity.class);

		intent.putExtra("position", position);
		intent.putExtra("fileinfo", files);
		intent.putExtra("type", "ISIMAGE");
		
		// The request code tells the two modes apart: 300 for the uploaded mode, 100 otherwise.
		if (modeType == MODE_TYPE_YES_UPLOAD) {
			getActivity().startActivityForResult(intent, 300);
		} else {
			getActivity().startActivityForResult(intent, 100);
		}
		
	}
	
	/**
	 * Rows shown by the grid; replaced on each setFileTraversal with non-empty input.
	 */
	private List<SkyMediaInfo> list = new ArrayList<SkyMediaInfo>();
	/**
	 * Paths of the ticked images; this, not each row's isChecked, decides what getView shows.
	 */
	private List<String> choiceList = new ArrayList<String>();
	/**
	 * Replaces the selection with the paths whose isChecked is true, e.g. 4 entries with 2 checked
	 * give 上传(2); the redraw then re-derives each row's flag from choiceList.
	 */
	public void updateAll(ArrayList<FileInfo> datas){
		choiceList.clear();
		for (FileInfo info : datas) {
			if (info.isChecked) {
				choiceList.add(info.mFilePath);
			}
		}
		
		updateSelectText();
		adapter.notifyDataSetChanged();
	}
	

	
	/**
	 * Accepts data when it is non-null and either the result code is 1 or the request code is 2,
	 * then reads the chosen folder from the INFO extra and shows its name.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		if(data != null && (resultCode == 1 || requestCode == 2)){
			currentInfo = (SkyFileInfo) data.getSerializableExtra("INFO");
			select_name.setText(currentInfo.getName());
		}
	}
	
}
