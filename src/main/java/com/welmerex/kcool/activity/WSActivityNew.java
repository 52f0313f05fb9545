/*
 * Hosts an inspection workspace as one paged screen. onCreate reads the discussion, group, shop
 * id, inspection type and unread count from the launching intent. It starts four child activities
 * (problems, an inspection screen picked by inspection type, group chat and members) and pages
 * their decor views in a ViewPager kept in step with a RadioGroup. The title image opens either an
 * asset screen or a QR scan screen. A successful check, whether it comes back as that screen's
 * result or as a CHECK_TAG broadcast to ScanReceiver, moves the pager to the chat page and
 * broadcasts REFRESH_RECEIVED_ACTION. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;

public class WSActivityNew extends ActivityGroup{

	private ImageView mTipView;
	private Intent mIntentProblem,mIntentInspection;
	private Intent mIntentMsg,mIntentMembers;
	/**
	 * Static, shared across instances and overwritten on every onCreate.
	 */
	public static String mDisName = "";
	private boolean mFlag;
	private String mDisID,mSHOPID;
	private Context mContext = this;
	public static final String BROASTCAST_REFRESH_TASKLIST = "BROASTCAST_REFRESH_TASKLIST";
	public static final String BROASTCAST_REFRESH_DISCUSSLIST = "BROASTCAST_REFRESH_DISCUSSLIST";
	public static final String BROASTCAST_REFRESH_FILELIST = "BROASTCAST_REFRESH_FILELIST";
	public static int showWSViewId = 0;
	public static boolean mIsXJ = false;
	/**
	 * mXjlx holds the inspection type string; it is compared against "2", "4" and "5" to choose
	 * the inspection screen and the scan action.
	 */
	private String mGroupID,mXjlx;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private TextView mTitleBack,mTitleText;
	private ImageView mTitleTools;
	/**
	 * Set when the chat page (index 2) is shown, and returned as "isClicked" by finish.
	 */
	private boolean isUpdate;
	
	private final ArrayList<View> views = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.setContentView(R.layout.kcool_layout_activity_discuss_new);
		
		mTipView = (ImageView) findViewById(R.id.tip);
		
		Intent intent = getIntent();
		if(intent != null){
			mFlag = intent.getBooleanExtra("flag", false);
			mDisID = intent.getStringExtra("data_tag_discuss_id");
			mDisName = intent.getStringExtra("data_tag_discuss_name");
			mGroupID = intent.getStringExtra("data_tag_group_id");
			mSHOPID = intent.getStringExtra("SHOPID");
			mXjlx = intent.getStringExtra("INSPECTION_TYPE");
			String msgcount = intent.getStringExtra("msgcount");
			// A missing or empty count leaves the tip as the layout set it; "2" shows it and "0"
			// hides it.
			if(!TextUtils.isEmpty(msgcount)){
				int count = Integer.valueOf(msgcount);
				if(count > 0){
					mTipView.setVisibility(View.VISIBLE);
				}else{
					mTipView.setVisibility(View.GONE);
				}
			}
			String mType = intent.getStringExtra("data_tag_discuss_lean_project");
			if("5".equals(mType)){
				mIsXJ = true;
			}else{
				mIsXJ = false;
			}
		}
		
		mTitleBack = (TextView)findViewById(R.id.kcool_title_back);
		findViewById(R.id.kcool_back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleText = (TextView)findViewById(R.id.kcool_title_text);
		// The title shows only the text before the first "-", for example "Store A-Floor 2"
		// becomes "Store A"; a null or empty name is set unchanged.
		if(!TextUtils.isEmpty(mDisName)){
			mTitleBack.setText(mDisName.split("-")[0]);
		}else{
			mTitleBack.setText(mDisName);
		}
		mTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mIntentProblem = new Intent(mContext,WSProblemActivity.class);
		mIntentProblem.putExtra("data_tag_discuss_id", mDisID);
		mIntentProblem.putExtra("INSPECTION_TYPE", mXjlx);

		Log.i("DATA_TAG_DISCUSS_ID",""+mDisID);
		
		// The inspection type extra is required, since equals is called on it directly. Types 2
		// and 4 open the bank screen, 5 the assets screen, and any other value the default
		// inspection screen.
		if(mXjlx.equals("2") || mXjlx.equals("4")){
			mIntentInspection=new Intent(mContext,BankInspectionActivity.class);
		}else if(mXjlx.equals("5")){
			mIntentInspection=new Intent(mContext,AssetsManageInspection.class);
		}else{
			mIntentInspection=new Intent(mContext,WSInspectionActivity.class);
		}
		mIntentInspection.putExtra("mIsXJ", mIsXJ);
		mIntentInspection.putExtra("data_tag_discuss_id", mDisID);
		mIntentInspection.putExtra("SHOPID", mSHOPID);
		mIntentInspection.putExtra("flag", mFlag);
		mIntentInspection.putExtra("INSPECTION_TYPE", mXjlx);
		mIntentInspection.putExtra("data_tag_group_id", mGroupID);
		
		findViewById(R.id.kcool_discuss_rb4).setVisibility(View.VISIBLE);
		// The chat child always gets the group id and type "G", because this workspace always has
		// a chat page.
		mIntentMsg = new Intent(mContext, WMChatActivity.class);
		mIntentMsg.putExtra("isFromXJ", false);
		mIntentMsg.putExtra("isShowNoDeal", true);
		mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_groupid), mGroupID);
		mIntentMsg.putExtra("data_tag_discuss_id", mDisID);
		mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_groupname), mDisName);
		mIntentMsg.putExtra(mContext.getString(R.string.kcool_common_key_grouptype), "G");
		mIntentMsg.putExtra("INSPECTION_TYPE", mXjlx);
		mIntentMsg.putExtra("flag", true);
		
		mIntentMembers=new Intent(mContext,WSZoneMemberActivity.class);
		mIntentMembers.putExtra("data_tag_discuss_id", mDisID);
		mIntentMembers.putExtra("is_show_chat_guide", false);
		
		// The pager always has exactly four pages: 0 problems, 1 inspection, 2 chat, 3 members;
		// the listeners and the scan handlers rely on index 2 being the chat.
		views.add(getLocalActivityManager().startActivity("WSProblemActivity", mIntentProblem).getDecorView());
		// The child id stays "WSInspectionActivity" whichever inspection class was chosen above.
		views.add(getLocalActivityManager().startActivity("WSInspectionActivity", mIntentInspection).getDecorView());
		views.add(getLocalActivityManager().startActivity("WMChatActivity", mIntentMsg).getDecorView());
		views.add(getLocalActivityManager().startActivity("WSZoneMemberActivity", mIntentMembers).getDecorView());

		mViewPager = (ViewPager) findViewById(R.id.kcool_discuss_viewpager);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(0);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.kcool_discuss_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		mRadioGroup.check(R.id.kcool_discuss_rb1);
		
		mTitleTools = (ImageView)findViewById(R.id.kcool_title_image);
		// 32 dp is converted to pixels and applied to both width and height, so the scan icon is
		// square whatever the density.
		int p = ActivityUtil.dip2px(mContext,32.0F);
		ViewGroup.LayoutParams tp = mTitleTools.getLayoutParams();
		tp.width = p;
		tp.height = p;
		mTitleTools.setLayoutParams(tp);
		mTitleTools.setImageResource(R.drawable.scan_img);
		mTitleTools.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 5 opens the asset screen without waiting for a result; any other type
				// starts the scanner with request code 0, and onActivityResult handles its answer.
				if(mXjlx.equals("5")){
					Intent i = new Intent();
					i.setClass(WSActivityNew.this, AssetManagActivity.class);
					i.putExtra("IS_SHOW_BUTTON", true);
					i.putExtra("INSPECTION_TYPE", mXjlx);
					i.putExtra("data_tag_discuss_id", mDisID);
					startActivity(i);
				}else{
					Intent intent = new Intent(WSActivityNew.this,WSQrCodeScanActivity.class);
			 		intent.putExtra("SHOPID", mSHOPID);
			 		intent.putExtra("data_tag_group_id", mGroupID);
			 		
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// The icon is hidden unless the type is 5 or a shop id is present; the literal string
		// "null" counts as no shop id.
		if(!mXjlx.equals("5") && (TextUtils.isEmpty(mSHOPID) || mSHOPID.equals("null"))){
			mTitleTools.setVisibility(View.INVISIBLE);
		}

		// Registration comes last in onCreate, and onDestroy unregisters only when the receiver
		// was created.
		mScanReceiver = new ScanReceiver();
		IntentFilter intentFilter = new IntentFilter("CHECK_TAG");
		registerReceiver(mScanReceiver, intentFilter);
	}
	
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

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mRadioGroup.check(R.id.kcool_discuss_rb1);
				break;
			case 1:
				mRadioGroup.check(R.id.kcool_discuss_rb2);
				break;
			case 2:
				// Swiping to the chat page has the same effect as tapping rb3: it marks the chat
				// as opened and hides the tip.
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
			
			// Every check change sends this broadcast, including the initial rb1 check made in
			// onCreate.
			Intent intent=new Intent("CHAT_CLEAR_FOUNS");
			sendBroadcast(intent);
		}
	};
	
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("pmid", mDisID);
		data.putExtra("groupid", mGroupID);
		data.putExtra("isClicked", isUpdate);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sent on every return to the foreground, not only the first time.
		Intent intent = new Intent("update_date");
		sendBroadcast(intent);
		
	}
	
	@Override
	protected void onDestroy() {
		// The read-state refresh goes out before the receiver is removed and the activity is torn
		// down.
		Intent intent = new Intent("REFRESH_READSTATE");
		sendBroadcast(intent);
		
		if(mScanReceiver!=null){
			unregisterReceiver(mScanReceiver);
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode is ignored. A result counts only when its "CHECK" string extra equals
		// "CHECK_TAG" and resultCode is 200.
		if(data!=null){
			String action = data.getStringExtra("CHECK");
			
			if(action.equals("CHECK_TAG")){
				if(resultCode==200){
					// Moving to the chat page fires onPageSelected when the page actually changes,
					// and that checks rb3 and sets isUpdate.
					mViewPager.setCurrentItem(2);
					Intent intent=new Intent();
					intent.setAction("REFRESH_RECEIVED_ACTION");
					sendBroadcast(intent);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	private ScanReceiver mScanReceiver = null;

	// Switches to the chat page after a successful tag check
	class ScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("CHECK_TAG")) {
				// Unlike the result path, here "CHECK" is read as an int; it defaults to 0 when
				// absent, which matches nothing.
				int actioctionInt = intent.getIntExtra("CHECK", 0);
				if(actioctionInt==200){
					mViewPager.setCurrentItem(2);
					Intent i=new Intent();
					i.setAction("REFRESH_RECEIVED_ACTION");
					sendBroadcast(i);
				}
			}
		}
	};
}
