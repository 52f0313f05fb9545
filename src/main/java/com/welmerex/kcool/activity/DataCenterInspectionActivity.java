/*
 * Hosts four child activities as swipeable pages of one discussion: an inspection page chosen by
 * INSPECTION_TYPE, a problem list, a group chat and a member list. onCreate reads the launching
 * intent's extras, copies them into each child intent, starts the children through the local
 * activity manager and hands their decor views to the ViewPager. The pager and the RadioGroup
 * drive each other through their listeners, so the selected tab and the shown page stay aligned. A
 * registered receiver and the scan result both jump to the chat page, and finish() returns the
 * discussion id, the group id and whether the chat page was opened.
 */
package com.welmerex.kcool.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;

/**
 * 数据业务巡检
 */
public class DataCenterInspectionActivity extends ActivityGroup {
	// 最近选中的标签 id
	public static int showWSViewId = 0;
	// 任务列表刷新
	public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
	public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
	public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";
	private Context mContext = this;
	private Intent mIntentMsg;
	private Intent mIntentMembers;
	private Intent mIntentInspection;
	private Intent mIntentProblem;
	private ViewPager mViewPager;
	private TextView mTitleBack;
	private TextView mTitleText;
	private ImageView mTipView;
	private RadioGroup mRadioGroup;
	private String mDisID;
	private String mXjlx;
	public String mDisName = "";
	/**
	 * Read from the "flag" extra and passed only to the inspection page.
	 */
	private boolean mFlag;
	private String mGroupID;
	/**
	 * Becomes true once page index 2 (chat) is shown by swipe, tab or scan, and is reported to the
	 * caller as "isClicked" in finish().
	 */
	private boolean isUpdate;
	/**
	 * True only when the launching intent's lean-project extra is exactly "5"; forwarded to the
	 * inspection page.
	 */
	public boolean mIsXJ;

	/**
	 * Page order is fixed by the add order in onCreate: 0 inspection, 1 problems, 2 chat, 3
	 * members, matching radio buttons rb1 to rb4.
	 */
	private final ArrayList<View> views = new ArrayList<View>();

	private ScanReceiver mScanReceiver = null;
	private ImageView mTitleTools;
	private String mSHOPID;

