/*
 * Shows a view-only pager of the pictures passed in an Intent and reuses the same background-timer
 * gesture lock as the selection viewer. onCreate hides the title, function button, back text, copy
 * icon and bottom text. It then builds one LookPicFragment per FileInfo, with only the "fileinfo"
 * argument, and gives them to MyAdapter. The page listener keeps position and the hidden "n /
 * total" text in step. onStop and onRestart share startDate and the
 * "gesture_lock_isset_type_time_isstart" preference to decide whether GestureLockActivity opens on
 * return.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.LookPicFragment;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class CMServerImgsLookActivity extends MyBaseActivity2{
	
	private ViewPager mViewPager;
	private ArrayList<LookPicFragment> fragments;
	/**
	 * No type filtering is done here: every entry from the Intent becomes a page.
	 */
	private ArrayList<FileInfo> files;
	private int position = 0 ;
	private MyAdapter mMyAdapter;
	/**
	 * Set in onStop only when the app went to the background; onRestart checks the lock only while
	 * it is non-null.
	 */
	private Date startDate;
	/**
	 * Creates and shows a Holo light dialog with no dimming and the task_load_popupwindow layout,
	 * returning it for the caller to dismiss.
	 */
	public static  AlertDialog ShowDialog(Context mContext){
		AlertDialog mDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT).create();
		mDialog.show();
		mDialog.getWindow().setDimAmount(0);
		mDialog.setContentView(R.layout.task_load_popupwindow);
		return mDialog;
	}
	private TextView bottomText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kcool_layout_lookpic_activity_image);
		
		mViewPager = (ViewPager) findViewById(R.id.pic_view_page);
		setTitleVisibility(View.GONE);
		setIsbtFunVisibility(View.GONE);
		setIsTvBackVisibility(View.GONE);
		findViewById(R.id.iv_copy_pic).setVisibility(View.GONE);
		bottomText = (TextView)findViewById(R.id.bottom_text);
		bottomText.setVisibility(View.GONE);
		// The "fileinfo" extra is required: files.size() is called below with no null check.
		files = (ArrayList<FileInfo>) getIntent().getSerializableExtra("fileinfo");
		position = getIntent().getIntExtra("position", 0);
		
		fragments = new ArrayList<LookPicFragment>();
		for(int i=0; i<files.size(); i++){
			LookPicFragment fragment = new LookPicFragment();
			Bundle bundle = new Bundle();
			// Fragments get only "fileinfo", with no "type", "position" or "isLocal" keys.
			bundle.putSerializable("fileinfo",files.get(i));
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		
		
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		
		// Counter is 1-based, e.g. position 0 of 4 files gives "1 / 4".
		bottomText.setText((position+1)+" / "+files.size());
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(position);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Keeps position in step with the visible page so the counter text matches it.
				position = page;
				
				bottomText.setText((position+1)+" / "+files.size());
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
	    });
	}

	
	/**
	 * Asks the media scanner to index the file at path; the completion callback is empty, so the
	 * result is not used.
	 */
	private void updateGallery(String path) {
      	MediaScannerConnection.scanFile(this, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								
							}
						});
   }
	@Override
	public int getSeconds(Date startDate) {
		Date endDate = new Date();
		long l = endDate.getTime() - startDate.getTime();
		return (int)(l / 1000);
	}
	@Override
	protected void onStop() {
		// The timer is armed only when the app is in the background and this preference is "1";
		// otherwise the start flag "2" stops onRestart from locking.
		String isphoto = ActivityUtil.getPreference(CMServerImgsLookActivity.this,"gesture_lock_isset_type_isphoto","1");
		
		if(ActivityUtil.isAppOnBackground(CMServerImgsLookActivity.this)&&isphoto.trim().equals("1")){
			startDate = new Date();
			ActivityUtil.setPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type_time_isstart", "1");
		}else{
			startDate = null;
			ActivityUtil.setPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type_time_isstart", "2");
		}
		
		super.onStop();
	}

    @Override
    protected void onRestart() {
    	// Resets the isphoto preference to "1" so the next onStop can arm the timer again.
    	ActivityUtil.setPreference(CMServerImgsLookActivity.this,
				"gesture_lock_isset_type_isphoto", "1");
		if(startDate !=null){
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type_time","5");
			String time_isstart = ActivityUtil.getPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type_time_isstart","2");
			int num = 0;
			// Time code to seconds: "1" to 0, "2" to 120, "3" to 300, "4" to 600, "5" (default) to
			// 1800; other values leave 0.
			if (time.equals("1")) {
				num = 0;
			} else if (time.equals("2")) {
				num = 2*60;
			} else if (time.equals("3")) {
				num = 5*60;
			} else if (time.equals("4")) {
				num = 10*60;
			} else if (time.equals("5")) {
				num = 30*60;
			}
			// Needs flag "1", elapsed time strictly above the threshold and Global.launchFromSelf,
			// e.g. code "3" locks after 301 s but not at 300.
			if (time_isstart.trim().equals("1") && seconds > num && Global.launchFromSelf) {
	    		String isOnductvisition = ActivityUtil.getPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type",
						"null");
				// Opens the lock for any value except "ignore" in any case, including the default
				// "null".
				if(isOnductvisition.equalsIgnoreCase("null")||!isOnductvisition.equalsIgnoreCase("ignore")){
					Intent intent = new Intent(CMServerImgsLookActivity.this,
							GestureLockActivity.class);
					intent.putExtra("isReset", false);
					startActivity(intent);
				}
			}
		}
    	super.onRestart();
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		startDate = null;
			ActivityUtil.setPreference(CMServerImgsLookActivity.this, "gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(CMServerImgsLookActivity.this,"gesture_lock_isset_type_isphoto","1");
    	}
    	// Back clears the timer so the lock is not shown on return. The key is reported as
    	// handled only when super handled it.
    	return super.onKeyDown(keyCode, event);
    }
    
	
	/**
	 * Serves the prebuilt fragments by index; with no getItemPosition override, existing pages are
	 * kept on notifyDataSetChanged.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Guards calls made before fragments is assigned.
			return (fragments == null)?0:fragments.size(); 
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
	}
}
