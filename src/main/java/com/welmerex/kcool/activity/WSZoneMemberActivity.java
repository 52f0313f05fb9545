/*
 * Screen listing the members of one discussion. It reads the discussion id, meeting flag and index
 * from the intent and builds a WSZoneMemberAdapter, which finds the list itself and attaches to
 * it. Member data is loaded one second later. An OK result for the member-search request triggers
 * a fresh member load.
 */
package com.welmerex.kcool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welmerex.kcool.R;
import com.welmerex.kcool.view.CustomListView;

public class WSZoneMemberActivity extends MyBaseActivity2 {

	public static final int REQUEST_CODE_SEARCH_MEMBER = 1000;

	private String mDisID;

	private CustomListView memberLv;
	/**
	 * Static, so the most recently created screen's adapter is reachable from elsewhere.
	 */
	public static WSZoneMemberAdapter mZoneMemberAdapter;
	public static final String ZONEMEMBERINFOS_USERID = "zonememberinfos_userid";

	private boolean isFromMeeting = true;

	private Handler handler = new Handler();
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kcool_layout_activity_zonemember);
		this.setTitleVisibility(View.GONE);

		Intent data = getIntent();
		if (data != null) {
			mDisID = data.getStringExtra("data_tag_discuss_id");
			// The false default replaces the field's initial true whenever an intent is present.
			isFromMeeting = data.getBooleanExtra("isFromMeeting", false);
			mIndex = data.getIntExtra("INDEX", 0);
		}
		memberLv = (CustomListView) this.findViewById(R.id.kcool_zonemember_memberlist);
		memberLv.hiddenMore();
		// Must follow setContentView, since the adapter's constructor looks up views in this
		// layout.
		mZoneMemberAdapter = new WSZoneMemberAdapter(this, isFromMeeting);
		mZoneMemberAdapter.setIndex(mIndex);
		mZoneMemberAdapter.setPMID(mDisID);
		// Delays initData by 1000 ms; the adapter is already attached to the list, so it starts
		// out empty.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mZoneMemberAdapter.initData();
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SEARCH_MEMBER == requestCode) {
			if (null != mZoneMemberAdapter) {
				mZoneMemberAdapter.startRefresh();
			}
		}
	}

}
