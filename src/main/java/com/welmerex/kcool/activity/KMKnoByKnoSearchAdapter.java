/*
 * Backs a paged list of knowledge items for a search or library screen. Refresh and load-more
 * listeners build a request and start an HttpThread, and the reply is handled in mHandler. For
 * page 1 the handler clears the list, then it appends the results, caches the raw reply per zone
 * and user when no search key is set, and ends the pull-to-refresh animations. The key, zoneID and
 * moduleID are read when each request is built, and the host context decides which activity's
 * spinner and no-result text are driven.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.welmerex.kcool.http.event.ReqFindKnoByLibAndDimenEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindKnoByLibAndDimenEvent;
import com.welmerex.kcool.http.event.RspGetFileBase64Event;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description 知识搜索adapter
 */
public class KMKnoByKnoSearchAdapter extends BaseAdapter{

    /**知识list*/
    private ArrayList<KnoInfo> mList = new ArrayList<KnoInfo>();
    /**
     * Also picks which activity the spinner and no-result calls go to. Any context other than the
     * two search activities is cast to KMActivity, so it must be one.
     */
    private Context mContext;
    /**
     * Either list widget may be attached, and every branch null-checks both, so a screen can use
     * one, the other or both.
     */
    private CTRefreshListView mListView;
    /**
     * An empty key means browse mode: only then is a reply cached, and only then does a refresh
     * replay the cache.
     */
    private String mSearchKey = "";
    private SimpleDateFormat sf;
    private PullToRefreshView mPullToRefreshView;
    /**页码*/
    private int index = 1;
    /**每页大小*/
    private static final int SIZE = 20;
    //专辑ID
    private String zoneID = "";
    //模块ID
    private String moduleID = "";
    //重点知识标识
    private String isZDZone = "0";

    public String getZoneID() {
        return zoneID;
    }

    /**
     * Part of every request and of the cache key, so set it before startRefresh to load another
     * zone.
     */
    public void setZoneID(String zoneID){
        this.zoneID = zoneID;
    }

    public String getModuleID() {
        return moduleID;
    }

