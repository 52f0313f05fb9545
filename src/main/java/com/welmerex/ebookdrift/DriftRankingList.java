/*
 * Hosts two leaderboard pages in a ViewPager, one for each DriftRankingFragment tag, and keeps
 * them in step with a two-button RadioGroup. Checking a button moves the pager, and swiping the
 * pager checks the matching button. The title bar icon opens a share board at the bottom of the
 * screen with a drift share link. The share library gets every activity result and is released in
 * onDestroy.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.event.RspGetUserRoleLevelEvent;
import com.welmerex.kcool.receiver.CustomShareBoard;
import com.welmerex.kcool.util.ActivityUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DriftRankingList extends MyBaseActivity2 implements ViewPager.OnPageChangeListener {

	
	private RadioGroup group;
	private ViewPager viewpager;
	private PagerAdapter adapter;
	private RadioButton drift_book,shake_book;
	private DriftRankingFragment driftFragment,shakeFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drift_ranking_list);
		init();
	}

	public void init() {
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		setLeftBtnText("排行榜");
		setIsbtFunVisibility(View.GONE);
		// 设置右边图标为分享的logo
		setIsIvFunVisibility(View.VISIBLE);
		getIvFun().setImageResource(R.drawable.drift_share_item_layout);
		// The icon is made a 20 dp square, converted to pixels for this screen's density.
		int size = ActivityUtil.dip2px(this, 20);
		ViewGroup.LayoutParams params = getIvFun().getLayoutParams();
		params.width = size;
		params.height = size;
		getIvFun().setLayoutParams(params);
		getIvFun().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	private void initView(){
		group = (RadioGroup) findViewById(R.id.group);
		drift_book = (RadioButton) findViewById(R.id.drift_book);
		shake_book = (RadioButton) findViewById(R.id.shake_book);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		// Each fragment gets its tag before the adapter is attached, so its onActivityCreated sees
		// the tag and loads. Index 0 is the drift ranking and index 1 the shake ranking, matching
		// the radio handling and onPageSelected.
		driftFragment = new DriftRankingFragment();
		shakeFragment = new DriftRankingFragment();
		fragments.add(driftFragment);
		fragments.add(shakeFragment);
		driftFragment.setTag(DriftRankingFragment.THE_BOOK);
		shakeFragment.setTag(DriftRankingFragment.SHAKE_THE_BOOK);
		// The adapter hands out the prebuilt instances from the fragments list instead of creating
		// new ones.
		adapter = new PagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking a button moves the pager. onPageSelected then calls group.check for the
				// button already checked, which lands on the page already shown.
				if (checkedId == drift_book.getId()) {
					viewpager.setCurrentItem(0);
				} else if (checkedId == shake_book.getId()) {
					viewpager.setCurrentItem(1);
				}
			}
		});

		viewpager.setOnPageChangeListener(this);
	}
	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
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
			group.check(R.id.drift_book);
			break;
		case 1:
			group.check(R.id.shake_book);
			break;
		}
	}
	
	/**
	 * 友盟分享步骤
	 */
	private void share(){
		RspGetUserRoleLevelEvent shareEvent = new RspGetUserRoleLevelEvent();
		shareEvent.shareTitle = "K-Cool图书漂流功能火热上线";
		shareEvent.imgResId = R.drawable.drift_share_icon;
		shareEvent.shareContent = "K-CooL图书漂流榜单上有我名字啦，你也一起来漂流吧";
		shareEvent.shareViewTitle = "K-Cool图书漂流功能火热上线";
		postShare(shareEvent);
	}
	
	/**
	 * A LinkedHashMap keeps the parameters in insertion order for getDriftShareURL, which builds
	 * the link from them and global.
	 */
	private void postShare(RspGetUserRoleLevelEvent rsp) {
		// 分享视图
		rsp.shareType = 1;
		LinkedHashMap<String, String> parames = new LinkedHashMap<String, String>();
		parames.put("typeName", "float");
		parames.put("typeCode", "0");

		rsp.shareUrl = ActivityUtil.getDriftShareURL(parames,global);// 分享的网页链接
		CustomShareBoard shareBoard = new CustomShareBoard(this, rsp);
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The share library is released when the activity goes away.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
