/*
 * Hosts three embedded activities as swipeable pages of one screen and keeps a row of radio
 * buttons in step with them. onCreate reads ids and flags from the launching intent, builds one
 * intent per page, starts each through the local activity manager and hands their decor views to
 * the pager adapter. Selecting a page checks the matching radio button, and checking a button
 * moves the pager, with pages 0, 1 and 2 tied to rb1, rb3 and rb4. finish hands the discussion and
 * group ids back to the caller as the result.
 */
package com.welmerex.kcool.bank;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WSDiscussListActivity;
import com.welmerex.kcool.activity.WSFileListActivity;
import com.welmerex.kcool.activity.WSZoneMemberActivity;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

public class BanlActivity extends ActivityGroup {

	private Context mContext;
	private String mDisID;
	/**
	 * Static, so the name read from the last launching intent is visible to other classes and
	 * outlives this instance.
	 */
	public static String mDisName = "";
	private String mGroupID;
	private String mCooyWpId;

	private boolean mFlag;

	private TextView mTitleBack;
	private ImageView mTitleTools;
	private TextView mTitleText;

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	/**
	 * Static record of the last checked radio button id, written by mCheckedChangeListener; it
	 * stays 0 until a button is checked.
	 */
	public static int showWSViewId = 0; // 展示的网速协作页面

	public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
	public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
	public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";

	/**
	 * Filled once in onCreate with three decor views; the adapter reads positions straight from
	 * this list, so insertion order is page order.
	 */
	private final ArrayList<View> views = new ArrayList<View>();
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		// Adds the stored view for this position and returns that same view as the page key, which
		// isViewFromObject then matches by identity.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mRadioGroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				mRadioGroup.check(R.id.kcool_discuss_rb3);
				break;
			case 2:
				mRadioGroup.check(R.id.kcool_discuss_rb4);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private Intent mIntent1;
	private Intent mIntent2;
	private Intent mIntent3;
	private Intent mIntent4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityUtil.setNoTitle(this);
		super.setContentView(R.layout.banl_activity_layout);
		mTipView = (ImageView) findViewById(R.id.tip);
		Intent intent = getIntent();
		if (intent != null) {
			mFlag = intent.getBooleanExtra("flag", false);
			mDisID = intent.getStringExtra("data_tag_discuss_id");
			mDisName = intent
					.getStringExtra("data_tag_discuss_name");
			mGroupID = intent
					.getStringExtra("data_tag_group_id");
			mCooyWpId = intent.getStringExtra("COPYWPID");
			// A count such as "3" shows the red dot and "0" hides it; a null or empty string
			// leaves the dot as the layout set it, and a non-numeric string throws from
			// Integer.valueOf.
			String count = intent.getStringExtra("msgcount");
			if (!TextUtils.isEmpty(count)) {
				int c = Integer.valueOf(count);
				if (c > 0) {
					mTipView.setVisibility(View.VISIBLE);
				} else {
					mTipView.setVisibility(View.GONE);
				}
			}
			String mType = intent
					.getStringExtra("data_tag_discuss_lean_project");
			// mIsXJ is static, so it is true only after a launch whose lean-project extra is "5";
			// with a null intent it and mDisName keep their previous values.
			if ("5".equals(mType)) {
				mIsXJ = true;
			} else {
				mIsXJ = false;
			}
		}

		mTitleBack = (TextView) findViewById(R.id.kcool_title_back);
		mTitleBack.setText("网点协作");
		// Both the back area and the title text go through the overridden finish, so the result
		// intent is set either way.
		findViewById(R.id.kcool_back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mTitleText = (TextView) findViewById(R.id.kcool_title_text);
		mTitleText.setText("");
		mTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleTools = (ImageView) findViewById(R.id.kcool_title_image);
		mTitleTools.setVisibility(View.INVISIBLE);

		mIntent1 = new Intent(mContext, AchievementActivity.class);
		mIntent1.putExtra("data_tag_discuss_id", mDisID);
		mIntent1.putExtra("COPYWPID", mCooyWpId);
		mIntent1.putExtra("IS_SHOW_TITLE", false);

		mIntent2 = new Intent(mContext, WSDiscussListActivity.class);
		mIntent2.putExtra("data_tag_discuss_id", mDisID);
		mIntent2.putExtra("INDEX", 1);
		mIntent2.putExtra("IS_SHOW_TITLE", false);
		mIntent2.putExtra("flag", true);
		mIntent2.putExtra("IS_SHOW_TITLE", false);

		mIntent3 = new Intent(mContext, WSFileListActivity.class);
		mIntent3.putExtra("data_tag_discuss_id", mDisID);
		mIntent3.putExtra("INDEX", 2);
		mIntent3.putExtra("IS_SHOW_TITLE", false);

		mIntent4 = new Intent(mContext, WSZoneMemberActivity.class);
		mIntent4.putExtra("data_tag_discuss_id", mDisID);
		mIntent4.putExtra("INDEX", 3);
		mIntent4.putExtra("IS_SHOW_TITLE", false);

		// These three adds make page 0 the achievement screen, page 1 the file list and page 2 the
		// member list; each started activity's window content becomes one page.
		views.add(getLocalActivityManager().startActivity(
				"WSDiscussListActivity", mIntent1).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSFileListActivity",
				mIntent3).getDecorView());
		views.add(getLocalActivityManager().startActivity(
				"WSZoneMemberActivity", mIntent4).getDecorView());

		// The pager is assigned before the radio group is checked below, because that check fires
		// mCheckedChangeListener, which calls mViewPager.setCurrentItem.
		mViewPager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);

		mRadioGroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		mRadioGroup.check(R.id.kcool_discuss_rb1);
		// Hidden because neither listener maps any page to rb2.
		findViewById(R.id.kcool_discuss_rb2).setVisibility(View.GONE);
	}

	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			showWSViewId = checkedId;
			switch (checkedId) {
			case R.id.kcool_discuss_rb1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.kcool_discuss_rb3:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.kcool_discuss_rb4:
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};


	private boolean isUpdate;

	// 红点
	private ImageView mTipView;

	public static boolean mIsXJ;

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("pmid", mDisID);
		intent.putExtra("groupid", mGroupID);
		intent.putExtra("isClicked", isUpdate);
		// -1 is Activity.RESULT_OK; the caller receives pmid, groupid and isClicked, the last
		// carrying isUpdate.
		setResult(-1, intent);
		super.finish();
	}
}
