/*
 * Lists local videos with thumbnails and lets the user tick them for upload; SkyUploadVideo hosts
 * two of these pages. setDatas copies the given rows and filterImgs checks them on a worker
 * thread, then attaches or refreshes the list on the main thread and adds the row count to the
 * page's tab label. Selections are kept in choiceMaps keyed by path, and row clicks and the
 * select-all toggle both edit it and then refresh the upload button and the title-bar text.
 * pendingAdapter covers data that arrives before initView has found the list view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkyUploadFragment extends Fragment {

	private View baseView;
	/**
	 * Title-bar button shared with the host; must be set through setRightBtn before any selection
	 * change, since updateSelectText writes to it.
	 */
	private TextView rightBtn;
	private ListView list_view;
	private TextView select_name;
	private LinearLayout select_name_layout;
	private Button select_bt;
	
	private Handler handler = new Handler();
	private VideoDataAdapter adapter;
	
	private List<SkyMediaInfo> datas = new ArrayList<SkyMediaInfo>();
	/**
	 * Ticked videos keyed by path, so rows sharing a path count once.
	 */
	private HashMap<String, SkyMediaInfo> choiceMaps = new HashMap<String, SkyMediaInfo>();
	
	private int modeType;
	private SkyFileInfo currentInfo;
	/**
	 * Set when filtered data is ready before list_view exists, so initView attaches the adapter
	 * itself.
	 */
	private boolean pendingAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = LayoutInflater.from(getActivity()).inflate(R.layout.sky_upload_fragment, null);
		return baseView;
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	private void initView() {
		list_view = (ListView) baseView.findViewById(R.id.list_view);
		select_name = (TextView) baseView.findViewById(R.id.select_name);
		select_bt = (Button) baseView.findViewById(R.id.select_bt);
		select_name_layout = (LinearLayout) baseView.findViewById(R.id.select_name_layout);
		
		select_name_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SkyChoiceFolderActivity.class);
				intent.putExtra("MODE", 2);
				intent.putExtra("TITLE", "选择上传位置");
				// Started through the activity, whose onActivityResult hands the result to the
				// current page's onResult.
				getActivity().startActivityForResult(intent, 2);
			}
		});
		
		adapter = new VideoDataAdapter();
		// Both this and the posted runnable run on the main thread, so one of them always attaches
		// the adapter once data has arrived.
		if (pendingAdapter) {
			list_view.setAdapter(adapter);
		}
	}
	
	/**
	 * Copies the rows into datas; the SkyMediaInfo objects themselves stay shared with the caller.
	 * An empty or null list returns early and changes nothing.
	 */
	public void setDatas(List<SkyMediaInfo> list, int imgMode, final RadioButton button) {
		if (ListUtil.isEmpty(list)) {
			return;
		}
		datas.clear();
		datas.addAll(list);

		this.modeType = imgMode;
		filterImgs(button);
	}
	
	private void filterImgs(final RadioButton button){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only the not-uploaded mode runs the upload check; other modes show all rows.
				if (modeType == SkyImagesManage.MODE_TYPE_NOT_UPLOAD) {
					SkyDriveDownUpManage.getInstance().findIsUploadImg(datas);
				}
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (list_view == null) {
							pendingAdapter = true;
						} else if (list_view.getAdapter() == null) {
							list_view.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Appends the count to the tab's current label, e.g. a label X with 12
						// videos becomes X(12).
						button.setText(button.getText().toString() + "(" + datas.size() + ")");
					}
				}, 0);
			}
		}).start();
	}
	
	private void updateSelectText() {
		if (choiceMaps.size() == 0) {
			select_bt.setText("上传");
		} else {
			select_bt.setText("上传(" + choiceMaps.size() + ")");
		}
		
		rightBtn.setText(getRightText());
	}
	
	public void setRightBtn(TextView btn) {
		this.rightBtn = btn;
	}
	
	/**
	 * 全不选 when every row is ticked, else 全选; with no rows both sizes are 0, so it gives 全不选.
	 */
	public String getRightText() {
		if (datas.size() == choiceMaps.size()) {
			return "全不选";
		}
		return "全选";
	}
	
	/**
	 * Toggles between all and none: with 5 rows and 5 ticked it clears the map, with 3 of 5 ticked
	 * it adds all 5 by path.
	 */
	public void selectOrNotChecked() {
		if (datas.size() == choiceMaps.size()) {
			choiceMaps.clear();
		} else {
			for (SkyMediaInfo info : datas) {
				choiceMaps.put(info.path, info);
			}
		}
		
		updateSelectText();
		adapter.notifyDataSetChanged();
	}
	
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Same acceptance rule as the image page: non-null data with result code 1 or request code
		// 2, then the INFO extra's name is shown.
		if(data != null && (resultCode == 1 || requestCode == 2)){
			currentInfo = (SkyFileInfo) data.getSerializableExtra("INFO");
			select_name.setText(currentInfo.getName());
		}
	}
	
	class VideoDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.sky_video_list_item, null);
				holder.video_img = (ImageView) convertView
						.findViewById(R.id.video_img);
				holder.video_name = (TextView) convertView
						.findViewById(R.id.video_name);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final SkyMediaInfo info = (SkyMediaInfo) getItem(position);
			ActivityUtil.displayImage(holder.video_img, "file://" + info.thumbnail, R.drawable.imgbg);
			// Row flags are re-derived from choiceMaps on each draw, so the map stays the single
			// source even though rows are shared with another page.
			if (choiceMaps.containsKey(info.path)) {
				info.isChecked = true;
			} else {
				info.isChecked = false;
			}
			holder.video_name.setText(info.name);
			holder.checkbox.setChecked(info.isChecked);

			final ViewHolder holder1 = holder;
			// The whole row toggles the selection, and the checkbox only mirrors the flag.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					info.isChecked = !info.isChecked;
					if (info.isChecked) {
						choiceMaps.put(info.path, info);
					} else {
						choiceMaps.remove(info.path);
					}
					
					holder1.checkbox.setChecked(info.isChecked);
					updateSelectText();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView video_img;
			TextView video_name;
			CheckBox checkbox;

		}
	}
}
