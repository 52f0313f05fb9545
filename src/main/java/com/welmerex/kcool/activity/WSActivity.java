/*
 * Hosts a discussion workspace as one paged screen. onCreate reads the discussion id, name, group
 * id, unread count and project type from the launching intent. It then starts each tab's activity
 * in the local activity manager and keeps their decor views, in order, in views. mPagerAdapter
 * shows those views in a ViewPager, and the two listeners keep the pager and the RadioGroup in
 * step: swiping checks the matching button, and checking a button moves the pager. finish hands
 * the discussion id, the group id and whether the chat tab was opened back to the caller.
 */
package com.welmerex.kcool.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.xiezuobiaodan.CollaborationFormActivity;

import java.util.ArrayList;

public class WSActivity extends ActivityGroup{

	/**
	 * Unread marker: shown when the msgcount extra is above zero, hidden once the chat tab is
	 * opened.
	 */
	private ImageView mTipView;
	private Intent mIntent1,mIntent2,mIntent3;
	private Intent mIntent4,mIntent5, mIntent6;
	/**
	 * Static, so it is shared by every instance and overwritten on each onCreate with whatever the
	 * intent carries, null included.
	 */
	public static String mDisName = "";
	private boolean mFlag;
	private String mDisID;
	private Context mContext = this;
	public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
	public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
	public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";
	/**
	 * Holds the id of the last checked radio button; it is written on every check change, before
	 * the pager moves.
	 */
	public static int showWSViewId = 0;
	/**
	 * Static and reset on every onCreate, so other classes see the value of the most recently
	 * created workspace.
	 */
	public static boolean mIsXJ = false;
	private String mGroupID;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private TextView mTitleBack,mTitleText;
	private ImageView mTitleTools;
	/**
	 * Becomes true the first time the chat tab is shown, by swipe or by tap, and is returned as
	 * "isClicked".
	 */
	private boolean isUpdate;
	
	/**
	 * Page order: 0 discussion, 1 tasks, 2 files, 3 form, then the chat when a group id exists,
	 * then members; both listeners' indices depend on this order.
	 */
	private final ArrayList<View> views = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.setContentView(R.layout.kcool_layout_activity_discuss);
		mTipView = (ImageView) findViewById(R.id.tip);
		
		Intent intent = getIntent();
		if(intent != null){
			mFlag = intent.getBooleanExtra("flag", false);
			mDisID = intent.getStringExtra("data_tag_discuss_id");
			mDisName = intent.getStringExtra("data_tag_discuss_name");
			mGroupID = intent.getStringExtra("data_tag_group_id");
			String msgcount = intent.getStringExtra("msgcount");
			// A missing or empty count leaves the tip at the visibility set by the layout; "3"
			// shows it and "0" hides it.
			if(!TextUtils.isEmpty(msgcount)){
				int count = Integer.valueOf(msgcount);
				if(count > 0){
					mTipView.setVisibility(View.VISIBLE);
				}else{
					mTipView.setVisibility(View.GONE);
				}
			}
			String mType = intent.getStringExtra("data_tag_discuss_lean_project");
			// The constant-first comparison also covers a missing extra, and any value other than
			// "5" clears the static flag so an earlier true does not persist.
			if("5".equals(mType)){
				mIsXJ = true;
			}else{
				mIsXJ = false;
			}
		}
		
		mTitleBack = (TextView)findViewById(R.id.kcool_title_back);
		mTitleBack.setText(mDisName);
		
		findViewById(R.id.kcool_back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleText = (TextView)findViewById(R.id.kcool_title_text);
		mTitleText.setText("");
		mTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleTools = (ImageView)findViewById(R.id.kcool_title_image);
		mTitleTools.setVisibility(View.INVISIBLE);
		
		mIntent1=new Intent(mContext,WSDiscussListActivity.class);
		mIntent1.putExtra("data_tag_discuss_id", mDisID);
		mIntent1.putExtra("INDEX", 0);
		mIntent1.putExtra("IS_SHOW_TITLE", false);
		
		mIntent2=new Intent(mContext,TaskGroupActivity.class);
		mIntent2.putExtra("mIsXJ", mIsXJ);
		mIntent2.putExtra("data_tag_discuss_id", mDisID);
		mIntent2.putExtra("INDEX", 1);
		mIntent2.putExtra("flag", mFlag);
		mIntent2.putExtra("IS_SHOW_TITLE", false);
		
		mIntent3=new Intent(mContext,WSFileListActivity.class);
		mIntent3.putExtra("data_tag_discuss_id", mDisID);
		mIntent3.putExtra("INDEX", 2);
		mIntent3.putExtra("IS_SHOW_TITLE", false);
		
		//协作表单
		mIntent6=new Intent(mContext,CollaborationFormActivity.class);
		mIntent6.putExtra("data_tag_discuss_id", mDisID);
		mIntent6.putExtra("INDEX", 3);
		mIntent6.putExtra("IS_SHOW_TITLE", false);
		
		mIntent5=new Intent(mContext,WSZoneMemberActivity.class);
		mIntent5.putExtra("data_tag_discuss_id", mDisID);
		mIntent5.putExtra("INDEX", 4);
		mIntent5.putExtra("IS_SHOW_TITLE", false);
		
		// Each child is started under a fixed id and its window's decor view becomes a page, so
		// the order of these add calls fixes the page indices.
		views.add(getLocalActivityManager().startActivity("WSDiscussListActivity", mIntent1).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSTaskListActivity", mIntent2).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSFileListActivity", mIntent3).getDecorView());
		views.add(getLocalActivityManager().startActivity("CollaborationFormActivity", mIntent6).getDecorView());
		
