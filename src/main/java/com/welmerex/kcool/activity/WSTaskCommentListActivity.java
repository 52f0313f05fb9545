/*
 * Shows a list of comments in a CTRefreshListView backed by WSTaskCommentListAdapter, which loads
 * its data for the item id passed in the intent. Tapping a row that is a DisInfo opens
 * WSDiscussDetailActivity1 with the discussion id from the intent and that row's type, id and
 * limit.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.view.CTRefreshListView;

/**
 * 
 * @Description: 评论列表
 */
public class WSTaskCommentListActivity extends MyBaseActivity2 {

	/**
	 * Set in the constructor to this activity and used for the adapter and the intents.
	 */
	private Context mContext;
	private WSTaskCommentListAdapter mDiscussAdapter;
	private String mDisID;
	private String mID;

	public WSTaskCommentListActivity() {
		mContext = WSTaskCommentListActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.kcool_layout_activity_friendrecommend);
		Intent data = getIntent();
		// Either extra is null when absent; mID goes to the adapter, and mDisID is forwarded on
		// each row click.
		if (data != null) {
			mDisID = data.getStringExtra("data_tag_discuss_id");
			mID = data.getStringExtra("data_tag_item_id");
		}
		initViews();

	}

	private CTRefreshListView mDiscussList;

	private void initViews() {
		setIsbtFunVisibility(View.GONE);
		setLeftBtnText("回复列表");
		setIsIvFunVisibility(View.INVISIBLE);
		mDiscussList = (CTRefreshListView) findViewById(R.id.mlist);
		mDiscussList.setDivider(null);
		mDiscussList.setBackgroundColor(Color.parseColor("#ebebeb"));
		mDiscussAdapter = new WSTaskCommentListAdapter(mContext, mID);
		// The adapter is linked to the list and attached before initData() loads the first data.
		mDiscussAdapter.setListView(mDiscussList);
		mDiscussList.setAdapter(mDiscussAdapter);
		mDiscussAdapter.initData();
		mDiscussList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows that are null or not DisInfo do nothing; the detail screen always gets the
				// name "任务详情" and lean project 0.
				if (mDiscussAdapter != null) {
					Object ob = mDiscussAdapter.getItem(position);
					if (ob != null && ob instanceof DisInfo) {
						DisInfo item = (DisInfo) ob;
						Intent intent = new Intent(mContext,
								WSDiscussDetailActivity1.class);
						intent.putExtra("data_tag_discuss_id", mDisID);
						intent.putExtra("data_tag_discuss_name", "任务详情");
						intent.putExtra("data_tag_discuss_lean_project", 0);
						intent.putExtra("data_tag_discuss_type", item.mType);
						intent.putExtra("data_tag_item_id", item.mID);
						intent.putExtra("limit", item.mLimit);
						startActivity(intent);
					}
				}
			}
		});
	}

}