    /**
     * Only load-more requests send this; the first-page request always sends an empty module ID.
     */
    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    /**
     * A null list leaves the adapter's own empty list in place; otherwise the caller's list is
     * shared and changed in place. The no-argument Handler binds to the constructing thread's
     * looper, so replies and cache replays are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    public KMKnoByKnoSearchAdapter(Context context,ArrayList<KnoInfo> list,String isZDZone) {
        super();
        if(null != list)
            mList = list;
        mContext = context;
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.isZDZone = isZDZone;

        //消息执行函数
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both network replies and cached replays from loadData arrive here, so they share
                // one rendering path.
                if (ReqKCoolEvent.REQ_findKnoByLibAndDimen_EVENT == msg.what) {
                    final RspFindKnoByLibAndDimenEvent rspEvt = (RspFindKnoByLibAndDimenEvent) msg.obj;
                    if (rspEvt != null && rspEvt.isValidResult()) {
                        ArrayList<KnoInfo> infos = rspEvt.getmKnoInfos();
                        // index is 1 after startRefresh, so a refresh reply replaces the list,
                        // while a load-more reply (index 2, 3, ...) appends to it.
                        if(index == 1)
                        {
                            mList.clear();
                        }
                        // An empty page after the first changes nothing; only an empty first page
                        // switches the host to its no-result state.
                        if(infos != null && infos.size() > 0)
                        {
                            //如果是知识搜索
                            if (mContext instanceof KMKnoByKnoSearchActivity) {
                                ((KMKnoByKnoSearchActivity)mContext).setNotSearchTv(true);
                            } else if (mContext instanceof InstitutionLibActivity) {
                                ((InstitutionLibActivity)mContext).setNotSearchTv(true);
                            }
                            mList.addAll(infos);
                            // The cache is written only in browse mode, because search results
                            // depend on the key, which is not part of the cache key.
                            if(TextUtils.isEmpty(mSearchKey))
                            {
                                String key_str = Global.findKnoByLibAndDimen;
                                //机构知识库的key不同
                                if(mContext instanceof InstitutionLibActivity)
                                {
                                    key_str  = Global.findKnoByLibAndDimen_instit;
                                }
                                // The key is prefix + zoneID + userId, so each zone and user keep
                                // their own entry. For example, zone "Z1" and user "U7" give
                                // prefix + "Z1U7". loadData reads the same key back.
                                ActivityUtil.setPreference(mContext, key_str+zoneID+ Global.getGlobal(mContext).getUserId(), rspEvt.getXmlMsg());//保存本地数据
                            }
                        }
                        else if(index == 1)//第一页
                        {
                            if (mContext instanceof KMKnoByKnoSearchActivity) {
                                ((KMKnoByKnoSearchActivity)mContext).setNotSearchTv(false);
                            } else if (mContext instanceof InstitutionLibActivity) {
                                ((InstitutionLibActivity)mContext).setNotSearchTv(false);
                            }
                        }
                        // Called after every list change and before the animations stop, so the
                        // rows are current when the header closes.
                        notifyDataSetChanged();
                        if(null != mPullToRefreshView)
                        {
                            sf.format(Calendar.getInstance().getTime());
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onFooterRefreshComplete();
                        }

                        if(null != mListView)
                        {
                            sf.format(Calendar.getInstance().getTime());
                            mListView.onHeaderRefreshComplete();
                            mListView.onHeaderRefreshComplete();
                            mListView.onFooterRefreshComplete();
                        }
                    } else {
                        // A null or invalid reply leaves the list as it was; only the error toast
                        // and the animation stops happen.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_LONG).show();
                        if(null != mPullToRefreshView)
                        {
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onHeaderRefreshComplete();
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                        if (mList != null && mListView != null) {
                            mListView.onHeaderRefreshComplete();
                            mListView.onHeaderRefreshComplete();
                            mListView.onFooterRefreshComplete();
                        }

                    }

                    //关闭加载转圈
                    if (mContext instanceof KMKnoByKnoSearchActivity) {
                        ((KMKnoByKnoSearchActivity)mContext).hiddenLoadProgressBar();
                    } else if (mContext instanceof InstitutionLibActivity) {
                        ((InstitutionLibActivity)mContext).hiddenLoadProgressBar();
                    } else
                        ((KMActivity)mContext).hiddenLoadProgressBar();

                } else if (ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT == msg.what) {//获取文件
                    // The instanceof check also rejects a null obj before the cast.
                    if (msg.obj instanceof RspGetFileBase64Event) {
                        RspGetFileBase64Event rsp = (RspGetFileBase64Event) msg.obj;
                        if (null != rsp && rsp.isValidResult()) {
                            // A valid file reply only triggers a redraw of the rows.
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        //刷新数据
        mOnHeaderRefreshListener = new CTRefreshListView.OnHeaderRefreshListener() {

            @Override
            public void OnHeaderRefresh() {
                // Passing false means the spinner is shown and data comes from the network.
                // Passing true replays the local cache first.
                startRefresh(false);
            }
        };

        // Counterpart of the listener above for PullToRefreshView; both header listeners run the
        // same network refresh.
        mOnHeaderRefreshListener1 = new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                startRefresh(false);
            }
        };

        //加载更多
        mOnFooterRefreshListener = new CTRefreshListView.OnFooterRefreshListener() {

            // Footer pulls on either widget go to loadMoreData, which pages from the last loaded
            // item.
            @Override
            public void OnFooterRefresh() {
                loadMoreData();
            }
        }; 
        // Counterpart of the footer listener above for PullToRefreshView.
        mOnFooterRefreshListener1 = new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadMoreData();

            }
        }; 

    }

    /**
     * 开始刷新
     */
    public void startRefresh(boolean isShowWaitting){
        // When offline, this stops the spinner and the header animation and returns before any
        // cache replay or request.
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            //关闭加载转圈
            if (mContext instanceof KMKnoByKnoSearchActivity) {
                ((KMKnoByKnoSearchActivity)mContext).hiddenLoadProgressBar();
            } else if (mContext instanceof InstitutionLibActivity) {
                ((InstitutionLibActivity)mContext).hiddenLoadProgressBar();
            } else
                ((KMActivity)mContext).hiddenLoadProgressBar();
            if(null != mPullToRefreshView) mPullToRefreshView.onHeaderRefreshComplete();
            if(null != mListView) mListView.onHeaderRefreshComplete();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // The true path (the caller already shows the spinner) first replays the cached first
        // page when the search key is empty; both paths then send the request.
        if(isShowWaitting){
            loadData();
        } else{//显示加载转圈
            if (mContext instanceof KMKnoByKnoSearchActivity) {
                ((KMKnoByKnoSearchActivity)mContext).showLoadProgressBar();
            } else if (mContext instanceof InstitutionLibActivity) {
                ((InstitutionLibActivity)mContext).showLoadProgressBar();
            } else
                ((KMActivity)mContext).showLoadProgressBar();
        }
            if (!ActivityUtil.isNetworkAvailable(mContext)) {
                //关闭加载转圈
                if (mContext instanceof KMKnoByKnoSearchActivity) {
                    ((KMKnoByKnoSearchActivity)mContext).hiddenLoadProgressBar();
                } else if (mContext instanceof InstitutionLibActivity) {
                    ((InstitutionLibActivity)mContext).hiddenLoadProgressBar();
                } else
                    ((KMActivity)mContext).hiddenLoadProgressBar();
                Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            } else{
                // When startRefresh runs on the handler's thread, the replay queued by loadData is
                // handled only after this method returns, so it also sees index 1 and replaces the
                // list.
                index = 1;//刷新，index恢复1
                /** 异步获取数据 **/
                ReqFindKnoByLibAndDimenEvent reqEvt = new ReqFindKnoByLibAndDimenEvent(
                        mSearchKey, zoneID, "", ""
                        ,ActivityUtil.getCurrentTime(), SIZE,isZDZone);
                // The request carries the key, zone, empty module and cursor fields, the current
                // time and SIZE (20). Its reply is handled by mHandler under
                // REQ_findKnoByLibAndDimen_EVENT.
                HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
                httpThread.start();
            }
    }

