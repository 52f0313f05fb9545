/*
 * Shows the user's drift records as one or two list pages in a ViewPager, each page a
 * DriftRecordFragment set to a mode string. The TYPE extra picks the page set. For the two-page
 * types, a tab group above the pager is kept in step with it: checking a tab moves the pager, and
 * swiping checks the tab. A find-user-command reply arrives on mHandler and its DriftPassInfo is
 * pushed to every page. A static map in DriftRecordFragment is created when the screen starts and
 * cleared to null when it is destroyed.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindUserCommand;
import com.welmerex.ebookdrift.event.RspFindUserCommand;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriftRecordActivity extends MyBaseActivity2 implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	
	/**
	 * 漂书记录
	 */
	public static final int DRIFT_TYPE_RECORD=1001;

	/**
	 * 摇书记录
	 */
	public static final  int DRIFT_TYPE_ROWTO=1002;
	
	/**
	 * 待交图书
	 */
	public static final  int DRIFT_TYPE_TOPAY=1003;
	
	/**
	 * 交书记录（待交、已交）
	 */
	public static final  int DRIFT_TYPE_HAND_BOOK=1004;
	
	/**
	 * 领书记录（待领取、已领取）
	 */
	public static final  int DRIFT_TYPE_RECEIVE_BOOK=1005;
	
	
	/**
	 * At most two of these six fields are set for a given TYPE. The pager reads only the fragments
	 * list, not these fields.
	 */
	private DriftRecordFragment floatingFragment ;
	private DriftRecordFragment rowtoFragment ;
	private DriftRecordFragment toPayFragment ;
	private DriftRecordFragment ReceiveNotGet;
	private DriftRecordFragment ReceiveGet;
	private DriftRecordFragment haveToPayFragment ;
	private FragmentPagerAdapter adapter;
	private ViewPager kcool_discuss_viewpager; // 页卡内容
	private RadioGroup kcool_discuss_radiogroup;
	private DriftPassInfo mInfo;
	private RadioButton kcool_discuss_rb1,kcool_discuss_rb2;
	/**
	 * Pages in pager order, read by the adapter for both count and items. The adapter's
	 * instantiateItem overwrites each entry with the instance actually on screen, so the handler's
	 * broadcast reaches the shown pages.
	 */
	private List<DriftRecordFragment> fragments=new ArrayList<DriftRecordFragment>();
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the UI and the fragments.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, before its type is checked.
			dissLoadingDialog();	
			if(msg.what == ReqKCoolEvent.REQ_FINDUSERCOMMAND){

				RspFindUserCommand rsp = (RspFindUserCommand)msg.obj;

				// On a valid result the same DriftPassInfo object goes to each page. On failure
				// mInfo keeps its earlier value and only a toast is shown.
				if (rsp.isValidResult())
				{
					mInfo = rsp.getInfo();
					for(int i = 0;i<fragments.size();i++){
						fragments.get(i).setDriftPassInfo(mInfo);
					}
				}
				else
				{
					Toast.makeText(DriftRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		}

		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_image_manage);
		init();
	}

	public void init() {
		// manageDatas is static and shared with DriftRecordFragment. It gets a fresh map on each
		// creation and is set to null in onDestroy, so the fragments can only use it while this
		// screen is alive.
		DriftRecordFragment.manageDatas = new HashMap<>();
		DriftRecordFragment.manageDatas.clear();
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		setLeftBtnText("漂流记录");
		setIsbtFunVisibility(View.INVISIBLE);
	}

	
	private void initView() {
		
		// TYPE defaults to 1001, the drift record list. The mode strings set below are "1"
		// (drift), "3" (shake), "4" (to hand in), "5" (handed in), "6" (to receive) and "7"
		// (received). A TYPE matching none of the branches adds no fragment and leaves the pager
		// empty.
		int type=getIntent().getIntExtra("TYPE",1001);
		adapter = new FragmentPagerAdapter(
				getSupportFragmentManager());
		kcool_discuss_viewpager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
		kcool_discuss_radiogroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
		kcool_discuss_rb1 = (RadioButton) findViewById(R.id.kcool_discuss_rb1);
		kcool_discuss_rb2 = (RadioButton) findViewById(R.id.kcool_discuss_rb2);
		kcool_discuss_viewpager.setBackgroundColor(0);
		// The tab bar is shown only by the two-page types, 1004 and 1005.
		kcool_discuss_radiogroup.setVisibility(View.GONE);
		
		if(type==DRIFT_TYPE_TOPAY){
		
			toPayFragment = new DriftRecordFragment();
			toPayFragment.setCuuentMode("4");
			fragments.add(toPayFragment);
			setLeftBtnText("待交图书");
		}else if(type==DRIFT_TYPE_ROWTO){
			rowtoFragment = new DriftRecordFragment();
			rowtoFragment.setCuuentMode("3");
			fragments.add(rowtoFragment);
			setLeftBtnText("摇书记录");
		}else if (type== DRIFT_TYPE_RECORD){
			floatingFragment = new DriftRecordFragment();
			floatingFragment.setCuuentMode("1");
			fragments.add(floatingFragment);
			setLeftBtnText("漂书记录");
		}else if(type == DRIFT_TYPE_HAND_BOOK){
			//待交接
			setLeftBtnText("交书记录");
			kcool_discuss_radiogroup.setVisibility(View.VISIBLE);
			toPayFragment = new DriftRecordFragment();
			toPayFragment.setCuuentMode("4");
			toPayFragment.setShowBookName(true);
			
			haveToPayFragment = new DriftRecordFragment();
			haveToPayFragment.setCuuentMode("5");
			haveToPayFragment.setShowBookName(true);
			fragments.add(toPayFragment);
			fragments.add(haveToPayFragment);
			
			kcool_discuss_rb1.setText("待交图书");
			kcool_discuss_rb2.setText("已交图书");
			
			// This runs before the change listener is attached at the end of initView, so it only
			// marks the first tab. The pager is set to page 0 separately.
			kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb1);

		}else if(type == DRIFT_TYPE_RECEIVE_BOOK){
			setLeftBtnText("领书记录");
			//待领取
			kcool_discuss_radiogroup.setVisibility(View.VISIBLE);
			ReceiveNotGet = new DriftRecordFragment();
			ReceiveNotGet.setCuuentMode("6");
			ReceiveNotGet.setShowBookName(true);
			
			ReceiveGet = new DriftRecordFragment();
			ReceiveGet.setCuuentMode("7");
			ReceiveGet.setShowBookName(true);
			fragments.add(ReceiveNotGet);
			fragments.add(ReceiveGet);
			
			kcool_discuss_rb1.setText("待领取图书");
			kcool_discuss_rb2.setText("已领取图书");
			
			kcool_discuss_radiogroup.check(R.id.kcool_discuss_rb1);
		}
		
		kcool_discuss_viewpager.setAdapter(adapter);
		kcool_discuss_viewpager.setCurrentItem(0);
		// With at most two pages created, a limit of three keeps every page alive while the other
		// is shown.
		kcool_discuss_viewpager.setOffscreenPageLimit(3);
		kcool_discuss_radiogroup.setOnCheckedChangeListener(this);
		kcool_discuss_viewpager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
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
	/**
	 * 获取漂流状态
	 */
	private void findUserCommand(){
		
		if(!ActivityUtil.isNetworkAvailable(this)){	
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		ReqFindUserCommand req = new ReqFindUserCommand();
		// The request runs on a separate thread. Its reply is expected through mHandler, which
		// acts only on messages whose what is REQ_FINDUSERCOMMAND.
		HttpThread httpThread = new HttpThread(mHandler, req,
				DriftRecordActivity.this);
		httpThread.start();
		
		
	}
	
	/**
	 * adapters
	 *
	 */
	private class FragmentPagerAdapter extends FragmentStatePagerAdapter {
		public FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager may hand back a restored instance instead of the one
			// from getItem, so the list is pointed at the instance actually shown.
			DriftRecordFragment fragment = (DriftRecordFragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropped after super.onDestroy, so any later use of manageDatas by a fragment would find
		// null.
		DriftRecordFragment.manageDatas = null;
		UMShareAPI.get(this).release();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Every result goes to UMShareAPI first, whatever its code.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	 
	    // Only results with code 1002 are passed on, and only to the page now shown. For example,
	    // on the second tab of type 1004 the mode "5" fragment receives it.
	    if(resultCode == 1002){
	    	int  index=    kcool_discuss_viewpager.getCurrentItem();
	    	fragments.get(index).onActivityResult(requestCode, resultCode, data);
	    }
	}

}
