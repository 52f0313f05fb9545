/*
 * Lets the user search people by part of a name and choose who should belong to a discussion
 * group, then submits the chosen ids as one invite request. onCreate reads the group id, group
 * name and current member ids from the intent, makes sure the signed-in user is in that id list,
 * then wires the views and the reply handler. Each search builds a fresh WSZoneMemberSearchAdapter
 * that shares the member id list and runs the query. The finish button asks that adapter for the
 * comma-joined ids and sends them on an HttpThread whose reply reaches mhandler, which shows a
 * toast and closes the page through exit.
 */
package com.welmerex.kcool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqInviteMemberEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspInviteMemberEvent;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CustomListView;

import java.util.ArrayList;

/**
 * 专区成员搜索页面
 * 
 */
public class WSZoneMemberSearchActivity extends MyBaseActivity2 {
    
    /**
     * Shows the search results; it is given a new adapter on every search.
     */
    private CustomListView mSearchZoneMemberList;
    /**
     * 讨论组id
     */
    private String mPMID;
    
    private Handler mhandler;
    
    /**
     * Ids of the current members from the intent; the same list object is handed to each adapter,
     * which uses it to preselect matching results and to keep members that are missing from the
     * results.
     */
    private ArrayList<String> mMemberUserIDs;
    
    private String mDNAME;
    
