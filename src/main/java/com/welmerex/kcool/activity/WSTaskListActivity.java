/*
 * Shows two switchable task lists for one zone, whose id comes from the launching Intent. The
 * first list uses WSTaskListAdapter and the second uses ReplyListAdapter2, and two tab buttons
 * swap which list is visible. onCreate reads the extras, registers a receiver for the refresh
 * action, then builds the views. The receiver reloads whichever adapters exist, and finish
 * unregisters it. The plus button opens WSTaskCreateActivity for the same zone; the flags can
 * disable or hide it.
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.ReplyListAdapter2;

//任务列表
public class WSTaskListActivity extends MyBaseActivity2 {

	private CTRefreshListView mListView1;
	private WSTaskListAdapter mTaskListAdapter1;

	private CTRefreshListView mListView2;
	private ReplyListAdapter2 mTaskListAdapter2;

	private ImageView imageView1;
	private ImageView imageView2;
	private TextView title1;
	private TextView title2;

	private LinearLayout totalcount_layout;
	/**
	 * Read from the "mIsXJ" extra; when true the plus button is hidden and totalcount_layout is
	 * shown while the first tab is selected.
	 */
	private boolean mIsXJ;
	private TextView title_score;
	
	private String mZoneID; // 专区id
	private boolean mFlag; // 为 true 时禁用加号按钮
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_tasklist);

		Intent data = getIntent();
		if (data != null) {
			mZoneID = data.getStringExtra("data_tag_discuss_id");
			mFlag = data.getBooleanExtra("flag", false);
			mIsXJ = data.getBooleanExtra("mIsXJ", false);
		}
		// The receiver is registered before initViews creates the adapters, which is why onReceive
		// null-checks both of them.
		registerBoradcastReceiver();
		initViews();
	}
	
	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_TASKLIST");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void finish() {
		// Clearing the field means a second finish call skips unregisterReceiver, which would
		// otherwise throw IllegalArgumentException for a receiver that is no longer registered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.finish();
	}

	/**
	 * 接收广播，刷新任务列表
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already admits only this action; the check compares it
			// case-insensitively.
			if ("BROASTCAST_REFRESH_TASKLIST".equalsIgnoreCase(action)) {
				if (mTaskListAdapter1 != null) {
					mTaskListAdapter1.startLoad(false);
				}
				if (mTaskListAdapter2 != null) {
					mTaskListAdapter2.startRefresh();
				}
			}
		};
	};

	// 初始化视图
	private void initViews() {

		totalcount_layout = (LinearLayout) findViewById(R.id.totalcount_layout);
		title_score = (TextView) findViewById(R.id.title_score);
		
		mListView1 = (CTRefreshListView) findViewById(R.id.kcool_tasklist1);
		// The first list gets the total-count row and score view, and its data is loaded through
		// initData before the adapter is attached.
		mTaskListAdapter1 = new WSTaskListAdapter(mContext,mListView1,mZoneID, 0, mIsXJ,totalcount_layout, title_score);
		mTaskListAdapter1.initData();
		mListView1.setAdapter(mTaskListAdapter1);

		mListView2 = (CTRefreshListView) findViewById(R.id.kcool_tasklist2);
		// The second list is not loaded here; loading waits until its tab is first opened.
		mTaskListAdapter2 = new ReplyListAdapter2(mContext,mListView2, mZoneID);
		mListView2.setAdapter(mTaskListAdapter2);

		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);

		LinearLayout button1 = (LinearLayout) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				title1.setTextColor(Color.parseColor("#f99d33"));
				title2.setTextColor(Color.GRAY);
				imageView1.setImageResource(R.drawable.kcool_tab_alltask_select);
				imageView2.setImageResource(R.drawable.kcool_tab_mytask_normal);

				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.GONE);
				// The count row appears only for XJ zones on the first tab; the second tab always
				// hides it.
				if(mIsXJ){
					totalcount_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		// 禁用加号按钮
		if (mFlag) {
			// mFlag and mIsXJ can both be true; the same button2 view is then disabled and also
			// hidden. The click listener below is attached in every case.
			ImageButton button2 = (ImageButton) findViewById(R.id.button2);
			button2.setEnabled(false);
		}
		
		// 对于巡检点，加号按钮也要隐藏
		if (mIsXJ) {
			ImageButton button2 = (ImageButton) findViewById(R.id.button2);
			button2.setVisibility(View.GONE);
		}

		ImageButton imageButton2 = (ImageButton) findViewById(R.id.button2);
		imageButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建任务
				Intent intent = new Intent(WSTaskListActivity.this,
						WSTaskCreateActivity.class);
				intent.putExtra("discussid", mZoneID);
				intent.putExtra("parentid", "");
				startActivity(intent);
			}
		});

		LinearLayout button3 = (LinearLayout) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cache load plus refresh runs only while the second list is empty, so a list that
				// stays empty repeats both steps on every click of this tab.
				if (mTaskListAdapter2.getCount() == 0) {
					mTaskListAdapter2.initLocalCacheDate();
					mTaskListAdapter2.startRefresh();
				}

				// Same highlight colour as the first tab uses, with the roles of the two titles
				// and icons swapped.
				title2.setTextColor(Color.parseColor("#f99d33"));
				title1.setTextColor(Color.GRAY);
				imageView1.setImageResource(R.drawable.kcool_tab_alltask_normal);
				imageView2.setImageResource(R.drawable.kcool_tab_mytask_select);

				mListView1.setVisibility(View.GONE);
				mListView2.setVisibility(View.VISIBLE);
				totalcount_layout.setVisibility(View.GONE);
			}
		});

	}
}
