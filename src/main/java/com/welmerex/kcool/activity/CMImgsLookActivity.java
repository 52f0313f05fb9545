/*
 * Shows a swipeable viewer for the list of FileInfo pictures passed in the launching Intent.
 * onCreate reads the extras and, when no "type" extra is given, drops non-image entries. It then
 * builds one LookPicFragment per remaining file and serves them through MyAdapter, and page
 * changes keep the shared position field, the "N / total" text and the circle indicator in step.
 * With a "type" extra, a copy button saves the current picture to the external picture folder;
 * without one, a delete action removes it. onStop, onRestart and onKeyDown share startDate and
 * preferences to decide whether GestureLockActivity opens on return from the background.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.LookPicFragment;
import com.welmerex.kcool.listener.LookPicListener;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CircleIndicator;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class CMImgsLookActivity extends MyBaseActivity2 {

	private TextView bottomText;
	private ViewPager mViewPager;
	/**
	 * Kept index-aligned with fragments and, when given, isLocals; position indexes into all of
	 * them.
	 */
	private ArrayList<FileInfo> files;
	private ArrayList<LookPicFragment> fragments;
	private MyAdapter mMyAdapter;
	/**
	 * The "type" extra; when empty or null, non-image files are filtered out, the copy button is
	 * hidden and the delete action is shown.
	 */
	private String isImage;
	/**
	 * Current page index, written by onPageSelected and the delete handler and read by the copy
	 * and delete handlers.
	 */
	private int position = 0;
	
	private boolean isHideTitle = false;
	/**
	 * Set in onStop only when the app goes to the background; cleared otherwise and on the back
	 * key, and measured against in onRestart.
	 */
	private Date startDate;
	/**
	 * Per-file flags handed to each fragment as "isLocal"; shifted left on each filtered removal
	 * so index i still matches files.get(i).
	 */
	private boolean []isLocals;

	
	/**
	 * The content view is set after show(), so the dialog's own layout, built when it is first
	 * shown, does not replace it; the caller owns the returned dialog and must dismiss it.
	 */
	public static AlertDialog ShowDialog(Context mContext){	
		AlertDialog m_Dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();	
		m_Dialog.show();	
		Window window = m_Dialog.getWindow();
		window.setDimAmount(0f); 
		window.setContentView(R.layout.task_load_popupwindow);
		return m_Dialog;
	}
	CircleIndicator indicator;

	/**
	 * Last display config reported by any fragment's listener; the copy handler needs it to read
	 * the memory cache, and it stays null until some fragment reports a bitmap.
	 */
	BitmapDisplayConfig dconfig;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_lookpic_activity_image);
		setIsbtFunVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.pic_view_page);
		indicator=(CircleIndicator) findViewById(R.id.indicator);
		findViewById(R.id.iv_copy_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (files == null || files.size() < 1)
					return;
				String fileName = files.get(position).mFilePath;
				// The slash is kept, so a path "x/y/a.jpg" gives "/a.jpg", which is appended
				// straight to the picture folder path.
				if (fileName.lastIndexOf("/") > -1)
					fileName = fileName.substring(fileName.lastIndexOf("/"));
				File f = new File(Global.External_Storage_Directory_PicPath
						+ fileName );
				// An existing file is never overwritten; the user is only told it is already
				// there.
				if (f.exists()) {
					Toast.makeText(CMImgsLookActivity.this, "本地已存在此图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				BitmapUtils bitmapUtils=new BitmapUtils(CMImgsLookActivity.this);
			// Reads the bytes of the image that the xUtils disk cache holds for this file's URL
			// and writes them to the target path.
			File	fs=bitmapUtils.getBitmapFileFromDiskCache(ActivityUtil.getImageUrlByPath(files.get(position).mFilePath));
				byte[] bytes = ActivityUtil.fileToByteArrays(fs);
				boolean result = ActivityUtil.byteArrayaToFile(bytes,
						Global.External_Storage_Directory_PicPath + fileName);
				if (result) {
					// With no reported display config the failure toast is shown and no media scan
					// is sent.
					if(dconfig==null){
						Toast.makeText(CMImgsLookActivity.this, "图片写入本地失败", Toast.LENGTH_SHORT).show();
					}else{
					if(bitmapUtils.getBitmapFromMemCache(ActivityUtil.getImageUrlByPath(files.get(position).mFilePath), dconfig)!=null){
					ActivityUtil.saveFile(bitmapUtils.getBitmapFromMemCache(ActivityUtil.getImageUrlByPath(files.get(position).mFilePath), dconfig), ActivityUtil.getPhotoFileName(), fileName);
					}
					// Asks the media scanner to index the new file so gallery apps can list it.
					updateGallery(Global.External_Storage_Directory_PicPath + fileName);
					Toast.makeText(CMImgsLookActivity.this, "图片保存到 :/kcool目录下", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CMImgsLookActivity.this, "图片写入本地失败",
							Toast.LENGTH_SHORT).show();
				}
				
					
				
			}
		});
	
		bottomText = (TextView) findViewById(R.id.bottom_text);

		files = (ArrayList<FileInfo>) getIntent().getSerializableExtra(
				"fileinfo");
		isImage=getIntent().getExtras().getString("type");
		// Starting page, 0 when absent; it must be a valid index into the filtered list.
		position = getIntent().getIntExtra("position", 0);
		isLocals=getIntent().getBooleanArrayExtra("isLocals");
		isHideTitle = getIntent().getBooleanExtra("isHideTitle", false);
		if(isHideTitle)
			setTitleVisibility(View.GONE);
		if(TextUtils.isEmpty(isImage)&&files!=null){
			for(int i=0;i<files.size();i++){
				FileInfo info=files.get(i);
				String ext_=info.mFileExt;
				if(TextUtils.isEmpty(ext_)){
				  // Falls back to the text after the last dot; with no dot, lastIndexOf gives -1,
				  // so the start is 0 and the whole name is used. "IMG_1.PNG" gives "PNG",
				  // accepted case-insensitively.
				  int fileEndex=info.mFileName.lastIndexOf(".")+1;
				  ext_=info.mFileName.substring(fileEndex);
				}
				Log.i("info", "  ext =    ; "+ext_+"     ; filepath = "+files.get(i).mFileName);
				if("jpg".equalsIgnoreCase(ext_)||"jpeg".equalsIgnoreCase(ext_)||"png".equalsIgnoreCase(ext_)||"gif".equalsIgnoreCase(ext_)){
				}else{
					// After removing index i, the later flags move down one slot and i is
					// decremented so the entry that shifted into slot i is checked too; the last
					// flag slot keeps its old value.
					files.remove(i);
					if (isLocals != null && i < isLocals.length)
						System.arraycopy(isLocals, i + 1, isLocals, i, isLocals.length - i - 1);
					i--;
						
				}
			}
		}
		fragments = new ArrayList<LookPicFragment>();
		for (int i = 0; i < files.size(); i++) {
			LookPicFragment fragment = new LookPicFragment();
			// Each fragment's listener writes the same shared dconfig field.
			fragment.setLookPicListener(new LookPicListener() {
				
				@Override
				public void getBitmap(String imageuri, Bitmap bitmap, int position,
						BitmapDisplayConfig dconfig) {
					CMImgsLookActivity.this.dconfig=dconfig;
					
				}	
			});
			Bundle bundle = new Bundle();
			bundle.putSerializable("fileinfo", files.get(i));
			bundle.putString("type",  isImage);
			bundle.putInt("position", i);
			if (isLocals != null) {
				// Assumes isLocals has at least one flag per remaining file.
				bundle.putBoolean("isLocal", isLocals[i]);
			}
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		mMyAdapter = new MyAdapter(getSupportFragmentManager());

		// Page numbers shown are 1-based, e.g. position 2 of 5 reads "3 / 5".
		bottomText.setText((position+1) + " / " + files.size());
		setTitle((position+1) + " / " + files.size());
		mViewPager.setAdapter(mMyAdapter);
		indicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(position);
		mViewPager.setOffscreenPageLimit(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CMImgsLookActivity.this.position = position;
				bottomText.setText((position + 1) + " / " + files.size());
				setTitle((position + 1) + " / " + files.size());
				// Forwards the selection to the indicator's internal listener so its dots track
				// the current page.
				indicator.mInternalPageChangeListener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		if (TextUtils.isEmpty(isImage)) {
			bottomText.setVisibility(View.GONE);
			setIsbtFunVisibility(View.VISIBLE);
			findViewById(R.id.iv_copy_pic).setVisibility(View.GONE);
			setRightText("删除");
			setbtnOnclick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.showComfrimDialog(CMImgsLookActivity.this, "确认删除照片吗", "", "确认", "取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The broadcast carries the index before removal, and it is sent even
							// if the later guard returns early.
							Intent i = new Intent("GALLERY_RECEIVED_ACTION");
							i.putExtra("position", position);
							sendBroadcast(i);
							if (fragments == null || mMyAdapter == null)
								return;
							// Both lists lose the same index so files and fragments stay aligned;
							// the next picture slides into this index.
							files.remove(position);
							fragments.remove(position);
							Log.i("lookposition", position + "");
							if (files != null && files.size() > 0) {
								// After removal the same index holds the next picture, or the
								// last one if the last picture was removed.
								if (position >= files.size())
									position = files.size() - 1;
								// Because getItemPosition returns POSITION_NONE, this rebuilds
								// every page and drops the removed fragment.
								mMyAdapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(position);
							} else {
								finish();
							}
		
							bottomText.setText((position + 1) + " / "
									+ files.size());
							setTitle((position + 1) + " / "
									+ files.size());
							mMyAdapter.notifyDataSetChanged();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
		
						}
					});
					
				}
			});
		}

	}

	private void updateGallery(String filename) {// filename是我们的文件全名，包括后缀哦
		Uri data = Uri.parse("file://" + filename);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * 得到距离当前的时间
	 * 
	 * @param startDate
	 *            开始时间
	 * @return 距离的时间
	 */
	@Override
	public int getSeconds(Date startDate) {
		// Elapsed whole seconds, truncated: 90.9 s gives 90.
		long endTime = new Date().getTime();
		long startTime = startDate.getTime();
		return (int) ((endTime - startTime) / 1000);
	}

	@Override
	protected void onStop() {
		String isphoto = ActivityUtil.getPreference(this,
				"gesture_lock_isset_type_isphoto", "1");
		// The lock timer starts only when the app itself is in the background and isphoto is "1".
		if (ActivityUtil.isAppOnBackground(this)
				&& isphoto.trim().equals("1")) {
			startDate = new Date();
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "1");
		} else {
			startDate = null;
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// isphoto is reset to "1" before the timer is checked.
		ActivityUtil.setPreference(this, "gesture_lock_isset_type_isphoto",
				"1");
		if (startDate != null) {
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(this,
					"gesture_lock_isset_type_time", "5");
			String time_isstart = ActivityUtil.getPreference(this,
					"gesture_lock_isset_type_time_isstart", "2");
			int num = 0;
			// Maps the timeout code to seconds: "1" is 0, "2" is 120, "3" is 300, "4" is 600, "5"
			// is 1800; an unknown code leaves 0.
			if (time.equals("1"))
				num = 0;
			else if (time.equals("2"))
				num = 2 * 60;
			else if (time.equals("3"))
				num = 5 * 60;
			else if (time.equals("4"))
				num = 10 * 60;
			else if (time.equals("5"))
				num = 30 * 60;
			// Needs the timer flag set, strictly more than num seconds away and
			// Global.launchFromSelf; the type check passes for any value but "ignore". With code
			// "2", 150 seconds opens the lock, while 120 does not.
			if (time_isstart.trim().equals("1") && seconds > num
					&& Global.launchFromSelf
					&& (ActivityUtil.getPreference(
							this, "gesture_lock_isset_type", "null")
							.equalsIgnoreCase("null") || !ActivityUtil.getPreference(
									this, "gesture_lock_isset_type", "null")
									.equalsIgnoreCase("ignore")))
			{

				Intent intent = new Intent(this, GestureLockActivity.class);
				intent.putExtra("isReset", false);
				this.startActivity(intent);
			}

		}
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by back clears the timer so the next restart never asks for the gesture
			// lock.
			startDate = null;
			ActivityUtil.setPreference(this, "gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(this,
					"gesture_lock_isset_type_isphoto", "1");
		}
		// The key is reported as handled only when super handled it.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Serves the activity's own fragments list, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports no pages while fragments is null.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so after a delete the pager recreates pages from the
			// current list instead of reusing stale ones.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

	}
}