    /** 读取本地缓存 **/
    private void loadData() {
        //搜索关键字为空时--读取缓存
        if(TextUtils.isEmpty(mSearchKey)){
            // With a non-empty key nothing is read, so a search refresh shows only network data.
            String xml = "";
            if (mContext instanceof InstitutionLibActivity) {
                // Uses the same prefix choice and zoneID + userId suffix as the write in the
                // handler, so a cache entry is found only for the same zone and user.
                xml = ActivityUtil.getPreference(mContext, Global.findKnoByLibAndDimen_instit+zoneID+ Global.getGlobal(mContext).getUserId(), "");
            } else
                xml = ActivityUtil.getPreference(mContext, Global.findKnoByLibAndDimen+zoneID+ Global.getGlobal(mContext).getUserId(), "");
            // A missing entry yields the empty default, and then no message is sent.
            if(!TextUtils.isEmpty(xml)){
                // The cached XML is parsed into a response object so the handler treats it exactly
                // like a network reply.
                RspFindKnoByLibAndDimenEvent rsp = new RspFindKnoByLibAndDimenEvent();
                rsp.parserResponse(xml);
                Message msg = new Message();
                msg.what = ReqKCoolEvent.REQ_findKnoByLibAndDimen_EVENT;
                msg.obj = rsp;

                mHandler.sendMessage(msg);
            }
        } 
    }

    /** 加载更多 **/
    private void loadMoreData() {
        // When offline, this stops only the footer animation, leaving the page counter unchanged.
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            if(null != mPullToRefreshView) mPullToRefreshView.onFooterRefreshComplete();
            if(null != mListView) mListView.onFooterRefreshComplete();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // Any value above 1 makes the handler append the reply instead of replacing the list.
        index++;
        /** 异步获取数据 **/
        if(null != mList && mList.size() > 0){

            // The last loaded item's ID and last-update date are sent as the paging cursor. For
            // example, after 20 rows, row 19 (zero-based) supplies both values.
            KnoInfo last_bean = mList.get(mList.size() - 1);
            ReqFindKnoByLibAndDimenEvent reqEvt = new ReqFindKnoByLibAndDimenEvent(
                    mSearchKey, zoneID,moduleID,last_bean.mKnoId
                    ,last_bean.mLastUpdateDate, SIZE,isZDZone);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
            httpThread.start();
        } else {
            if(null != mPullToRefreshView) mPullToRefreshView.onFooterRefreshComplete();
            if(null != mListView) mListView.onFooterRefreshComplete();
        }
    }

