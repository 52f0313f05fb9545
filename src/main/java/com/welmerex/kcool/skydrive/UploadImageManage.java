/*
 * Shows the images of one FileTraversal, passed as the parcelable extra "INFO", on three
 * SkyImagesManage pages switched by a three-button radio group. onCreate finishes the activity
 * when that extra is missing. Otherwise it builds the pages, sets the title bar and writes counts
 * onto the buttons. The radio group and the pager drive each other through onCheckedChanged and
 * onPageSelected. Activity results are forwarded to whichever page is current.
 */
package com.welmerex.kcool.skydrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FileTraversal;

import java.util.ArrayList;
import java.util.List;

public class UploadImageManage extends MyBaseActivity2 implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{

	private SkyImagesManage notUploadedFragment;
	private SkyImagesManage uploadedFragment;
	private SkyImagesManage allFragment;
	
	private ViewPager kcool_discuss_viewpager;
	private RadioGroup kcool_discuss_radiogroup;
	private RadioButton kcool_discuss_rb1;
	private RadioButton kcool_discuss_rb2;
	private RadioButton kcool_discuss_rb3;
	private UploadFragmentPagerAdapter adapter;
	/**
	 * Pages by position. The adapter's instantiateItem overwrites each entry with the fragment the
	 * pager really uses, so onActivityResult reaches the live page.
	 */
	private List<SkyImagesManage> fragments = new ArrayList<SkyImagesManage>();
	
	private FileTraversal info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_image_manage);
		info = this.getIntent().getParcelableExtra("INFO");
		if(info == null){
			finish();
		}else{
			// initView must run first, because updateRadioGroup writes to the buttons that
			// initView looks up.
			initView();
			initTitleBar();
			updateRadioGroup();
		}
	}
	
	 /**
     * 初始化标题栏
     */
    private void initTitleBar(){
        setLeftBtnText("返回");
        setIsbtFunVisibility(View.INVISIBLE);
    }
	
	   private void initView() {
	        kcool_discuss_viewpager = (ViewPager) this.findViewById(R.id.kcool_discuss_viewpager);
	        kcool_discuss_radiogroup = (RadioGroup) this.findViewById(R.id.kcool_discuss_radiogroup);
	        kcool_discuss_rb1 = (RadioButton) this.findViewById(R.id.kcool_discuss_rb1);
	        kcool_discuss_rb2 = (RadioButton) this.findViewById(R.id.kcool_discuss_rb2);
	        kcool_discuss_rb3 = (RadioButton) this.findViewById(R.id.kcool_discuss_rb3);
	        adapter = new UploadFragmentPagerAdapter(getSupportFragmentManager());
	        initData();
	    }
	   
	    private void initData() {
	    	notUploadedFragment = new SkyImagesManage();//未上传
	    	uploadedFragment = new SkyImagesManage();//已上传
	    	allFragment = new SkyImagesManage();//全部
	        // The list is filled before setAdapter because the adapter's getCount reads its size.
	        fragments.add(notUploadedFragment);
	        fragments.add(uploadedFragment);
	        fragments.add(allFragment);
	        
	        kcool_discuss_viewpager.setAdapter(adapter);
	        kcool_discuss_viewpager.setCurrentItem(0);
	        // With only three pages, a limit of 3 keeps every page alive once created, so none is
	        // destroyed while swiping.
	        kcool_discuss_viewpager.setOffscreenPageLimit(3);
	        kcool_discuss_radiogroup.setOnCheckedChangeListener(this);
	        kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb1);
	        kcool_discuss_viewpager.setOnPageChangeListener(this);

	    }
	   
	    private void updateRadioGroup(){
	    	// With 5 entries in filecontent the labels read 未上传(5), 已上传(0) and 全部(5); the middle
	    	// count is written as 0 whatever the data.
	    	kcool_discuss_rb1.setText("未上传(" + info.filecontent.size() + ")");
	    	kcool_discuss_rb2.setText("已上传(" + 0 + ")");
	    	kcool_discuss_rb3.setText("全部(" + info.filecontent.size() + ")");
	    }
	    
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The two listeners cannot call each other forever: RadioGroup.check returns early for
			// an id already checked, and ViewPager reports onPageSelected only when the page
			// changes.
			switch (position) {
			case 0:
				kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb2);
				break;
			case 2:
				kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb3);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.kcool_discuss_rb1:
				kcool_discuss_viewpager.setCurrentItem(0);
				break;
			case R.id.kcool_discuss_rb2:
				kcool_discuss_viewpager.setCurrentItem(1);
				break;
			case R.id.kcool_discuss_rb3:
				kcool_discuss_viewpager.setCurrentItem(2);
				break;

			default:
				break;
			}
		}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(data == null){
				return;
			}
            // Code 200 is tested first, so a 200 result goes to updateAll even when requestCode is
            // 2; the list comes from the "fileinfo" extra.
            if(resultCode == 200){//修改下列表
            	@SuppressWarnings("unchecked")
            	ArrayList<FileInfo> mFileInfos = (ArrayList<FileInfo>) data.getSerializableExtra("fileinfo");
            	if(mFileInfos != null){
            		int index = kcool_discuss_viewpager.getCurrentItem();
            		fragments.get(index).updateAll(mFileInfos);
            	}
            }else if(resultCode == 1 || requestCode == 2){//修改下配置
	    		// Reached by any resultCode 1, or by any requestCode 2 whose resultCode is not
	    		// 200; the Intent goes to the current page unchanged.
	    		int index = kcool_discuss_viewpager.getCurrentItem();
	    		fragments.get(index).onResult(requestCode, resultCode, data);
	    	}
		}

    private class UploadFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public UploadFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SkyImagesManage f = (SkyImagesManage) super.instantiateItem(container, position);
            // Storing f keeps the list in step with the pager. setFileTraversal then gets position
            // + 1, so pages 0, 1 and 2 pass 1, 2 and 3.
            fragments.set(position, f);
            // The page shown may be one the pager restored, so it gets the data here.
            f.setFileTraversal(info, position + 1);
            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