	/**
	 * Reuses the prebuilt decor views instead of inflating, so instantiateItem returns the view
	 * itself and isViewFromObject can compare by identity.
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
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Mirrors the shown page onto its radio button; checking a button fires
		// mCheckedChangeListener, which sets the pager to the same index. Page 2 also records the
		// visit and hides the unread tip.
		@Override
		public void onPageSelected(int state) {
			switch (state) {
			case 0:
				mRadioGroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				mRadioGroup.check(R.id.kcool_discuss_rb2);
				break;

			case 2:
				isUpdate = true;
				mTipView.setVisibility(View.GONE);
				mRadioGroup.check(R.id.kcool_discuss_rb3);
				break;
			case 3:
				mRadioGroup.check(R.id.kcool_discuss_rb4);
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
			// Static, so the last checked button id outlives this instance and is shared by every
			// instance of the activity.
			showWSViewId = checkedId;
			switch (checkedId) {
			case R.id.kcool_discuss_rb1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.kcool_discuss_rb2:
				mViewPager.setCurrentItem(1);
				break;

			case R.id.kcool_discuss_rb3:
				isUpdate = true;
				mTipView.setVisibility(View.GONE);
				mViewPager.setCurrentItem(2);
				break;
			case R.id.kcool_discuss_rb4:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.kcool_discuss_rb5:
				mViewPager.setCurrentItem(4);
				break;

			default:
				break;
			}
			// Sent on every check change, including the initial rb1 check done in onCreate.
			Intent intent = new Intent("CHAT_CLEAR_FOUNS");
			sendBroadcast(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.setContentView(R.layout.activity_data_center_inspection);

		mTipView = (ImageView) this.findViewById(R.id.tip);

		Intent data = this.getIntent();
		if (data != null) {
			mFlag = data.getBooleanExtra("flag", false);
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mDisName = data.getStringExtra("data_tag_discuss_name");
			mGroupID = data.getStringExtra("data_tag_group_id");
			mSHOPID = data.getStringExtra("SHOPID");
			mXjlx = data.getStringExtra("INSPECTION_TYPE");
			String msgcount = data.getStringExtra("msgcount");
			// A positive count such as "3" shows the tip and "0" hides it; an absent or empty
			// extra leaves the tip as the layout defines it.
			if (!TextUtils.isEmpty(msgcount)) {
				int count = Integer.valueOf(msgcount);
				if (count > 0) {
					mTipView.setVisibility(View.VISIBLE);
				} else {
					mTipView.setVisibility(View.GONE);
				}
			}

			String mType = data
					.getStringExtra("data_tag_discuss_lean_project");
			if ("5".equals(mType)) {
				mIsXJ = true;
			} else {
				mIsXJ = false;
			}
		}

		mTitleBack = (TextView) findViewById(R.id.kcool_title_back);
		findViewById(R.id.kcool_back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();

					}
				});

		mTitleText = (TextView) this.findViewById(R.id.kcool_title_text);
		// 标题只显示 "-" 之前的部分
		if (!TextUtils.isEmpty(mDisName)) {
			// For "North-Room 2" the title is "North"; a name without "-" is shown whole, and a
			// null or empty name is set unchanged.
			mTitleBack.setText(mDisName.split("-")[0]);
		}else{
			mTitleBack.setText(mDisName);
		}

		mTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCenterInspectionActivity.this.finish();
			}
		});

		mIntentProblem = new Intent(mContext, WSProblemActivity.class);
		mIntentProblem.putExtra("isFromDataInspection", true);
		mIntentProblem.putExtra("data_tag_discuss_id", mDisID);
		mIntentProblem.putExtra("INSPECTION_TYPE", mXjlx);
		Log.i("DATA_TAG_DISCUSS_ID", mDisID + "");

		// 按巡检类型选择巡检页面
		if (mXjlx.equals("2")) {
			mIntentInspection = new Intent(mContext,
					BankInspectionActivity.class);
		} else if (mXjlx.equals("4")) {
			mIntentInspection = new Intent(mContext,
					DataContentInspectionActivity.class);
		} else {
			mIntentInspection = new Intent(mContext,
					WSInspectionActivity.class);
		}
		// Every discussion extra read above is copied, whichever of the three inspection classes
		// was picked.
		mIntentInspection.putExtra("mIsXJ", mIsXJ);
		mIntentInspection.putExtra("data_tag_discuss_id", mDisID);
		mIntentInspection
				.putExtra("data_tag_discuss_name", mDisName);
		mIntentInspection.putExtra("SHOPID", mSHOPID);
		mIntentInspection.putExtra("flag", mFlag);
		mIntentInspection.putExtra("INSPECTION_TYPE", mXjlx);
		mIntentInspection.putExtra("data_tag_group_id", mGroupID);

		findViewById(R.id.kcool_discuss_rb4).setVisibility(View.VISIBLE);
		mIntentMsg = new Intent(mContext, WMChatActivity.class);
		mIntentMsg.putExtra("isFromXJ", false);
		mIntentMsg.putExtra("isShowNoDeal", true);
		mIntentMsg.putExtra(
				mContext.getString(R.string.kcool_common_key_groupid), mGroupID);
		mIntentMsg.putExtra("data_tag_discuss_id", mDisID);
		mIntentMsg.putExtra(
				mContext.getString(R.string.kcool_common_key_groupname),
				mDisName);
		mIntentMsg
				.putExtra(mContext.getString(R.string.kcool_common_key_grouptype),
						"G");
		mIntentMsg.putExtra("INSPECTION_TYPE", mXjlx);
		// The chat page always receives flag true, whatever flag this activity was launched with.
		mIntentMsg.putExtra("flag", true);
		mIntentMembers = new Intent(mContext, WSZoneMemberActivity.class);
		mIntentMembers.putExtra("data_tag_discuss_id", mDisID);
		mIntentMembers.putExtra("is_show_chat_guide", false);

		// The add order here defines the page indices used by both listeners; the id strings only
		// key the local activity manager, so the first stays "WSInspectionActivity" even when a
		// bank or data-content page was started.
		views.add(getLocalActivityManager().startActivity("WSInspectionActivity",
				mIntentInspection).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSProblemActivity",
				mIntentProblem).getDecorView());
		views.add(getLocalActivityManager().startActivity("WMChatActivity",
				mIntentMsg).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSZoneMemberActivity",
				mIntentMembers).getDecorView());

		// All four views must be in the list before setAdapter, because the adapter reads the list
		// size.
		mViewPager = (ViewPager) this.findViewById(R.id.kcool_discuss_viewpager);
		mViewPager.setOnPageChangeListener(this.mPageChangeListener);
		mViewPager.setAdapter(this.mPagerAdapter);
		mViewPager.setCurrentItem(0);

		mRadioGroup = (RadioGroup) this
				.findViewById(R.id.kcool_discuss_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this.mCheckedChangeListener);
		// Fires mCheckedChangeListener, which selects page 0 and sends the CHAT_CLEAR_FOUNS
		// broadcast.
		mRadioGroup.check(R.id.kcool_discuss_rb1);

		mTitleTools = (ImageView) this.findViewById(R.id.kcool_title_image);
		mTitleTools.setImageResource(R.drawable.richscan);
		mTitleTools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DataCenterInspectionActivity.this,
						WSQrCodeScanActivity.class);
				intent.putExtra("SHOPID", mSHOPID);
				intent.putExtra("data_tag_group_id", mGroupID);
				// Request code 0; the scan result arrives in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		// The scan button is hidden when the shop id is absent, empty or the literal text "null";
		// INVISIBLE keeps its space in the title bar.
		if (TextUtils.isEmpty(mSHOPID) || mSHOPID.equals("null")) {
			mTitleTools.setVisibility(View.INVISIBLE);
		}

		// 扫描监听
		mScanReceiver = new ScanReceiver();
		IntentFilter intentFilter = new IntentFilter("CHECK_TAG");
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// activity.
		this.registerReceiver(mScanReceiver, intentFilter);

		
	}

	@Override
	public void finish() {
		// Both title click handlers call finish(), so those exits report pmid, groupid and
		// isClicked with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("pmid", mDisID);
		intent.putExtra("groupid", mGroupID);
		intent.putExtra("isClicked", isUpdate);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause sends update_status_n and onResume sends update_date each time the group loses
		// or regains the foreground.
		Intent intent = new Intent("update_status_n");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent("update_date");
		sendBroadcast(intent);

	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent("REFRESH_READSTATE");
		sendBroadcast(intent);
		if (mScanReceiver != null) {
			this.unregisterReceiver(mScanReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Reacts only to CHECK_TAG broadcasts whose int extra CHECK equals 200: it moves to page 2,
	 * which through onPageSelected hides the tip and sets isUpdate when the page changes, and
	 * sends REFRESH_RECEIVED_ACTION.
	 */
	class ScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CHECK_TAG")) {
				if (intent.getIntExtra("CHECK", 0) == 200) {
					mViewPager.setCurrentItem(2);
					Intent i = new Intent();
					i.setAction("REFRESH_RECEIVED_ACTION");
					DataCenterInspectionActivity.this.sendBroadcast(i);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same outcome as ScanReceiver, but here the marker is the string extra CHECK equal to
		// "CHECK_TAG" and 200 arrives as the result code; the request code is not checked.
		if (data != null) {
			if ("CHECK_TAG".equals(data.getStringExtra("CHECK"))
					&& resultCode == 200) {
				mViewPager.setCurrentItem(2);
				Intent i = new Intent();
				i.setAction("REFRESH_RECEIVED_ACTION");
				DataCenterInspectionActivity.this.sendBroadcast(i);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