    /**
     * 设置列表的ListView对象
     * 
     * @param listView
     */
    public void setListhView(CTRefreshListView listView) {
        // Its refresh animations are ended by the handler, and its listeners are the
        // CTRefreshListView fields below.
        mListView = listView;
    }

    public void setPullToRefreshView(PullToRefreshView refreshView) {
        // Its refresh animations are ended by the handler, and its listeners are the fields with
        // suffix 1 below.
        mPullToRefreshView = refreshView;
    }

    /**
     * 搜索
     * 
     * @param search
     */
    public void setKey(String search) {
        // The key is read when the next request is built and when deciding whether to read or
        // write the cache.
        mSearchKey = search;
    }

    /** 首页刷新控件 **/
    public CTRefreshListView.OnHeaderRefreshListener mOnHeaderRefreshListener;
    /**
     * Public so the host screen can attach these listeners to its PullToRefreshView; the fields
     * without suffix 1 fit CTRefreshListView.
     */
    public PullToRefreshView.OnHeaderRefreshListener mOnHeaderRefreshListener1;
    /** 加载更多数据 **/
    public CTRefreshListView.OnFooterRefreshListener mOnFooterRefreshListener;
    public PullToRefreshView.OnFooterRefreshListener mOnFooterRefreshListener1;
    /** 获取数据 **/
    private Handler mHandler;

    /**
     * 视图句柄
     */
    public static class ViewHolder {
        //知识标题
        public TextView knotitle;
        //作者
        public TextView knoauthor;
        //时间
        public TextView knotime;
        //分割线
        public TextView knoline;
        //知识图标
        public ImageView affiximgurl;

    }

    /***
     * 获取view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled through the holder stored in the tag, so findViewById runs once per
        // inflated row.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kcool_layout_adapter_recommendknohome_item, parent, false);

            holder = new ViewHolder();
            holder.knotitle = (TextView) convertView.findViewById(R.id.knotitle);
            holder.affiximgurl = (ImageView) convertView.findViewById(R.id.koniv);
            holder.knoauthor = (TextView) convertView.findViewById(R.id.knoauthor);
            holder.knotime = (TextView) convertView.findViewById(R.id.knotime);
            holder.knoline = (TextView) convertView.findViewById(R.id.knoLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null when the position is out of range, and then the row keeps whatever
        // a recycled view last showed.
        KnoInfo knoInfo = getItem(position);
        if (knoInfo != null) {
            holder.knotitle.setText(knoInfo.mKnoTitle);
            holder.knoauthor.setText(knoInfo.mKnoCreaters);
            holder.knotime.setText(knoInfo.mPublishErpdate);
            // The extension is compared case-insensitively with its dot, so ".DOCX" maps to
            // kno_doc. A null or unlisted value, such as "docx" without the dot, gets kno_default.
            String mAffix = knoInfo.mAffixext;
            int imageId;
            if (".doc".equalsIgnoreCase(mAffix) || ".docx".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_doc;
            } else if (".jpg".equalsIgnoreCase(mAffix) || ".jpeg".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_jpg;
            } else if (".pdf".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_pdf;
            } else if (".png".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_png;
            } else if (".ppt".equalsIgnoreCase(mAffix) || ".pptx".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_ppt;
            } else if (".txt".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_txt;
            } else if (".xls".equalsIgnoreCase(mAffix) || ".xlsx".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_xls;
            } else if (".gif".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_gif;
            } else if (".rar".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_rar;
            } else if (".zip".equalsIgnoreCase(mAffix)) {
                imageId = R.drawable.kno_zip;
            } else {
                imageId = R.drawable.kno_default;
            }
            holder.affiximgurl.setImageResource(imageId);
            holder.knoline.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem applies the same rule.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public KnoInfo getItem(int position) {
        // Returns null instead of throwing for a negative or too-large position.
        return (mList == null || position < 0 || position >= mList.size()) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, not a stable item ID, so it shifts when the list is
        // replaced.
        return position;
    }
}
