/*
 * Feeds an expandable list of knowledge zones. Each group is a zone header, and each group has one
 * child that shows the zone's items in a nested grid. Replies from HttpThread reach mHandler,
 * which caches the raw XML, merges the zones and stops the pull-to-refresh and load-more
 * animations. loadCacheXml replays the cached XML through the same merge path. A refresh clears
 * the data and sends an empty module id, while load more sends the last zone's id and appends the
 * reply. isloadFinish blocks new requests until the previous one returns, and setXExandableList
 * must be called before any reply is handled because the merge and onLoad use the list view.
 */
package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoIdActivity;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetKnoHomePageExpaMIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetKnoHomePageExpaMIdEvent;
import com.welmerex.kcool.http.event.RspGetKnoHomepageEvent;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.ZoneKnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.MyGridView;
import com.welmerex.kcool.view.XExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 知识专区adapter
 */
public class KnohomePageAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener, XExpandableListView.IXListViewListener {
    private Context mContext;
    /**
     * Parallel to mChildList: the children of group i are mChildList.get(i), a one-element list
     * that holds the same ZoneKnoInfo.
     */
    private ArrayList<ZoneKnoInfo> mZoneKnoinfoList = new ArrayList<ZoneKnoInfo>();
    private ArrayList<ArrayList<ZoneKnoInfo>> mChildList = new ArrayList<ArrayList<ZoneKnoInfo>>();
    private ExpandGroupCallback mCallback;
    /**
     * Page size sent with every home-page request.
     */
    private static final int SIZE = 3;
    private int pageIndex = 0;
    private SimpleDateFormat sf;
    private XExpandableListView mXEandableList;
    /**
     * Stays false until the first reply arrives, so onRefresh and onLoadMore do nothing before the
     * initial load ends. It is set false again while a request is pending.
     */
    private boolean isloadFinish = false;
    private KnowledgeFragment mfragment;
    /**
     * Sent with every request and appended to the cache key, so it should be set before
     * startNotify or loadCacheXml.
     */
    private String targetIdPara;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The no-argument Handler runs on the thread that created the adapter. Any message marks
        // loading finished and hides the progress bar, but only the home-page event reaches
        // onLoad.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isloadFinish = true;
            if (msg.what == ReqKCoolEvent.REQ_GET_KNOHOMEPAGE_EVENT) {
                if (msg.obj != null && msg.obj instanceof RspGetKnoHomepageEvent) {
                    RspGetKnoHomePageExpaMIdEvent rsp = (RspGetKnoHomePageExpaMIdEvent) msg.obj;
                    if (rsp != null && rsp.isValidResult()) {// 返回结果有效
                        // The cache is saved before merging, so loadCacheXml later replays the
                        // last valid reply.
                        saveCache(rsp.getMsgXml());
                        handlerRspGetKnoHomepageEvent(rsp);
                    } else {
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.kcool_get_data_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.kcool_get_data_error),
                            Toast.LENGTH_LONG).show();
                }
                // Called on success and on failure, so the refresh header and load-more footer
                // always stop spinning.
                onLoad();
            }
            mfragment.hiddenLoadProgressBar();

        }
    };

    public void setTargetIdPara(String targetIdPara) {
        this.targetIdPara = targetIdPara;
    }

    public ArrayList<ZoneKnoInfo> getmZoneKnoinfoList() {
        return mZoneKnoinfoList;
    }

    public void setmZoneKnoinfoList(ArrayList<ZoneKnoInfo> mZoneKnoinfoList) {
        this.mZoneKnoinfoList = mZoneKnoinfoList;
    }


    /**
     * 处理服务端返回的知识首页
     *
     * @param rsp
     */
    private void handlerRspGetKnoHomepageEvent(
            RspGetKnoHomePageExpaMIdEvent rsp) {
        ArrayList<ZoneKnoInfo> groups = rsp.getmZoneKnoinfoList();
        if (groups != null && groups.size() > 0) {
            // startNotify sends an empty module id, so an empty id marks a refresh and clears the
            // old data. Example: a refresh returns zones A, B and C; load more then sends C's id,
            // and reply D, E, F is appended, giving six groups.
            if (TextUtils.isEmpty(rsp.getmModuleIdPara())) {// 刷新加载(清除之前加载的数据)
                clear();
            }
            mZoneKnoinfoList.addAll(groups);
            for (ZoneKnoInfo zoneKnoInfo : groups) {
                // Each group gets a single child that wraps the same zone; getChildView renders
                // that zone's grid.
                ArrayList<ZoneKnoInfo> child = new ArrayList<ZoneKnoInfo>();
                child.add(zoneKnoInfo);
                mChildList.add(child);
            }
            mXEandableList.setGroupIndicator(null);// 分组的收缩
            // Asks the host to expand the groups so the new grids become visible.
            mCallback.expandGroup(true);

            notifyDataSetChanged();
        } else {
            if (pageIndex == 1) {// 第一次刷新
                Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
            } else {// 加载更多的时候
                Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public KnohomePageAdapter(Context context, ExpandGroupCallback callback,
                              KnowledgeFragment fragment) {
        mCallback = callback;
        mContext = context;
        mfragment = fragment;
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public ZoneKnoInfo getChild(int groupPosition, int childPosition) {
        return mChildList != null && childPosition >= 0
                && childPosition < mChildList.size() ? mChildList.get(
                groupPosition).get(childPosition)
                : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public void setXExandableList(XExpandableListView refresh) {
        mXEandableList = refresh;
        // Enables the load-more footer and routes both the refresh callback and the load-more
        // callback to this adapter.
        mXEandableList.setPullLoadEnable(true);
        mXEandableList.setXListViewListener(this);
    }

    /**
     * 展开子Group
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ZoneKnoInfo zoneInfo = getChild(groupPosition, childPosition);
        ChildViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            viewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.kcool_layout_adapter_knohomezone_grid, null);
            viewHolder.mGridView = (MyGridView) convertView
                    .findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        }
        // A new grid adapter is built on every bind from the zone's item list. Taps on grid cells
        // come back to onItemClick.
        if (zoneInfo != null) {
            KnowhomeGridAdapter gridAdapter = new KnowhomeGridAdapter(mContext,
                    zoneInfo.mKnoInfoList);
            viewHolder.mGridView.setAdapter(gridAdapter);
            viewHolder.mGridView.setOnItemClickListener(this);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildList == null ? 0 : mChildList.get(groupPosition).size();
    }

    @Override
    public ZoneKnoInfo getGroup(int position) {
        return mZoneKnoinfoList != null && position >= 0
                && position < mZoneKnoinfoList.size() ? mZoneKnoinfoList
                .get(position) : null;
    }

    @Override
    public int getGroupCount() {
        return mZoneKnoinfoList == null ? 1 : mZoneKnoinfoList.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 展开父Group
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ZoneKnoInfo zoneInfo = getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView != null) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            holder = new GroupViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.kcool_layout_adapter_knohomezone_item, null);
            holder.mZoneName = (TextView) convertView
                    .findViewById(R.id.kcool_adapter_zonename_text);
            holder.mZoneMore = (TextView) convertView
                    .findViewById(R.id.kcool_adapter_zonename_text_more);
            holder.groupDivider = convertView
                    .findViewById(R.id.kcool_type_divider);
            convertView.setTag(holder);
        }
        // The first header has no divider above it, and every later header shows one.
        if (groupPosition == 0) {
            holder.groupDivider.setVisibility(View.GONE);
        } else {
            holder.groupDivider.setVisibility(View.VISIBLE);
        }
        if (zoneInfo != null) {
            holder.mZoneName.setText(zoneInfo.getmZoneName());
            // A new listener is made on each bind so that a recycled header opens the zone it
            // currently shows.
            holder.mZoneMore.setOnClickListener(new getZoneList(zoneInfo
                    .getmZoneId(), zoneInfo
                    .getmZoneName()));
        } else {
            // When there is no zone at this position, the header is blanked and expansion is
            // requested again.
            holder.mZoneName.setText("");
            mCallback.expandGroup(true);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * GroupView 点击事件
     */
    class getZoneList implements View.OnClickListener {
        private String zoneid;
        private String zonename;

        public getZoneList(String zoneid, String zonename) {
            this.zoneid = zoneid;
            this.zonename = zonename;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(mContext, KMKnoByKnoIdActivity.class);
            intent.putExtra("KnoId", zoneid);
            intent.putExtra("KnoName", zonename);
            mContext.startActivity(intent);
        }
    }

    /**
     * GroupHolder
     */
    private class GroupViewHolder {
        private TextView mZoneName;
        private TextView mZoneMore;
        private View groupDivider;
    }

    /**
     * ChildHolder
     */
    private class ChildViewHolder {
        private MyGridView mGridView;
    }

    /**
     * GridView 条目点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // parent is the nested grid, so the item comes from KnowhomeGridAdapter.getItem and is
        // null for out-of-range positions.
        KnoInfo knoInfo = (KnoInfo) parent.getItemAtPosition(position);
        if (knoInfo != null) {
            String mKnoId = knoInfo.mKnoId;
            String mAffix = knoInfo.mAffixext;
            // Items with these extensions get a toast and are not opened. Any other item opens the
            // detail screen, which receives only its id.
            if (mAffix.equalsIgnoreCase("exe")
                    || mAffix.equalsIgnoreCase("ipa")
                    || mAffix.equalsIgnoreCase("apk")
                    || mAffix.equalsIgnoreCase("bnp")) {
                Toast.makeText(mContext, R.string.preview_file_error,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, KMKnoInfoDetailActivity.class);
                intent.putExtra("KnoId", mKnoId);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is pending or before the first reply has arrived.
        if (isloadFinish) {
            loadMoreData();
        }
    }

    /**
     * 知识首页请求
     *
     * @param moduleId
     */
    public void reqGetKnoHomePage(String moduleId) {
        // Each call starts a new thread. The reply goes to mHandler, which handles the
        // REQ_GET_KNOHOMEPAGE_EVENT message.
        new HttpThread(mHandler, new ReqGetKnoHomePageExpaMIdEvent(
                targetIdPara, moduleId,
                SIZE), mContext).start();
    }

    private void loadMoreData() {
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            mfragment.hiddenLoadProgressBar();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            // With no zones loaded, nothing is requested and isloadFinish stays true. Example:
            // with groups A, B and C loaded, the request carries C's mZoneId.
            if (mZoneKnoinfoList != null && mZoneKnoinfoList.size() > 0) {
                isloadFinish = false;
                ZoneKnoInfo zone = mZoneKnoinfoList
                        .get(mZoneKnoinfoList.size() - 1);
                reqGetKnoHomePage(zone.mZoneId);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isloadFinish) {
            startNotify(false);
        }
    }

    /**
     * 下拉刷新
     */
    public void startNotify(boolean isShowWaitting) {
        // Clears the data and redraws before checking the network, so the list empties even when
        // offline.
        clear();
        notifyDataSetChanged();
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            // Stops the pull animation at once because no reply will arrive to stop it.
            onLoad();
            mfragment.hiddenLoadProgressBar();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            isloadFinish = false;
            if (isShowWaitting) {
                mfragment.showLoadProgressBar();
            }
            // The empty module id marks this as a refresh, so the merge clears the data again
            // before adding the reply.
            reqGetKnoHomePage("");
        }
    }

    /**
     * XListView 处理加载
     */
    private void onLoad() {
        // Formats the current time with the "yyyy-MM-dd HH:mm:ss" pattern set in the constructor.
        String latestTime = sf.format(Calendar.getInstance().getTime());
        mXEandableList.stopRefresh();
        mXEandableList.stopLoadMore();
        mXEandableList.setRefreshTime("最近更新:" + latestTime);
    }

    public void loadCacheXml() {
        // Same key as saveCache, so each targetIdPara keeps its own cached reply.
        String zoneListCacheName = ActivityUtil.KMDOORMESSAGELIST+targetIdPara;
        String cacheXml = ActivityUtil.getPreference(mContext,
                Global.imPmList, zoneListCacheName, "");
        if (!TextUtils.isEmpty(cacheXml)) {
            RspGetKnoHomePageExpaMIdEvent rsp = new RspGetKnoHomePageExpaMIdEvent();
            rsp.parserResponse(cacheXml);
            // Goes through the same merge as a live reply but leaves isloadFinish, onLoad and the
            // progress bar untouched.
            handlerRspGetKnoHomepageEvent(rsp);
        }
    }

    /**
     * Clears the lists in place, so a list obtained from getmZoneKnoinfoList empties too.
     */
    private void clear() {
        if (mZoneKnoinfoList != null) {
            mZoneKnoinfoList.clear();
        }
        if (mChildList != null) {
            mChildList.clear();
        }
    }

    /**
     * 缓存知识首页返回的xml
     *
     * @param xmlStr
     */
    private void saveCache(String xmlStr) {
        // Overwrites the previous cached XML for this target.
        ActivityUtil.setPreference(mContext, Global.imPmList,
                ActivityUtil.KMDOORMESSAGELIST+targetIdPara, xmlStr);
    }

}
