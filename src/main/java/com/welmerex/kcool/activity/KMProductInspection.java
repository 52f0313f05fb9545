/*
 * Hosts three child activities (project detail, file list and group chat) inside one screen by
 * starting them through the local activity manager and paging their decor views in a ViewPager.
 * Intent extras supply the project id, name, group id, unread count and project type, and are
 * passed on to the children. The ViewPager and RadioGroup listeners keep the visible page and
 * checked tab in step, whichever one the user moves. finish always returns the project and group
 * ids to the caller.
 */
package com.welmerex.kcool.activity;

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
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 项目巡检
 * 
 * 
 */
public class KMProductInspection extends ActivityGroup {

	private Context mContext;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private ImageView mTitleTools;
	private TextView mTitleBack;
	private TextView mTitleText;
	private boolean mFlag;
	/**
	 * Static, so each launch overwrites the value every instance sees; it becomes null when the
	 * extra is missing.
	 */
	public static String mDisName = ""; // 讨论名称
	private String mDisID; // 项目ID
	private String mGroupID; // 群组ID
	private Intent mIntentProject, mIntentChat, mIntentFile;
	private boolean isUpdate;
	public final static String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
	public final static String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
	public final static String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";
	/**
	 * Static as well; only the type "5" sets it true, any other or missing type sets it false.
	 */
	public static boolean mIsXJ; //是否巡检，false 工作项目，true 巡检项目
	/**
	 * Page order is info, file list, chat; indexes 0 to 2 pair with rb1 to rb3 in both listeners.
	 */
	private final ArrayList<View> views = new ArrayList<View>();//视图列表
	private ImageView mTipView;//消息提示图标
	/**
	 * Last checked tab id, written on every tab change, including ids outside the three handled
	 * tabs.
	 */
	public static int showWSViewId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.setContentView(R.layout.kcool_kmproduct_inspection);
		mContext = this;
		mTipView =  (ImageView)findViewById(R.id.tip);

		Intent data = getIntent();
		if (data != null) {
			mFlag = data.getBooleanExtra("flag", false);
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mDisName = data.getStringExtra("data_tag_discuss_name");
			mGroupID = data.getStringExtra("data_tag_group_id");
			String msgcount = data.getStringExtra("msgcount");
			if (!TextUtils.isEmpty(msgcount)) {
				// The count must be numeric; for example "3" shows the tip icon and "0" hides it,
				// while a missing count leaves the layout default.
				int count = Integer.valueOf(msgcount);
				if (count > 0) {
					mTipView.setVisibility(View.VISIBLE);
				} else {
					mTipView.setVisibility(View.GONE);
				}
			}
			String mType =data.getStringExtra("data_tag_discuss_lean_project");
			if("5".equals(mType)){
				mIsXJ = true;
			}else{
				mIsXJ = false;  //默认工作项目
			}
		}
		mTitleBack = (TextView) findViewById(R.id.kcool_title_back);
		findViewById(R.id.kcool_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				KMProductInspection.this.finish();
			}
		});

		mTitleText = (TextView) findViewById(R.id.kcool_title_text);
		if (!TextUtils.isEmpty(mDisName)) {
			mTitleText.setText(mDisName.split("-")[0]);
		} else {
			mTitleText.setText(mDisName);
		}

		mTitleBack.setText(mDisName);

		mTitleTools = (ImageView) findViewById(R.id.kcool_title_image);
		mTitleTools.setVisibility(View.INVISIBLE);

		mIntentProject = new Intent(mContext, KMProductInfoActivity.class);
		mIntentProject.putExtra("data_tag_discuss_id", mDisID);
		mIntentProject.putExtra("IS_SHOW_TITLE", false);

		mIntentFile = new Intent(mContext, WSFileListActivity.class);
		mIntentFile.putExtra("IsShowUploadImg", false);
		mIntentFile.putExtra("data_tag_discuss_id", mDisID);
		mIntentFile.putExtra("IS_SHOW_TITLE", false);

		mIntentChat = new Intent(mContext, WMChatActivity.class);
		mIntentChat.putExtra(mContext.getString(R.string.kcool_common_key_groupid), mGroupID);
		mIntentChat.putExtra(mContext.getString(R.string.kcool_common_key_groupname), mDisName);
		mIntentChat.putExtra(mContext.getString(R.string.kcool_common_key_grouptype), "G");
		mIntentChat.putExtra("flag", true);
		mIntentChat.putExtra("IS_SHOW_TITLE", false);
		mIntentChat.putExtra("isFromXJ", false);

		// Chat is started before the file list, but page order comes from the views.add calls
		// below, not from start order.
		View KMProductInfoView = getLocalActivityManager().startActivity("KMProductInfoActivity", mIntentProject).getDecorView();
		View WMChatView = getLocalActivityManager().startActivity("WMChatActivity", mIntentChat).getDecorView();
		View WSFileListView = getLocalActivityManager().startActivity("WSFileListActivity", mIntentFile).getDecorView();

		views.add(KMProductInfoView);
		views.add(WSFileListView);
		views.add(WMChatView);
		mViewPager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);

		mRadioGroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		// Checking rb1 fires the checked listener, which sets page 0 and records showWSViewId.
		mRadioGroup.check(R.id.kcool_discuss_rb1);
	}

	/**
	 * ViewPager数据适配器
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getCount() {
			return views.size();
		}

		// Pages are prebuilt, so destroying one only detaches its view; it is reattached unchanged
		// later.
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		// Adds the already-started child's view instead of inflating a new one.
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};

	/**
	 * ViewPager事件处理类
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			// A swipe checks the matching tab, whose listener then sets the same page again.
			switch (position) {
			case 0:
				mRadioGroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				mRadioGroup.check(R.id.kcool_discuss_rb2);
				break;
			case 2:
				mRadioGroup.check(R.id.kcool_discuss_rb3);
				break;
			default:
				break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * RadioGroup事件处理类
	 */
	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup arg0, int CheckedId) {
			showWSViewId = CheckedId;
			switch (CheckedId) {

			case R.id.kcool_discuss_rb1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.kcool_discuss_rb2:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.kcool_discuss_rb3:
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Overriding finish means every exit, including the back tap, returns the ids and the
		// isUpdate flag as an OK result.
		Intent intent = new Intent();
		intent.putExtra("pmid", mDisID);
		intent.putExtra("groupid", mGroupID);
		intent.putExtra("isClicked", isUpdate);
		setResult(RESULT_OK, intent);
		super.finish();
	}

}
