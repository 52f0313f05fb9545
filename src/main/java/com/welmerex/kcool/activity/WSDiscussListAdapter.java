/*
 * Fetches, caches, pages and draws the discussions of one discussion id inside a
 * CTRefreshListView. initData first shows the list cached in preferences for the current user and
 * id, then starts a full refresh. Pulling the header repeats that refresh, and pulling the footer
 * asks for items after the last one held. Requests run on HttpThread and return to mHandler, which
 * merges the items, caches full-refresh responses and ends both refresh indicators. flag records
 * whether the last request started was a full refresh, and the handler reads it when the response
 * arrives.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqGetDisListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspGetDisListEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * @ClassName: WSDiscussListAdapter
 * @Description: 组织讨论区Tab
 */
public class WSDiscussListAdapter extends BaseAdapter implements CTRefreshListView.OnHeaderRefreshListener,
        CTRefreshListView.OnFooterRefreshListener {

    private ArrayList<DisInfo> mDiscussInfos = new ArrayList<DisInfo>();
    private Context mContext;
    private CTRefreshListView mListView;
    private String mID;
    /**
     * True while the last started request is a full refresh and false for a page request; the
     * handler uses it to decide whether to clear the list and whether to cache the response.
     */
    private boolean flag = false;
    /**
     * Holds the mID of the item last used as a paging cursor. getMoreDiscussion refuses to send
     * the same cursor twice, and a full refresh resets it.
     */
    private String otherLastID = "";
    private int mIndex = 0;// 当前显示的布局

    /**
     * Set only when startRefresh is called with isShow true, and dismissed on every message the
     * handler receives.
     */
    private AlertDialog mLoadingDialog = null;
    /**
     * Created on the thread that builds the adapter, so HttpThread responses are handled there;
     * msg.what chooses between a list response and an image response.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (ReqKCoolEvent.REQ_GETDISLIST_EVENT == msg.what) { // 获取讨论列表
                if (null != msg.obj && msg.obj instanceof RspGetDisListEvent) {
                    RspGetDisListEvent rspGetDisListEvent = (RspGetDisListEvent) msg.obj;
                    if (rspGetDisListEvent != null && rspGetDisListEvent.isValidResult()) {
                        ArrayList<DisInfo> infos = rspGetDisListEvent.getDisInfoList();
                        if (infos != null && infos.size() > 0) {
                            // A full refresh replaces the list, and a page response appends to it.
                            if (flag) {
                                mDiscussInfos.clear();
                            }
                            // size is read before anything is added, so each incoming item is
                            // checked only against the entries held before this batch. With held
                            // ids a,b and incoming b,c,c, b is skipped and both c items are added.
                            int size = mDiscussInfos.size();
                            for (int i = 0; i < infos.size(); i++) {

                                boolean isFlag = false;
                                for (int j = 0; j < size; j++) {

                                    if (infos.get(i).mID.equals(mDiscussInfos.get(j).mID)) {
                                        isFlag = true;
                                        break;
                                    }
                                }
                                if (!isFlag) {
                                    mDiscussInfos.add(infos.get(i));
                                }
                            }
                            if (!flag && WSActivity.showWSViewId == mIndex) {
                                Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            if (WSActivity.showWSViewId == mIndex) {
                                Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Only full-refresh responses are stored, under the key userId_mID, as the
                        // raw return data that initData parses on the next start.
                        if (flag) {
                            ActivityUtil.setPreference(mContext, ActivityUtil.DISCUSSLIST, Global
                                    .getGlobal(mContext).getUserId()
                                    + "_" + mID, rspGetDisListEvent.getReturnData());

                        }
                        notifyDataSetChanged();
                    }
                    // Both indicators are ended whether or not the result was valid, so the list
                    // leaves its loading state after any list response.
                    if (mListView != null) {
                        ActivityUtil.sf.format(Calendar.getInstance().getTime());
                        mListView.onHeaderRefreshComplete();
                        mListView.onFooterRefreshComplete();

                    }

                }
            }
            else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {

                // 获取图片
                if (null != msg.obj && msg.obj instanceof RspGetFileBase64Event) {
                    RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
                    if (rsp != null && rsp.isValidResult()) {
                        // A valid image response only redraws the rows.
                        notifyDataSetChanged();
                    }

                }
            }

        }

    };

    /**
     * 
     * @Title: WSDiscussListAdapter
     * @Description: 构造器
     */
    @SuppressLint("HandlerLeak")
    public WSDiscussListAdapter(Context context, String id) {
        mContext = context;
        mID = id;
        // The context must be a WSDiscussListActivity whose layout is already set, because the
        // list view is looked up from it and the adapter registers itself for header and footer
        // pulls.
        mListView = (CTRefreshListView) ((WSDiscussListActivity) mContext).findViewById(R.id.kcool_discussdetail_discusslist);
        mListView.setOnHeaderRefreshListener(this);
        mListView.setOnFooterRefreshListener(this);
    }

    /**
     * 
     * @Title: initData
     * @Description: 初始化视图数据.
     */
    public void initData() {
        String list = ActivityUtil.getPreference(mContext, ActivityUtil.DISCUSSLIST, Global.getGlobal(mContext)
                .getUserId()
                + "_" + mID, "");
        // With cached items the list is shown at once and still refreshed. When there is no cache,
        // or it parses to no items, only the refresh runs.
        if (!TextUtils.isEmpty(list)) {
            RspGetDisListEvent rspGetDisListEvent = new RspGetDisListEvent();
            rspGetDisListEvent.parserResponse(list);
            ArrayList<DisInfo> infos = rspGetDisListEvent.getDisInfoList();
            if (infos != null && infos.size() > 0) {
                if (mDiscussInfos != null) {
                    mDiscussInfos.clear();
                }
                else {
                    mDiscussInfos = new ArrayList<DisInfo>();
                }
                mDiscussInfos.addAll(infos);
                notifyDataSetChanged();
                startRefresh(false);
                return;
            }
        }
        startRefresh(false);
    }

    @Override
    public void OnHeaderRefresh() {
        startRefresh(false);

    }

    @Override
    public void OnFooterRefresh() {
        getMoreDiscussion();
    }

    /**
     * 
     * @Title: startRefresh
     * @Description: 判断网络连接是否正常
     */
    public void startRefresh(boolean isShow) {
        // With no network, both indicators are ended at once so the pull gesture does not stay
        // open.
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            mListView.onHeaderRefreshComplete();
            mListView.onFooterRefreshComplete();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        }
        else {
            if (isShow) {
                mLoadingDialog = ActivityUtil.ShowDialog(mContext);
            }
            // Setting flag and clearing otherLastID before the request lets the handler replace
            // the list, and lets paging start again from the new last item.
            flag = true;
            otherLastID = "";
            // A full refresh sends the current time and a fixed id value instead of a paging
            // cursor, with no type.
            ReqGetDisListEvent reqEvt = new ReqGetDisListEvent(mID, ActivityUtil.getCurrentTime(), "999999999999", null);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
            httpThread.start();
        }
    }

    /**
     * 
     * @Title: getMoreDiscussion
     * @Description: 获取历史讨论列表
     */
    public void getMoreDiscussion() {
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            mListView.onHeaderRefreshComplete();
            mListView.onFooterRefreshComplete();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        }
        else {
            // The last held item is the paging cursor: its creation date, id and mobile type go
            // into the request.
            DisInfo last = mDiscussInfos != null && mDiscussInfos.size() > 0
                    ? mDiscussInfos.get(mDiscussInfos.size() - 1) : null;
            // Each cursor is sent only once. If the list is empty, or the last id still equals
            // otherLastID because the previous page added nothing new, no request is made and a
            // no-data toast is shown. For example, after paging from id 42 with no new items, the
            // next footer pull stops here.
            if (last != null && !otherLastID.equals(last.mID)) {
                flag = false;
                otherLastID = last.mID;
                ReqGetDisListEvent reqEvt = new ReqGetDisListEvent(mID, last.mCreatedDate, last.mID, DisInfo
                        .getMobileType(last.mType));
                HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
                httpThread.start();
            }
            else {
                mListView.onHeaderRefreshComplete();
                mListView.onFooterRefreshComplete();
                Toast.makeText(mContext, "没有相关数据", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public int getCount() {
        return mDiscussInfos == null ? 0 : mDiscussInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Out-of-range positions, such as -1 from the activity's header offset, return null
        // instead of throwing.
        if (mDiscussInfos != null && position >= 0 && position < mDiscussInfos.size()) {
            obj = mDiscussInfos.get(position);
        }
        return obj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated once and its child views are kept in a ViewHolder set as its tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_discussdetail_item, null);
            convertView.setTag(holder);
            holder.mGroupDate = (TextView) convertView.findViewById(R.id.kcool_discusslist_groupdate);
            holder.mMemberPhoto = (ImageView) convertView.findViewById(R.id.kcool_discuss_userphoto);
            holder.mDiscussName = (TextView) convertView.findViewById(R.id.kcool_discuss_name);
            holder.mDiscussTime = (TextView) convertView.findViewById(R.id.kcool_discuss_date);
            holder.mDiscussTtile = (TextView) convertView.findViewById(R.id.kcool_discuss_title);
            holder.mDiscussContent = (TextView) convertView.findViewById(R.id.kcool_discuss_content);
            holder.mReplyCount = (TextView) convertView.findViewById(R.id.kcool_discuss_reply_count);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DisInfo item = mDiscussInfos.get(position);
        // Rows compare the date part of mCreatedDate, the text before the first space, with that
        // of the row above.
        if (position == 0) {
            holder.mGroupDate.setVisibility(View.GONE);
            holder.mGroupDate.setText(ActivityUtil.formatDateString(item.mCreatedDate, mContext));
        }
        else {
            DisInfo pre = mDiscussInfos.get(position - 1);
            if (pre.mCreatedDate.split(" ")[0].equalsIgnoreCase(item.mCreatedDate.split(" ")[0])) {
                holder.mGroupDate.setVisibility(View.GONE);
            }
            else {
                holder.mGroupDate.setVisibility(View.GONE);
                holder.mGroupDate.setText(ActivityUtil.formatDateString(item.mCreatedDate, mContext));
            }
        }
        holder.mDiscussName.setText(item.mCreatedBy);
        holder.mDiscussTime.setText(item.mCreatedDate);
        holder.mDiscussTtile.setText(item.mName);
        // The name view ends up showing the trimmed creator, a colon and the plain text of the
        // content, which replaces the name set above.
        String src = item.mCreatedBy.trim() + " : ";
        String content = null;
        // A comment count other than "0" shows that count and the item's comment content.
        // Otherwise the count reads 0 and the discussion's own content is shown. Both are parsed
        // as HTML.
        if (!"0".equalsIgnoreCase(item.mCommmentCount)) {
            holder.mReplyCount.setVisibility(View.VISIBLE);
            holder.mReplyCount.setText(item.mCommmentCount);
            holder.mDiscussContent.setText(Html.fromHtml(item.mCommentContent));
            content = Html.fromHtml(item.mCommentContent).toString();

        }
        else {
            holder.mReplyCount.setVisibility(View.VISIBLE);
            holder.mReplyCount.setText("0");
            holder.mDiscussContent.setText(Html.fromHtml(item.mContent));
            content = Html.fromHtml(item.mContent).toString();
        }
        holder.mDiscussName.setText(src + content);
        holder.mDiscussName.setTextColor(Color.rgb(119, 119, 119));

        /** 加载网络用户图片 **/
        ActivityUtil.setImageByUrl(holder.mMemberPhoto, item.mUserFace);

        return convertView;
    }

    /**
     * Child views of one row, stored as that row's tag so getView can skip repeated lookups.
     */
    private final class ViewHolder {
        // 日期
        private TextView mGroupDate;
        // 成员或组织头像
        private ImageView mMemberPhoto;
        // 讨论创建者名称
        private TextView mDiscussName;
        /** 讨论时间 **/
        private TextView mDiscussTime;
        private TextView mDiscussTtile;
        /** 讨论回帖数量 **/
        private TextView mReplyCount;
        /** 讨论内容 */
        private TextView mDiscussContent;
    }

    /**
     * The activity calls this before initData, so the index is set before any response reaches the
     * toast checks.
     */
    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

}
