/*
 * Backs the search result list: it sends a name search on an HttpThread, stores the returned
 * members and draws each one as a row with a selected or unselected mark. When results arrive,
 * they are compared with the existing member ids. Matching rows start selected, and existing ids
 * absent from the results go into mSrcMembers. Row taps flip a member's flag through
 * selectChanged, and getSelectedMemberIDs joins mSrcMembers with the checked rows into one
 * comma-separated string. Call setZoneMemberInfosUserId, setCustomListView and setPartName before
 * startRefresh, because the request and the reply handler read them.
 */
package com.welmerex.kcool.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSearchMemberInfoEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.http.event.RspSearchMemberInfoEvent;
import com.welmerex.kcool.model.MemberInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CustomListView;

import java.util.ArrayList;

/**
 * 专区成员搜索Adapter
 * 
 */
public class WSZoneMemberSearchAdapter extends BaseAdapter {
    /**
     * 按partName搜索到的成员信息列表
     */
    public ArrayList<MemberInfo> mSearchMemberInfos;
    /**
     * 专区已有成员的用户id列表
     */
    private ArrayList<String> mZoneMemberInfosUserId;
    private String partName;
    private Context mContext;
    
    /**
     * Optional; when it is set, its refresh and history indicators are closed after every search
     * reply, whether valid or not.
     */
    private CustomListView mCustomListView;
    
    /**
     * Created in the constructor on the calling thread, so replies run on that thread and can
     * update the list and show toasts.
     */
    private Handler mHandler;
    
