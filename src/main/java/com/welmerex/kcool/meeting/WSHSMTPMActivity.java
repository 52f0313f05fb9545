/*
 * Lists past meetings in a pull-to-refresh list whose header and footer refresh listeners come
 * from the adapter, which also loads the data. Tapping a ZoneInfo row marks it read and opens
 * WSActivityMeeting with the meeting's id, group, name, unread count and project type.
 */
package com.welmerex.kcool.meeting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.adapter.WSHSMTPMAdapter;
import com.welmerex.kcool.fragment.ICallListener;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

/**
 * 历史会议
 * 
 */
public class WSHSMTPMActivity extends MyBaseActivity2 implements AdapterView.OnItemClickListener {

    private CTRefreshListView gridview;
    private WSHSMTPMAdapter mAdapter;

    /**
     * Handed to the adapter when it is constructed in initView, so the adapter gets null unless
     * setCallListener ran before onCreate.
     */
    private ICallListener mListener;

    public AlertDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcool_layout_activity_hsmeeting_zone);
        initView();
    }

    private void initView() {
        setIsbtFunVisibility(View.INVISIBLE);
        setLeftBtnText("历史会议");
        gridview = (CTRefreshListView)findViewById(R.id.gridview);
        mAdapter = new WSHSMTPMAdapter(this, mListener);
        gridview.setOnFooterRefreshListener(mAdapter.mOnFooterRefreshListener);
        gridview.setOnHeaderRefreshListener(mAdapter.mOnHeaderRefreshListener);
        mAdapter.setListView(gridview);
        gridview.setOnItemClickListener(WSHSMTPMActivity.this);
        gridview.setAdapter(mAdapter);
        // The loading dialog is created before initData starts the first load. The field is
        // public, so it can be reached from outside this class.
        mLoadingDialog = ActivityUtil.ShowDialog(this);
        mAdapter.initData();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // List positions are one ahead of adapter items, so row 1 maps to item 0. The same
            // shifted index is used to mark the row read.
            Object ob = mAdapter.getItem(position - 1);
            if (ob != null) {
                if (ob instanceof ZoneInfo) {
                    mAdapter.setZoneReaded(position - 1);
                    ZoneInfo item = (ZoneInfo)ob;
                    Intent intent = new Intent(this, WSActivityMeeting.class);
                    // These keys match the ones WSActivityMeeting.onCreate reads. A lean project
                    // value of "5" turns on its mIsXJ flag.
                    intent.putExtra("data_tag_discuss_id", item.mPmID);
                    intent.putExtra("data_tag_group_id", item.group_id);
                    intent.putExtra("data_tag_discuss_name", item.mPmName);
                    intent.putExtra("msgcount", item.msg_unread_count);
                    intent.putExtra("data_tag_discuss_lean_project", item.mPmLean_Project);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Only replaces this field. An adapter already built in initView keeps the reference it was
     * given.
     */
    public void setCallListener(ICallListener listener) {
        mListener = listener;
    }
}
