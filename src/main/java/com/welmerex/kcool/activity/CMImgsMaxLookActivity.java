/*
 * Shows a pager of pictures passed in an Intent, lets the user tick or untick each one, and hands
 * the updated list back to the caller. onCreate first filters the FileInfo list down to jpg, jpeg,
 * png and gif entries, keeping the start position and the parallel isLocals array aligned. It then
 * builds one LookPicFragment per remaining entry for MyAdapter. The page and checkbox listeners
 * share position, mSelectImgNum and mSumSize with imageSize and selectImgNumber, which refresh the
 * size label and the confirm button text. onStop stamps a time when the app goes to the
 * background, and onRestart uses it to decide whether to open GestureLockActivity.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.fragment.LookPicFragment;
import com.welmerex.kcool.listener.LookPicListener;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class CMImgsMaxLookActivity extends MyBaseActivity2{
	
	private ViewPager mViewPager;
	private ArrayList<LookPicFragment> fragments;
	BitmapDisplayConfig dconfig;
	private ArrayList<FileInfo> files;
	/**
	 * Index of the shown page: starts from the Intent's "position", is lowered for each removed
	 * entry before it, then follows onPageSelected.
	 */
	private int position = 0 ;
	private String isImage; 
	private MyAdapter mMyAdapter;
	private TextView mImgSize;
	private long mSumSize = 0;;   //所选择图片的大小
	private CheckBox mCbSelectImg;
	private int  mSelectImgNum = 0 ;  //选择图片的数目
	
	
	/**
	 * Flags parallel to files, passed to each fragment as "isLocal"; onCreate shifts them left as
	 * entries are removed so index i keeps matching files.get(i).
	 */
	private boolean[] isLocals;
	/**
	 * Set in onStop only when the app went to the background; onRestart checks the lock only while
	 * it is non-null.
	 */
	private Date startDate;
	/**
	 * Creates and shows a Holo light dialog with no dimming and the task_load_popupwindow layout,
	 * returning it so the caller can dismiss it.
	 */
	public static  AlertDialog ShowDialog(Context mContext){
		AlertDialog mDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT).create();
		mDialog.show();
		mDialog.getWindow().setDimAmount(0);
		mDialog.setContentView(R.layout.task_load_popupwindow);
		return mDialog;
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_maximg_look_activity);
		mViewPager = (ViewPager) findViewById(R.id.pic_view_page);
		mImgSize = (TextView) findViewById(R.id.img_size);
		mCbSelectImg = (CheckBox) findViewById(R.id.cb_select_img);
		// onCreate needs the "fileinfo" extra: the fragment loop below calls files.size() outside
		// the null check.
		files = (ArrayList<FileInfo>) getIntent().getSerializableExtra("fileinfo");
		isImage = getIntent().getExtras().getString("type");
		position = getIntent().getIntExtra("position", 0);
		isLocals = getIntent().getBooleanArrayExtra("isLocals");
		if(null != files){
			String ext_ = null;
			int removed = 0;
			for(int i=0;i<files.size();i++){
				FileInfo file = files.get(i);
				// When mFileExt is empty, the text after the last dot is used; a name with no dot
				// gives lastIndexOf -1, so start is 0 and the whole name is taken.
				ext_ = file.mFileExt;
				if(TextUtils.isEmpty(ext_)){
					int start = file.mFileName.lastIndexOf(".")+1;
					ext_ = file.mFileName.substring(start);
				}
				if(file.isChecked){   //获取选择的图片大小，初始化首次进入时，
					mSumSize = file.length;
					mSelectImgNum ++;
				}
				//移除非图片类型的数据
				if(!"jpg".equalsIgnoreCase(ext_)&&!"jpeg".equalsIgnoreCase(ext_)&&
						!"png".equalsIgnoreCase(ext_)&&!"gif".equalsIgnoreCase(ext_)){
					// Removal shifts later entries down, so i-- revisits the same index. Example:
					// start position 3 with entry 1 removed becomes 2 and still points at the same
					// picture.
					files.remove(i);
					if(i < position){
						position--;
					}
					removed++;
					i--;
				}else if(isLocals!=null){
					// removed counts entries dropped so far, so the entry now at i was originally
					// at i+removed. Example: [img, doc, img] with flags [a, b, c] ends as two
					// files with flags [a, c].
					isLocals[i] = isLocals[i+removed];
				}
			}
		}
		//所得的照片大小
		imageSize(0);
		//已经选择了的图片数目
		selectImgNumber();
		fragments = new ArrayList<LookPicFragment>();
		for(int i=0; i<files.size(); i++){
			LookPicFragment fragment = new LookPicFragment();
			// The listener only keeps the display config last reported by any fragment in dconfig.
			fragment.setLookPicListener(new LookPicListener() {
						@Override
						public void getBitmap(String path, Bitmap bitmap, int type,BitmapDisplayConfig config2) {
						      dconfig=config2;
						}
			});
			Bundle bundle = new Bundle();
			bundle.putSerializable("fileinfo",files.get(i));
			bundle.putString("type", isImage);
			bundle.putInt("position", i);
			if(isLocals!=null){
				// Read by the filtered index, so this relies on the compaction done above.
				bundle.putBoolean("isLocal", isLocals[i]);
			}
			
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		
		
		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		// Title is 1-based, e.g. position 2 of 5 files shows "3 / 5".
		setTitle((position+1)+" / "+files.size());
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setCurrentItem(position);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		// If filtering removed every entry, files.get(position) throws IndexOutOfBoundsException
		// here.
		mCbSelectImg.setChecked(files.get(position).isChecked);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Keeps position in step so the checkbox click handler edits the picture on
				// screen.
				position = page;
				setTitle((position+1)+" / "+files.size());
				// One checkbox serves all pages, so its state is reloaded from the model on each
				// page change.
				mCbSelectImg.setChecked(files.get(position).isChecked);
				//所得的照片大小
				imageSize(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
	    });
		
		mCbSelectImg.setOnClickListener(new View.OnClickListener() {  //选择或取消选择图片
			
			@Override
			public void onClick(View v) {
				
				CheckBox c = (CheckBox) v;
				// A click listener is used, so setChecked calls from onPageSelected do not change
				// the counts; only user taps do.
				FileInfo file = files.get(position);
				file.isChecked = c.isChecked();
				//记录所选图片的大小并更新选择数目
				if(file.isChecked){
					mSumSize = file.length;
					mSelectImgNum ++;
					
				}else{
					mSelectImgNum --;
				}
				//已经选择了的图片数目
				selectImgNumber();
			}
		});
		
		setbtnOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                     // Both codes return the whole list through setResultData; the caller reads
                     // each isChecked flag.
                     if(mSelectImgNum ==0){  //没有选择图片
                    	 setResultData(CMImgsChoiceActivity.UPDTE_SELECT_IMAGES_CODE);
                     }else { //选择图片  ，返回确定按钮
                    	 setResultData(CMImgsChoiceActivity.SEND_SELECT_IMAGES_CODE);
                     }
                     finish();
			}
		});
		backClick(new View.OnClickListener() {  //点击返回按钮事件 
			@Override
			public void onClick(View arg0) {
				setResultData(CMImgsChoiceActivity.UPDTE_SELECT_IMAGES_CODE);
				finish();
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
		// otherwise the start flag is set to "2" so onRestart will not lock.
		String isphoto = ActivityUtil.getPreference(CMImgsMaxLookActivity.this,"gesture_lock_isset_type_isphoto","1");
		
		if(ActivityUtil.isAppOnBackground(CMImgsMaxLookActivity.this)&&isphoto.trim().equals("1")){
			startDate = new Date();
			ActivityUtil.setPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type_time_isstart", "1");
		}else{
			startDate = null;
			ActivityUtil.setPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type_time_isstart", "2");
		}
		
		super.onStop();
	}

    @Override
    protected void onRestart() {
    	// Resets the isphoto preference to "1" before checking, so the next onStop can arm the
    	// timer again.
    	ActivityUtil.setPreference(CMImgsMaxLookActivity.this,
				"gesture_lock_isset_type_isphoto", "1");
		if(startDate !=null){
			int seconds = getSeconds(startDate);
			String time = ActivityUtil.getPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type_time","5");
			String time_isstart = ActivityUtil.getPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type_time_isstart","2");
			int num = 0;
			// Maps the time code to seconds: "1" to 0, "2" to 120, "3" to 300, "4" to 600, "5"
			// (the default) to 1800; any other value leaves 0.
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
			// Needs the flag from onStop, elapsed time strictly above the threshold, and
			// Global.launchFromSelf; e.g. code "2" locks after 121 s but not at 120.
			if (time_isstart.trim().equals("1") && seconds > num && Global.launchFromSelf) {
	    		String isOnductvisition = ActivityUtil.getPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type",
						"null");
				// Opens the lock for any value except "ignore" in any case, including the default
				// "null".
				if(isOnductvisition.equalsIgnoreCase("null")||!isOnductvisition.equalsIgnoreCase("ignore")){
					Intent intent = new Intent(CMImgsMaxLookActivity.this,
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
			ActivityUtil.setPreference(CMImgsMaxLookActivity.this, "gesture_lock_isset_type_time_isstart", "2");
			ActivityUtil.setPreference(CMImgsMaxLookActivity.this,"gesture_lock_isset_type_isphoto","1");
    	}
    	// The Back key also clears the background timer, so returning will not trigger the lock.
    	// The key is reported as handled only when super handled it.
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Serves the prebuilt fragments by index; POSITION_NONE from getItemPosition makes
	 * notifyDataSetChanged recreate every page.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Guards calls that come before fragments is assigned.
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

        @Override
        public int getItemPosition(Object object) {  
              
              return POSITION_NONE;
        }
	}
	
	
	/**
	 * 所得的照片大小*/
	private void imageSize(int position){
		
		// Replaces mSumSize with the length of the picture at position, whether or not it is
		// selected. Bytes become megabytes with two decimals, e.g. 1572864 shows "1.50M"; a length
		// of 0 shows the label alone.
		mSumSize = files.get(position).length;
		if(mSumSize ==0){
			mImgSize.setText("照片大小:");
		}else{
			double number =  (double) mSumSize/(double)(1024*1024);
			DecimalFormat df= new DecimalFormat("0.00");
			String text = df.format(number);
			mImgSize.setText("照片大小: "+text+"M");
		}
	}
	
	/**
	 * 已选择了的图片数目
	 * */
	private void selectImgNumber(){
		
		// With nothing selected the button reads "确定"; otherwise it shows selected over filtered
		// total, e.g. "确定(2/5)".
		if(mSelectImgNum ==0){
			setRightText("确定");
			
		}else{
			setRightText("确定("+mSelectImgNum+"/"+files.size()+")");
		}
	}

	/**
	 * 设置返回数据
	 * */
	private  void setResultData(int resultCode){
		 // The whole filtered list goes back under "fileinfo", carrying each entry's current
		 // isChecked.
		 Intent intent = new Intent();
		 intent.putExtra("fileinfo",files);
         setResult(resultCode, intent);
	}
	
	
	@Override
	public void onBackPressed() {
		
		setResultData(CMImgsChoiceActivity.UPDTE_SELECT_IMAGES_CODE);
		finish();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any child result of 300 hides select_layout; requestCode is not checked.
		if(resultCode == 300){
			findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);
		}
		
	}
}