    public WSZoneMemberSearchAdapter(Context me) {
        mContext = me;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (ReqKCoolEvent.REQ_SEARCH_MEMBERINFO_EVENT == msg.what) {
                    if (msg.obj != null && msg.obj instanceof RspSearchMemberInfoEvent) {
                        RspSearchMemberInfoEvent rspSearchMemberInfoEvent = (RspSearchMemberInfoEvent) msg.obj;
                        if (rspSearchMemberInfoEvent != null
                                && rspSearchMemberInfoEvent.isValidResult()) {
                            // Replaces any earlier results; getCount, getView and selectChanged
                            // all read this list.
                            mSearchMemberInfos = rspSearchMemberInfoEvent.getmSearchMemberInfoList();
                            // With no results, every existing member id is copied into mSrcMembers
                            // so none of them drops out of the id string, and the user is told
                            // that nobody matched.
                            if (mSearchMemberInfos==null){
                                mSrcMembers = mZoneMemberInfosUserId == null ? null
                                        : new ArrayList<String>(mZoneMemberInfosUserId);
                                Toast.makeText(mContext,R.string.kcool_searchzonemember_invite_nomember,
                                        Toast.LENGTH_LONG).show();
                            }
                            // Example: existing ids [u1,u2,me] and results [u2,u5] mark u2 as
                            // selected and leave u5 unselected for the user to choose. Each of the
                            // two passes compares every result with every existing id.
                            if (mSearchMemberInfos != null
                                    && mZoneMemberInfosUserId != null) {
                                int idSize = mZoneMemberInfosUserId.size();
                                int memSize = mSearchMemberInfos.size();
                                int i = 0;
                                // 已是专区成员的搜索结果标记为选中
                                for (; i < memSize; i++) {
                                    MemberInfo member = mSearchMemberInfos.get(i);
                                    for (int j = 0; j < idSize; j++) {
                                        if (member.mUserID.equals(mZoneMemberInfosUserId.get(j))) {
                                            member.mIsSelected = true;
                                            mSearchMemberInfos.set(i, member);
                                            break;
                                        }
                                    }
                                }
                                
                                // 记录不在搜索结果中的已有成员
                                mSrcMembers = new ArrayList<String>();
                                // Continuing the example, u1 and me are not among the results, so
                                // mSrcMembers becomes [u1,me]. These ids are sent unchanged
                                // because the user cannot see or uncheck them.
                                for (i = 0; i < idSize; i++) {
                                    String exist = mZoneMemberInfosUserId.get(i);
                                    boolean isFound = false;
                                    for (int j = 0; j < memSize; j++) {
                                        MemberInfo member = mSearchMemberInfos.get(j);
                                        if (member.mUserID.equals(exist)) {
                                            isFound = true;
                                            break;
                                        }
                                    }
                                    if (!isFound) {
                                    	mSrcMembers.add(exist);
                                    }
                                }
                            }
                            // Runs even when the results are null, in which case getCount returns
                            // 0 and the list empties.
                            notifyDataSetChanged();
                            if (mCustomListView != null) {
                                mCustomListView.onRefreshComplete("");
                                mCustomListView.onHistoryComplete();
                            }
                        }
                        else {
                            // An invalid reply keeps the earlier results and mSrcMembers, but
                            // still ends the list's loading state.
                            Toast.makeText(mContext,
                                    R.string.kcool_searchzonemember_invite_error,
                                    Toast.LENGTH_LONG).show();
                            if (mCustomListView != null) {
                                mCustomListView.onRefreshComplete("");
                                mCustomListView.onHistoryComplete();
                            }
                        }
                    }
                } else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {
                    if (msg.obj != null && msg.obj instanceof RspGetFileBase64Event) {
                    	RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
                    	if(rsp != null && rsp.isValidResult())  {
                    		notifyDataSetChanged();
                    	}
                    }
                }
            }
        };
        
        // The activity hands this to the list, so a pull-to-refresh repeats the search with the
        // current partName.
        mOnRefreshListener = new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                startRefresh();
            }
        };
    }
    
    /**
     * Without a network, only a toast is shown and no request is started.
     */
    public void startRefresh() {
        // 按名称搜索成员
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            ReqSearchMemberInfoEvent reqEvt = new ReqSearchMemberInfoEvent(partName);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
            httpThread.start();
        }
    }
    
    public void setZoneMemberInfosUserId(ArrayList<String> UserIds){
        mZoneMemberInfosUserId=UserIds;
    }
    
    public void setPartName(String mpartName){
        partName=mpartName;
    }
    
    public void setCustomListView(CustomListView list) {
        mCustomListView = list;
    }
    /**
     * 不在搜索结果中的已有成员id列表
     */
    private ArrayList<String> mSrcMembers;

    @Override
    public int getCount() {
        // Stays 0 until the first valid reply that carries results.
        return mSearchMemberInfos == null ? 0 : mSearchMemberInfos.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mSearchMemberInfos != null && position >= 0
                && position < mSearchMemberInfos.size() ? mSearchMemberInfos
                .get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches a row's child views in the view tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView mMemberName;
        private TextView mMemberOrg;
        public ImageView mMemberSelectedState;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kcool_layout_adapter_searchzonemember_item, null);
            convertView.setTag(holder);
            holder.mMemberName = (TextView) convertView
                    .findViewById(R.id.kcool_searchzoneMember_membername);
            holder.mMemberOrg = (TextView) convertView
                    .findViewById(R.id.kcool_searchzoneMember_org);
            holder.mMemberSelectedState = (ImageView) convertView
                    .findViewById(R.id.kcool_searchzoneMember_select_state);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The mark is set on every bind because a recycled row still shows the previous member's
        // image.
        MemberInfo item = mSearchMemberInfos.get(position);
        holder.mMemberSelectedState
                .setImageResource(item.mIsSelected ? R.drawable.kcool_member_selected
                        : R.drawable.kcool_member_unselected);
        
        // Name and organisation are written only when the name is not blank.
        if (item.mUserName != null && item.mUserName.trim().length() > 0) {
            holder.mMemberName.setText(item.mUserName);
            holder.mMemberOrg.setText(item.mUserOrg);
        }
        return convertView;
    }
    
    public CustomListView.OnRefreshListener mOnRefreshListener;

    /**
     * 选择状态改变
     * 
     * @param position 列表中的位置（含列表头）
     * @param view 被点击的列表项
     */
    public void selectChanged(int position, View view) {
        // Updates the tapped row's image directly instead of calling notifyDataSetChanged. The
        // position counts the list header, so position 1 is the first member.
        ImageView mMemberSelectedState = (ImageView) view
                .findViewById(R.id.kcool_searchzoneMember_select_state);
        // Example: a tap at position 3 toggles the member at index 2.
        MemberInfo select = mSearchMemberInfos.get(position - 1);
        if (select.mIsSelected) {
            select.mIsSelected = false;
            mSearchMemberInfos.set(position - 1, select);
        } else {
            select.mIsSelected = true;
            mSearchMemberInfos.set(position - 1, select);
        }
        mMemberSelectedState
                .setImageResource(select.mIsSelected ? R.drawable.kcool_member_selected
                        : R.drawable.kcool_member_unselected);
    }
    
    /**
     * 获取拼接好的成员id
     * 
     * @return 以逗号分隔的成员id
     */
    public String getSelectedMemberIDs() {
        // Example: mSrcMembers [u1,me] with rows u2 and u5 checked builds "u1,me,u2,u5," before
        // the trailing comma is cut. With nothing kept and nothing checked, an empty string is
        // returned, never null.
        String selected = "";
        
        if (mSrcMembers != null && mSrcMembers.size() > 0) {
            for (String id : mSrcMembers) {
                selected += id + ",";
            }
        }
        if (mSearchMemberInfos != null && mSearchMemberInfos.size() > 0) {
            int number = mSearchMemberInfos.size();
            for (int i = 0; i < number; i++) {
            	if(mSearchMemberInfos.get(i).mIsSelected)
            		selected = selected
            		+ mSearchMemberInfos.get(i).mUserID+",";
            }
        }
        // Only the final comma is removed; every id appended above is followed by one.
        if (selected.length() > 0 && selected.endsWith(",")) {
            selected = selected.substring(0, selected.length() - 1);
        }
        return selected;
    }
    
}
