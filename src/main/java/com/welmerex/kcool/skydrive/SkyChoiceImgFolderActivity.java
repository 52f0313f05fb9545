/*
 * Lists folders of local images with a thumbnail and count, and opens UploadImageManage for the
 * tapped folder. onCreate sets the title, creates the list and Util, then initData shows a loading
 * dialog and starts LocalImgThread on a new thread. That thread fetches the folders through
 * Util.LocalImgFileList and posts the result to mHandler. The posted runnable swaps in locallist,
 * hides the dialog and refreshes the adapter. The adapter reads locallist directly, so the list is
 * empty until that post runs.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.model.FileTraversal;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片文件夹
 * */
public class SkyChoiceImgFolderActivity extends MyBaseActivity2 {
	private ListView listview;
	private ChoiceImgFolderAdapter choiceImgAdapter;
	/**
	 * Assigned in initView, which onCreate calls before initData, so it exists when the background
	 * thread uses it.
	 */
	private Util util = null;
	private List<FileTraversal> locallist = new ArrayList<FileTraversal>();
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_imgfolder_activity);
		initTitleBar();
		initView();
		initData();
	}
	private void initTitleBar(){
		setLeftBtnText("选择相册");
		setIsbtFunVisibility(View.INVISIBLE);
	}
	private void initView(){
		listview = (ListView) findViewById(R.id.listview);
		choiceImgAdapter = new ChoiceImgFolderAdapter();
		listview.setAdapter(choiceImgAdapter);
		util = new Util(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> apapter, View view,int position, long id) {
				// The tapped FileTraversal is passed whole under "INFO" to the upload screen.
				FileTraversal info = (FileTraversal) apapter.getAdapter().getItem(position);
				Intent i = new Intent(view.getContext(), UploadImageManage.class);
				i.putExtra("INFO", info);
				startActivity(i);
			}
		});
	}
	private void initData(){
		showLoadingDialog();
		new Thread(new LocalImgThread()).start();
	}

	class ChoiceImgFolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(SkyChoiceImgFolderActivity.this).inflate(R.layout.choice_imgfolder_adapter, null);
				holder = new ViewHolder();
				holder.file_image = (ImageView) convertView.findViewById(R.id.file_image);
				holder.file_down_img = (ImageView) convertView.findViewById(R.id.file_down_img);
				holder.file_name_tv = (TextView) convertView.findViewById(R.id.file_name_tv);
				holder.file_number = (TextView) convertView.findViewById(R.id.file_number);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			final FileTraversal info =(FileTraversal) getItem(position);
			holder.file_name_tv.setText(info.filename);

			if(ListUtil.isEmpty(info.filecontent)){
				holder.file_number.setText("0");
				holder.file_image.setImageResource(R.drawable.app_file);
			}else{
				holder.file_number.setText(info.filecontent.size()+"");
				ActivityUtil.displayImage(holder.file_image, "file://" + info.filecontent.get(0), R.drawable.app_file);
			}

			return convertView;
		}

		class ViewHolder{
			TextView file_name_tv;
			ImageView file_image;
			ImageView file_down_img;
			TextView file_number;
		}
	}
	class LocalImgThread implements Runnable{
		@Override
		public void run() {
			// The folder scan runs off the UI thread. locallist is only reassigned inside the
			// posted runnable, so the adapter never sees it change outside the main thread.
			final List<FileTraversal> list = util.LocalImgFileList();
			Log.d("skydev", "size="+list.size());
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					locallist = list;
					dissLoadingDialog();
					choiceImgAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
