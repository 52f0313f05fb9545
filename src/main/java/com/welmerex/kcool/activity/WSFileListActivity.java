/*
 * Shows a discussion's files in a list, with an optional upload entry that opens
 * WSFileCreateActivity for the same discussion. Tapping a file opens its detail screen unless its
 * extension is one of four blocked types. The list reloads whenever either refresh broadcast
 * arrives, including the one the upload screen sends when it finishes. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.FileInfo;

public class WSFileListActivity extends MyBaseActivity2 {
	/** 显示文件列表 */
	private WSFileListAdapter mFileDetailAdapter;
	/** 圈子id */
	private String mDisID;
	/**
	 * Handed to the adapter before its first load in initFileList.
	 */
	private int mIndex;
	private boolean mIsShowUploadImg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_filelist);
		setTitleVisibility(View.GONE);
		Intent data = this.getIntent();
		if (data != null) {
			mDisID = data.getStringExtra("data_tag_discuss_id");
			// Both extras have defaults, so an intent without them shows the upload entry and uses
			// index 0.
			mIsShowUploadImg = data.getBooleanExtra("IsShowUploadImg", true);
			mIndex = data.getIntExtra("INDEX", 0);
		}

		initHeader();
		initFileList();
		registerBoradcastReceiver();
	}

	private void initHeader() {
		TextView selectfile = (TextView) findViewById(R.id.kcool_selectfile_selectfile);
		selectfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(WSFileListActivity.this,
						WSFileCreateActivity.class);

				intent.putExtra("data_tag_discuss_id", mDisID);
				startActivity(intent);

			}

		});
		if (mIsShowUploadImg) {
			selectfile.setVisibility(View.VISIBLE);
		} else {
			selectfile.setVisibility(View.GONE);
		}

	}

	private void initFileList() {
		ListView mFileDetailList = (ListView) findViewById(R.id.kcool_filelist_customlist);
		mFileDetailAdapter = new WSFileListAdapter(WSFileListActivity.this, mDisID);
		mFileDetailList.setAdapter(mFileDetailAdapter);
		// The index is set before initData, so the first load already uses it.
		mFileDetailAdapter.setIndex(mIndex);
		mFileDetailAdapter.initData();
		mFileDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mFileDetailAdapter != null) {
					Object ob = mFileDetailAdapter.getItem(position);
					if (ob != null && ob instanceof FileInfo) {
						String mFileExt = ((FileInfo) ob).mFileExt;
						// The comparison ignores case, so "APK" is blocked like "apk".
						if (mFileExt.equalsIgnoreCase("exe")
								|| mFileExt.equalsIgnoreCase("ipa")
								|| mFileExt.equalsIgnoreCase("apk")
								|| mFileExt.equalsIgnoreCase("bnp")) {
							Toast.makeText(WSFileListActivity.this, "不支持该文件查看",
									Toast.LENGTH_LONG).show();
						} else {
							FileInfo item = (FileInfo) ob;
							// The detail screen gets the discussion, the file's ID and its limit,
							// with a fixed title and type 3.
							Intent intent = new Intent(
									WSFileListActivity.this,
									WSDiscussDetailActivity1.class);
							intent.putExtra("data_tag_discuss_id", mDisID);
							intent.putExtra("data_tag_discuss_name", "文件详情");
							intent.putExtra("data_tag_discuss_lean_project", 0);
							intent.putExtra("data_tag_discuss_type", 3);
							intent.putExtra("data_tag_item_id", item.mFileID);

							intent.putExtra("limit", item.mLimit);

							startActivity(intent);
						}

					}
				}

			}

		});

	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROASTCAST_REFRESH_FILELIST");
		myIntentFilter
				.addAction("MESSAGE_RECEIVED_ACTION_0_F");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions trigger the same refresh, and the action is compared ignoring case.
			if ("BROASTCAST_REFRESH_FILELIST"
					.equalsIgnoreCase(action)) {
				if (mFileDetailAdapter != null)
					mFileDetailAdapter.startRefresh(false);
			}
			if ("MESSAGE_RECEIVED_ACTION_0_F"
					.equalsIgnoreCase(action)) {
				if (mFileDetailAdapter != null)
					mFileDetailAdapter.startRefresh(false);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set to null after unregistering, so a second call skips the unregister.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

}