    private WSZoneMemberSearchAdapter mSearchZoneMemberAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kcool_layout_activity_searchzonemember);
        Intent data = getIntent();
        if (data != null) {
            mPMID = data.getStringExtra("data_tag_discuss_id");
            mDNAME = data.getStringExtra("data_tag_discuss_name");
            // When this extra is missing, the list is created below holding only the current user.
            mMemberUserIDs = data
                    .getStringArrayListExtra("zonememberinfos_userid");
            // 确保当前用户在成员列表中
            Boolean existmyid=false;
            // The current user is appended if absent so their id stays in the submitted member
            // string, either as a preselected result or among the members kept outside the
            // results. Example: ids [a,b] with user c becomes [a,b,c], while [a,c] stays
            // unchanged.
            if(mMemberUserIDs !=null){
                int number=mMemberUserIDs.size();
                for(int i=0;i<number;i++){
                    if(mMemberUserIDs.get(i).equals(global.getUserId()))
                    {
                        existmyid=true;
                        break;
                    }
                }
                if(!existmyid){
                    mMemberUserIDs.add(global.getUserId());
                }
            } else {
                mMemberUserIDs = new ArrayList<String>();
                mMemberUserIDs.add(global.getUserId());
            }
        }
        // init runs before initHander; the handler only has to exist by the time the finish button
        // sends a request.
        init();
        initHander();
    }
    
    private void initHander() {
        // The no-argument Handler is created on the UI thread in onCreate, so HttpThread replies
        // are handled on that thread, where toasts and finish can be called.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                switch (msg.what) {
                    case ReqKCoolEvent.REQ_INVITE_MEMBER_EVENT:
                        // Only an RspInviteMemberEvent that is a valid result and reports
                        // isInvteOK counts as success. Any other reply of this type shows the
                        // failure toast and closes with RESULT_CANCELED. Messages with another
                        // what value or a non-matching obj are ignored.
                        if (msg.obj != null && msg.obj instanceof RspInviteMemberEvent) {
                            RspInviteMemberEvent rspInviteMemberEvent = (RspInviteMemberEvent) msg.obj;
                            if (rspInviteMemberEvent != null
                                    && rspInviteMemberEvent.isValidResult()
                                    && rspInviteMemberEvent.isInvteOK()) {
                                Toast.makeText(WSZoneMemberSearchActivity.this,
                                        R.string.kcool_searchzonemember_invite_ok, Toast.LENGTH_LONG)
                                        .show();
                                exit(true);
                            } else {
                                Toast.makeText(WSZoneMemberSearchActivity.this,
                                        R.string.kcool_searchzonemember_invite_fail,
                                        Toast.LENGTH_LONG).show();
                                exit(false);
                            }
                        }
                        break;
                }
            }
        };
    }
    
    /**
     * Wires the title bar, the result list, and the search and finish buttons; findViewById needs
     * setContentView to have run first.
     */
    private void init() {
        
        // 标题栏的返回
        TextView back = (TextView) findViewById(R.id.kcool_searchzonemember_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exit(false);
            }
        });
        // Tapping the title closes the page directly, without the list refresh or the result code
        // that exit sets.
        TextView title = (TextView) findViewById(R.id.kcool_title_text);
        title.setText(mDNAME);
        title.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchZoneMemberList = (CustomListView) findViewById(R.id.kcool_searchzonemember_memberlist);
        // Taps pass the raw list position to the current adapter's selectChanged, which subtracts
        // one for the list header.
        mSearchZoneMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                mSearchZoneMemberAdapter.selectChanged(position, view);
            }
        });
        // '搜索'按钮监听
        TextView searchMember = (TextView) findViewById(R.id.kcool_searchzonemember_search_start);
        searchMember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText partNameEditText= (EditText) findViewById(R.id.kcool_searchzonemember_search_input);
                String partName=partNameEditText.getText().toString();
                // Blank or whitespace-only input only shows a hint and leaves the previous adapter
                // and results untouched.
                if (partName==null||partName.trim().length()==0){
                    Toast.makeText(WSZoneMemberSearchActivity.this,
                            R.string.kcool_searchzonemember_invite_pleaseinput_tosearch, Toast.LENGTH_LONG)
                            .show();
                }
                else{   
                    // A new adapter per search drops earlier selections. It is connected to the
                    // list and gives the list its refresh listener, so a pull-to-refresh re-runs
                    // the same query.
                    mSearchZoneMemberAdapter= new WSZoneMemberSearchAdapter(getBaseContext());
                    mSearchZoneMemberAdapter.setZoneMemberInfosUserId(mMemberUserIDs);
                    mSearchZoneMemberAdapter.setCustomListView(mSearchZoneMemberList);
                    mSearchZoneMemberList.setonRefreshListener(mSearchZoneMemberAdapter.mOnRefreshListener);
                    mSearchZoneMemberList.onRefreshComplete("");
                    mSearchZoneMemberList.setAdapter(mSearchZoneMemberAdapter);
                    // partName must be set before startRefresh, which builds the request from it.
                    mSearchZoneMemberAdapter.setPartName(partName);
                    mSearchZoneMemberAdapter.startRefresh();
                }
            }
        });
        
        TextView finishInvite = (TextView) findViewById(R.id.kcool_searchzonemember_title_finish);
        finishInvite.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 点击'完成'按钮,邀请选中的成员
                if (mSearchZoneMemberAdapter!=null&&mSearchZoneMemberAdapter.mSearchMemberInfos!=null) {
                    // The string holds existing members absent from the results plus every checked
                    // result, so the request describes the whole member set and not only the newly
                    // added people.
                    String userids=mSearchZoneMemberAdapter.getSelectedMemberIDs();
                    if (userids != null) {
                        if (!ActivityUtil
                                .isNetworkAvailable(WSZoneMemberSearchActivity.this)) {
                            Toast.makeText(getApplicationContext(), "网络异常，请检查网络",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The reply is delivered to mhandler, which ends the page.
                            ReqInviteMemberEvent request = new ReqInviteMemberEvent(mPMID, userids);
                            HttpThread httpThread = new HttpThread(mhandler, request,
                                    WSZoneMemberSearchActivity.this);
                            httpThread.start();
                        }
                    }
                } else {
                    Toast.makeText(WSZoneMemberSearchActivity.this,
                            R.string.kcool_searchzonemember_invite_toinvier, Toast.LENGTH_LONG).show();
                }
                
            }
        });
    }
    
    /**
     * Asks the member list page's static adapter, when it is set, to reload. It then returns
     * RESULT_OK after a successful invite or RESULT_CANCELED otherwise, and closes.
     */
    public void exit(boolean isNeedRefrash) {
        if(WSZoneMemberActivity.mZoneMemberAdapter!=null)
            WSZoneMemberActivity.mZoneMemberAdapter.startRefresh();
        setResult(isNeedRefrash ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
