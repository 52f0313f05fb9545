/*
 * Shows the discussion list of one meeting, opened as page 0 inside WSActivityMeeting. The meeting
 * id from the intent feeds both the list adapter and the publish button, which opens
 * WSDiscussCreateActivity for that meeting. A broadcast receiver registered in onCreate reruns the
 * adapter's refresh whenever BROASTCAST_REFRESH_DISCUSSLIST is sent. finish unregisters the
 * receiver.
 */
package com.welmerex.kcool.meeting;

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
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.activity.WSDiscussCreateActivity;
import com.welmerex.kcool.adapter.WSMTMSListAdapter;
import com.welmerex.kcool.model.DisInfo;

public class WSMTMSActivity extends MyBaseActivity2 {

    private String mDisID;
    private Context mContext = this;
    private WSMTMSListAdapter mDiscussAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kcool_layout_activity_mtms);
        setTitleVisibility(View.GONE);
        Intent data = this.getIntent();
        if (data != null) {
            mDisID = data.getStringExtra("data_tag_discuss_id");
        }
        // The receiver is registered before initViews creates the adapter, and onReceive skips the
        // refresh while mDiscussAdapter is still null.
        registerBoradcastReceiver();
        initViews();
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(WSActivityMeeting.BROASTCAST_REFRESH_DISCUSSLIST);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case, and this receiver's filter only admits the
            // discuss-list action.
            if (WSActivityMeeting.BROASTCAST_REFRESH_DISCUSSLIST.equalsIgnoreCase(action)
                    && mDiscussAdapter != null) {
                mDiscussAdapter.startRefresh(false);
            }
        }
    };

    @Override
    public void finish() {
        // Nulled after unregistering, so a second finish call does not unregister again.
        // Context.unregisterReceiver would reject that with IllegalArgumentException.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.finish();
    }

    private void initViews() {
        Button publish = (Button)findViewById(R.id.kcool_discussdetail_submit_discuss);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new discussion is created for the same meeting id this list shows. The list
                // itself is refreshed only when the broadcast above arrives.
                Intent intent = new Intent(mContext,
                        WSDiscussCreateActivity.class);
                intent.putExtra("data_tag_discuss_id", mDisID);
                startActivity(intent);
            }
        });
        ListView mDiscussList = (ListView)findViewById(R.id.kcool_discussdetail_discusslist);
        // initData runs after setAdapter, so the adapter is already attached to the list when its
        // first load starts.
        mDiscussAdapter = new WSMTMSListAdapter(mContext, mDisID);
        mDiscussList.setAdapter(mDiscussAdapter);
        mDiscussAdapter.initData();
        mDiscussList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mDiscussAdapter != null) {
                    Object ob = mDiscussAdapter.getItem(position - 1);
                    if (ob != null) {
                        if (ob instanceof DisInfo) {
                        }
                    }
                }
            }
        });

    }
}
