/*
 * Shows the discussion list for the discussion id passed in the starting Intent, while
 * WSDiscussListAdapter loads, pages and draws the rows. onCreate reads the id and index extras and
 * registers a receiver before building the views, so the adapter exists only after initViews.
 * Either refresh broadcast makes the adapter reload from the server. The publish button opens
 * WSDiscussCreateActivity, and tapping a row opens WSDiscussDetailActivity1; both carry the same
 * discussion id.
 */
package com.welmerex.kcool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.model.DisInfo;

/**
 * @ClassName: WSDiscussListActivity
 * @Description: 讨论列表
 */
public class WSDiscussListActivity extends MyBaseActivity2 {

    private WSDiscussListAdapter mDiscussAdapter;
    private Context mContext = this;
    private String mDisID;
    private int mIndex;
    /**
     * Either action starts a reload with no loading dialog; a broadcast that arrives before
     * initViews has created the adapter is dropped by the null check.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("BROASTCAST_REFRESH_DISCUSSLIST").equalsIgnoreCase(action) || "MESSAGE_RECEIVED_ACTION_0_D".
                    equalsIgnoreCase(action)) {
                if (mDiscussAdapter != null) {
                    mDiscussAdapter.startRefresh(false);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcool_layout_activity_discuesslist);
        setTitleVisibility(View.GONE);
        Intent data = getIntent();
        if (data != null) {
            mDisID = data.getStringExtra("data_tag_discuss_id");
            // INDEX is the layout index the adapter compares with WSActivity.showWSViewId to
            // decide whether its toasts are shown; it defaults to 0 when absent.
            mIndex = data.getIntExtra("INDEX", 0);
        }
        registerBoradcastReceiver();
        initViews();
    }

    /**
     * @Title: registerBoradcastReceiver
     * @Description: 注册刷新讨论列表的广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter("BROASTCAST_REFRESH_DISCUSSLIST");
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_0_D");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void finish() {
        // The receiver is unregistered and then cleared here, so the null check in onDestroy skips
        // a second unregister after finish.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        super.onDestroy();
    }

    /**
     * 创建视图
     */
    private void initViews() {
        Button publish = (Button) findViewById(R.id.kcool_discussdetail_submit_discuss);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, WSDiscussCreateActivity.class);
                intent.putExtra("data_tag_discuss_id", mDisID);
                startActivity(intent);
            }
        });
        ListView mDiscussList = (ListView) findViewById(R.id.kcool_discussdetail_discusslist);
        // The adapter's constructor casts mContext to this activity and looks up the list view
        // itself, so setContentView must already have run.
        mDiscussAdapter = new WSDiscussListAdapter(mContext, mDisID);
        mDiscussList.setAdapter(mDiscussAdapter);
        mDiscussAdapter.setIndex(mIndex);
        mDiscussAdapter.initData();
        mDiscussList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDiscussAdapter != null) {
                    // 列表带有头部视图,位置需减一
                    Object ob = mDiscussAdapter.getItem(position - 1);
                    // getItem returns null for positions outside the list, so a tap on the header
                    // (position 0, index -1) opens nothing.
                    if (ob != null && ob instanceof DisInfo) {
                        DisInfo item = (DisInfo) ob;
                        Intent intent = new Intent(mContext, WSDiscussDetailActivity1.class);
                        intent.putExtra("data_tag_discuss_id", mDisID);
                        // The title text and the project flag 0 are fixed, while the type, id and
                        // limit come from the tapped item.
                        intent.putExtra("data_tag_discuss_name", "讨论详情");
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
