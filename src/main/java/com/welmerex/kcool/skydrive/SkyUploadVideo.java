/*
 * Picks local videos for upload, with two tabs of SkyUploadFragment pages: page 0 holds
 * not-yet-uploaded videos and page 1 holds all videos. onCreate builds the title bar, the tabs and
 * the pager, then getDatas reads the MediaStore video table on a worker thread, makes any missing
 * thumbnails and fills datas. Back on the main thread it sets loaded and hands the list to each
 * page already added, while instantiateItem covers pages that are created later. The title-bar
 * button and activity results are always routed to the page the pager currently shows.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.reading.util.FileUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkyUploadVideo extends MyBaseActivity2 {
	
	private NoScrollViewPager pager;
	private RadioGroup group;
	private RadioButton not_upload;
	private RadioButton all_videos;
	private SkyUploadFragment notVideoUpload;
	private SkyUploadFragment allvideoUpload;
	
	/**
	 * Indexed by pager position: 0 is the not-uploaded page, 1 the all-videos page.
	 * instantiateItem swaps in the instance the pager really uses.
	 */
	private List<SkyUploadFragment> fragments = new ArrayList<SkyUploadFragment>();
	private UploadVideoPagerAdapter adapter;

	private Handler mHandler = new Handler();
	private List<SkyMediaInfo> datas = new ArrayList<SkyMediaInfo>();
	/**
	 * Only read and written on the main thread, so the load loop and instantiateItem agree on
	 * whether data can be handed out.
	 */
	private boolean loaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_upload_video_layout);
		initTitleBar();
		initView();
		initDatas();
	}
	
	private void initTitleBar(){
		setLeftBtnText("选择视频");
		setRightText("全选");
		setIsbtFunVisibility(View.VISIBLE);
		setbtnOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select-all acts only on the page in view.
				int index = pager.getCurrentItem();
				fragments.get(index).selectOrNotChecked();
			}
		});
	}
	
	private void initView() {
		group = (RadioGroup) findViewById(R.id.group);
		not_upload = (RadioButton) findViewById(R.id.not_upload);
		all_videos = (RadioButton) findViewById(R.id.all_videos);
		pager = (NoScrollViewPager) findViewById(R.id.view_page);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == not_upload.getId()) {
					not_upload.setTextColor(Color.WHITE);
					all_videos.setTextColor(Color.BLACK);
					pager.setCurrentItem(0);
				} else if (checkedId == all_videos.getId()) {
					not_upload.setTextColor(Color.BLACK);
					all_videos.setTextColor(Color.WHITE);
					pager.setCurrentItem(1);
				}
				
				int index = pager.getCurrentItem();
				// After a tab switch, the shared title button takes the new page's label.
				setRightText(fragments.get(index).getRightText());
			}
		});
		
		initFragment();
	}
	
	private void initFragment() {
		adapter = new UploadVideoPagerAdapter(getSupportFragmentManager());
		notVideoUpload = new SkyUploadFragment();
		allvideoUpload = new SkyUploadFragment();
		
		fragments.add(notVideoUpload);
		fragments.add(allvideoUpload);
		
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// Keeps both pages alive, so each one is added and receives data once loading ends.
		pager.setOffscreenPageLimit(2);
	}
	
	private void initDatas() {
		showLoadingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getDatas();
			}
		}).start();
	}
	
	private void getDatas() {
		String[] mediaColumns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME };
		// Queries path and display name among other columns; getColumnIndexOrThrow below throws if
		// a column is absent.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				mediaColumns, null, null, null);
		if (cursor != null) {
			Log.d("SkyUploadVideo", "size=" + cursor.getCount());
			while (cursor.moveToNext()) {
				SkyMediaInfo info = new SkyMediaInfo();
				cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				
				// Thumbnail sits beside the video with .png appended, e.g. a.mp4 gives a.mp4.png.
				// It is made only when missing, so later runs reuse it.
				info.thumbnail = info.path + ".png";
				File file = new File(info.thumbnail);
				if (!file.exists()) {
					Bitmap bitmap = FileUtil.createVideoThumbnail(info.path);
					ActivityUtil.saveBitmapToFile(bitmap, info.thumbnail);
				}
				datas.add(info);
			}
			// Posted before the data hand-off below, so the dialog closes first.
			closeDialog();
			
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// A page the pager has not filled yet gets the videos in instantiateItem.
					loaded = true;
					for (int i = 0; i < fragments.size(); i++) {
						if (fragments.get(i).isAdded()) {
							giveDatas(i);
						}
					}
				}
			});
		} else {
			closeDialog();
		}
	}
	
	/**
	 * Position 0 gets NOT_UPLOAD and the not_upload tab, and position 1 gets ALL_UPLOAD and the
	 * all_videos tab. Both pages receive the same datas list and so share its SkyMediaInfo
	 * objects.
	 */
	private void giveDatas(int position) {
		fragments.get(position).setDatas(datas, position == 0 ? SkyImagesManage.MODE_TYPE_NOT_UPLOAD
				: SkyImagesManage.MODE_TYPE_ALL_UPLOAD, position == 0 ? not_upload : all_videos);
	}

	private void closeDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dissLoadingDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the visible page, whatever the request code.
		int index = pager.getCurrentItem();
		fragments.get(index).onResult(requestCode, resultCode, data);
	}
	
	private class UploadVideoPagerAdapter extends FragmentStatePagerAdapter {

		public UploadVideoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SkyUploadFragment f = (SkyUploadFragment) super.instantiateItem(container, position);
			fragments.set(position, f);
			// The page shown may be one the pager restored, so it gets the button and videos here.
			// Both pages write to the same title-bar button, so the last one updated sets its text.
			f.setRightBtn(getBtFun());
			if (loaded) {
				giveDatas(position);
			}
			return f;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
}
