/*
 * Lets the user walk a tree of SkyFileInfo folders in a list and return the folder being shown as
 * this activity's result. initView wires the list and the confirm button, then builds a fixed tree
 * under rootFile and hands it to the adapter. Each call to ChoiceFolderAdapter.update replaces the
 * rows with an optional back row followed by that folder's children, and updates the name label.
 * Tapping a folder row moves into it, and the back row moves to its parent. The button returns the
 * adapter's current folder under "INFO".
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.reading.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择个人网盘文件夹
 * */
public class SkyChoiceFolderActivity extends MyBaseActivity2 {
	private ListView listview;
	private CreateFileDialog dialog;
	private ChoiceFolderAdapter adapter;
	private SkyFileInfo rootFile;
	private Button select_bt;
	private TextView select_file_name;
	public static final int MODE_MOVE = 1;
	public static final int MODE_SELECT = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_folder_activity);
		initTitlebar();
		initView();

	}
	private void initView(){
		listview = (ListView) findViewById(R.id.listview);
		select_file_name = (TextView) findViewById(R.id.select_file_name);
		select_bt = (Button) findViewById(R.id.select_bt);
		adapter = new ChoiceFolderAdapter();
		listview.setAdapter(adapter);

		// A missing MODE extra reads as 0, so any value other than MODE_MOVE or MODE_SELECT leaves
		// the button with an empty label.
		int mode = getIntent().getIntExtra("MODE", 0);
		if(mode == MODE_MOVE){
			select_bt.setText("移动");
		}else if(mode == MODE_SELECT){
			select_bt.setText("选定");
		}else{
			select_bt.setText("");
		}
		select_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("INFO", adapter.getCurrentInfo());
					// The MODE extra is reused as the result code, so the caller gets 1 or 2, or 0
					// (the value of RESULT_CANCELED) when the extra was absent.
					int mode = getIntent().getIntExtra("MODE", 0);
					setResult(mode, i);
					finish();
			}
		});
		testData();
	}

	/**
	 * The dialog's listener returns early when the adapter has no current folder.
	 */
	private void createFiles(){
		dialog = new CreateFileDialog(this);
		dialog.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter.getCurrentInfo() == null) return ;



			}
		});
		dialog.show();
	}

	/**
	 * The left title comes from the "TITLE" extra, and the right-hand action opens the
	 * create-folder dialog.
	 */
	private void initTitlebar(){
		String title = getIntent().getStringExtra("TITLE");
		setLeftBtnText(title);
		setRightText("创建文件夹");
		setbtnOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createFiles();
			}
		});
	}

	/**
	 * Builds a root with no name holding two folders that share one child list instance: ten
	 * entries named "文件夹0" to "文件夹9" plus "我的应用数据3", so both folders show the same 11 rows.
	 */
	private void testData() {
		List<SkyFileInfo> datas = new ArrayList<SkyFileInfo>();
		SkyFileInfo info = new SkyFileInfo();
		info.setDate("2017-06-05 18:16");
		info.setName("我的应用数据");
		info.setDirectory(true);

		SkyFileInfo info2 = new SkyFileInfo();
		info2.setDate("2017-06-05 18:16");
		info2.setName("我的应用数据2");
		info2.setDirectory(true);


		List<SkyFileInfo> childs = new ArrayList<SkyFileInfo>();
		for(int i = 0; i < 10; i ++){
			SkyFileInfo info3 = new SkyFileInfo();
			info3.setDate("2017-06-05 18:16");
			info3.setName("文件夹"+i);
			info3.setDirectory(true);
			childs.add(info3);
		}

		SkyFileInfo info3 = new SkyFileInfo();
		info3.setDate("2017-06-05 18:16");
		info3.setName("我的应用数据3");
		info3.setDirectory(true);
		childs.add(info3);

		info.setChilds(childs);
		info2.setChilds(childs);
		datas.add(info);
		datas.add(info2);

		rootFile = new SkyFileInfo();
		rootFile.setDirectory(true);
		rootFile.setChilds(datas);
		adapter.update(rootFile);
	}

	class ChoiceFolderAdapter extends BaseAdapter{
		private List<SkyFileInfo> list = new ArrayList<SkyFileInfo>();
		private SkyFileInfo currentInfo;

		/**
		 * A null folder is ignored and the previous listing stays. The back row is inserted before
		 * the children, so it is always at position 0 when present.
		 */
		public void update(SkyFileInfo info) {
			if(info == null) return;
			currentInfo = info;
			list.clear();
			insertBack(info);
			if(!ListUtil.isEmpty(currentInfo.getChilds())){
				list.addAll(currentInfo.getChilds());
			}
			notifyDataSetChanged();
			// This is a reference comparison, so only the rootFile object itself gets the "根目录"
			// label; its own name is never shown.
			if(currentInfo == rootFile){
				select_file_name.setText("根目录");
			}else{
				select_file_name.setText(currentInfo.getName());
			}

		}
		/**
		 * 插入返回上级目录项
		 * */
		private void insertBack(SkyFileInfo info) {
			// A back row is added only when the folder has a parent. It carries that parent, and
			// the "BACK" file extension marks it for onFileClick.
			if(info.getParent() != null){
				SkyFileInfo back = new SkyFileInfo();
				back.setName("返回上级目录..");
				back.setDirectory(true);
				back.setFileExt("BACK");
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

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks go through the listener set in getView, not through
			// item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(SkyChoiceFolderActivity.this).inflate(R.layout.sky_file_item_adapter, null);
				holder = new ViewHolder();
				holder.file_image = (ImageView) convertView.findViewById(R.id.file_image);
				holder.file_down_img = (ImageView) convertView.findViewById(R.id.file_down_img);
				holder.file_name_tv = (TextView) convertView.findViewById(R.id.file_name_tv);
				holder.file_date_tv = (TextView) convertView.findViewById(R.id.file_date_tv);
				holder.expansion_layout = (LinearLayout) convertView.findViewById(R.id.expansion_layout);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			final SkyFileInfo info = list.get(position);
			holder.file_name_tv.setText(info.getName());
			// Recycled rows are reset on every bind. Date, download icon and expansion area are
			// hidden, and each row gets the folder icon.
			holder.file_date_tv.setVisibility(View.GONE);
			holder.file_image.setImageResource(R.drawable.kcool_news_wenjian);
			holder.expansion_layout.setVisibility(View.GONE);
			holder.file_down_img.setVisibility(View.GONE);
			final ViewHolder holder1 = holder;
			// The listener is replaced on each bind so a recycled row acts on the item it now
			// shows, not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFileClick(info,holder1);
				}
			});
			return convertView;
		}

		/**
		 * Non-directory items do nothing. A row counts as the back row only when its extension is
		 * non-empty and equals "BACK"; any other directory becomes the new current folder.
		 */
		private void onFileClick(SkyFileInfo info,ViewHolder holder){
			if(info.isDirectory()){
				if(!TextUtils.isEmpty(info.getFileExt()) && info.getFileExt().equals("BACK")){
					update(info.getParent());
				}else{
					update(info);
				}
			}
		}
		class ViewHolder{
			TextView file_name_tv;
			TextView file_date_tv;
			ImageView file_image;
			ImageView file_down_img;
			LinearLayout expansion_layout;
		}
		public SkyFileInfo getCurrentInfo(){
			return currentInfo;
		}
	}

	/**
	 * Only delegates to the superclass; the result of this screen is delivered through setResult
	 * in the button handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