		// The chat page and its rb4 button exist only with a non-empty group id, so the radio
		// group offers the same set of pages as the pager.
		if (!TextUtils.isEmpty(mGroupID)) {
			findViewById(R.id.kcool_discuss_rb4).setVisibility(View.VISIBLE);
			mIntent4 = new Intent(mContext, WMChatActivity.class);
			mIntent4.putExtra("data_tag_discuss_id", mDisID);
			mIntent4.putExtra(mContext.getString(R.string.kcool_common_key_groupid), mGroupID);
			// The INDEX sent to the chat child is 7, not its pager position of 4.
			mIntent4.putExtra("INDEX", 7);
			mIntent4.putExtra(mContext.getString(R.string.kcool_common_key_groupname), mDisName);
			mIntent4.putExtra(mContext.getString(R.string.kcool_common_key_grouptype), "G");
			mIntent4.putExtra("flag", true);
			mIntent4.putExtra("IS_SHOW_TITLE", false);
			views.add(getLocalActivityManager().startActivity("WMChatActivity", mIntent4).getDecorView());
		} else {
			findViewById(R.id.kcool_discuss_rb4).setVisibility(View.GONE);
		}
		// Added last, so members is page 4 without a group and page 5 with one.
		views.add(getLocalActivityManager().startActivity("WSZoneMemberActivity", mIntent5).getDecorView());

		mViewPager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		// The listener is set first, so this check records rb1 in showWSViewId and calls
		// setCurrentItem(0) again, which leaves the pager unchanged.
		mRadioGroup.check(R.id.kcool_discuss_rb1);
	}
	
	/**
	 * The page views are built once in onCreate and reused: each view is its own key, and
	 * destroyItem only detaches it from the pager.
	 */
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
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		String TAG="OnPageChangeListener";
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Log.d(TAG,"arg0="+arg0);
			// Maps a page index to its button; the default branch covers index 5, the members page
			// when a chat page is present.
			switch (arg0) {
			case 0:
				mRadioGroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				mRadioGroup.check(R.id.kcool_discuss_rb2);
				break;
			case 2:
				mRadioGroup.check(R.id.kcool_discuss_rb3);
				break;
			case 3:
				mRadioGroup.check(R.id.kcool_discuss_rb6);
				break;
			case 4:
				// Page 4 is the chat only when a group exists, otherwise the members page
				if (TextUtils.isEmpty(mGroupID)) {
					mRadioGroup.check(R.id.kcool_discuss_rb5);
				} else {
					mRadioGroup.check(R.id.kcool_discuss_rb4);
					// Mirrors the rb4 branch of the check listener so that swiping to the chat
					// also counts as opening it.
					isUpdate = true;
					mTipView.setVisibility(View.GONE);
				}
				break;

			default:
				mRadioGroup.check(R.id.kcool_discuss_rb5);
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			showWSViewId = checkedId;
			switch (checkedId) {
			case R.id.kcool_discuss_rb1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.kcool_discuss_rb2:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.kcool_discuss_rb3:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.kcool_discuss_rb6:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.kcool_discuss_rb4:
				mViewPager.setCurrentItem(4);
				isUpdate = true;
				mTipView.setVisibility(View.GONE);
				break;
			case R.id.kcool_discuss_rb5:
				// rb5 points at index 5, which is the members page when the chat page exists.
				mViewPager.setCurrentItem(5);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		// Both title click handlers call this, so leaving through either one returns the result.
		Intent data = new Intent();
		data.putExtra("pmid", mDisID);
		data.putExtra("groupid", mGroupID);
		data.putExtra("isClicked", isUpdate);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
