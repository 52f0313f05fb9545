/*
 * Builds the home screen: a list view whose two header views hold an image banner and a grid of
 * eight content types, with the list body showing items of whichever type is selected. Choosing a
 * grid entry sets mCurrentInfo, resets paging and calls switchMenu, which either starts an
 * HttpThread request or opens another activity. Each reply comes back to mHandler, which drops it
 * if the selected type has since changed and otherwise hands it to the matching add method. Those
 * methods fill or extend a per-type list, build the adapter the first time after a reset, and wire
 * pull-down and pull-up gestures so later pages reuse switchMenu with pageNum moved. The banner is
 * loaded separately from an index request made once on activity creation.
 */
package com.welmerex.kcool.homes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.DriftBookAdapter;
import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.ebookdrift.event.ReqFindBookLogin;
import com.welmerex.ebookdrift.event.RspFindBookLogin;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.KMKnoNewMapListActivity;
import com.welmerex.kcool.activity.MainInfoListActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListAdapter;
import com.welmerex.kcool.activity.newscenter.NewsCenterListAdapter.AddFriendListener;
import com.welmerex.kcool.activity.newscenter.RecommendAdapter;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.adapter.List_data_adapter;
import com.welmerex.kcool.adapter.WSXTNormalPmAdapter;
import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadService;
import com.welmerex.kcool.fragment.ApplicationListFragment;
import com.welmerex.kcool.homes.HomeGridInfo.HOME_GRID_TYPE;
import com.welmerex.kcool.homes.HomeGridMenuAdapter.HomeGridListener;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindMapInfoListEvent;
import com.welmerex.kcool.http.event.ReqFindMessageList;
import com.welmerex.kcool.http.event.ReqFindMobileDownloadLogListEvent;
import com.welmerex.kcool.http.event.ReqFindMobileIndexInfo;
import com.welmerex.kcool.http.event.ReqFindRecommendList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindMapListEvent;
import com.welmerex.kcool.http.event.RspFindMessageList;
import com.welmerex.kcool.http.event.RspFindMobileDownloadLogListEvent;
import com.welmerex.kcool.http.event.RspFindMobileIndexInfo;
import com.welmerex.kcool.http.event.RspFindRecommendList;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoMapInfo;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheDataUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CTRefreshListView;
import com.welmerex.kcool.view.CTRefreshListView.OnFooterRefreshListener;
import com.welmerex.kcool.view.CTRefreshListView.OnHeaderRefreshListener;
import com.welmerex.kcool.view.NoScrollGridView;
import com.welmerex.kcool.view.bannerview.CBViewHolderCreator;
import com.welmerex.kcool.view.bannerview.ConvenientBanner;
import com.welmerex.kcool.view.bannerview.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Adapter now attached to the list for the selected type. Null means the next successful
     * first-page reply must build a fresh adapter; non-null means replies only append and notify.
     */
    private BaseAdapter						mAdapter;

    /**
     * One dialog shared by every request: created on first need, shown again afterwards, and
     * dismissed by mHandler on any reply.
     */
    private AlertDialog						mLoadingDialog;

    /**
     * Lives in the first list header; startTurning and stopTurning act on it only once it has been
     * given data.
     */
    private ConvenientBanner<KnoInfo>		convenientBanner	= null;

    private CTRefreshListView				listview;

    private NoScrollGridView				gridView;

    private HomeGridMenuAdapter				mMenuAdapter;

    /**
     * Grid entries in display order, filled once by initHomeGridItems; index 0 is the type
     * selected on start.
     */
    private List<HomeGridInfo>				listGridInfos		= new ArrayList<HomeGridInfo>();

    /**
     * Selected grid entry. mHandler checks its type so that a late reply for a previously selected
     * type is dropped.
     */
    private HomeGridInfo					mCurrentInfo;

    private TextView						tilte_recommend, change_recommend;

    private ImageView						logo;

    /**
     * Page being requested, starting at 1. It is shared by all types, so homeClick and the header
     * refresh reset it to 1 and the footer refresh raises it.
     */
    private int								pageNum				= 1;

    /**
     * Items per page sent with each list request; the knowledge-map request sends one more.
     */
    private int								pageSize			= 15;

    /**
     * Per-type item lists. On page 1 most of them are replaced by the list object in the reply,
     * and later pages are appended into that object.
     */
    private List<KnoInfo>					knoInfos			= new ArrayList<KnoInfo>();

    private List<CommentInfo>				commentInfos		= new ArrayList<CommentInfo>();

    private List<KnoMapInfo>				knoMpsList			= new ArrayList<KnoMapInfo>();

    private List<FriendMsgInfo>				friendMsgInfos		= new ArrayList<FriendMsgInfo>();

    /**
     * Unlike the other lists this one stays the same object: page 1 clears it and every page adds
     * into it.
     */
    private List<DriftInfo>                 driftList           = new ArrayList<DriftInfo>();

    private List<DownloadInfo>				allDownloadInfoList	= new ArrayList<DownloadInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the banner request runs here; the list content was already requested by homeClick
        // inside initView.
        getMainInfo(true);
    }

    /**
     * Delay handed to the banner for automatic page turning, 5 * 1000 = 5000.
     */
    private final int autoTurningTime = 5 * 1000;

    //开始自动翻页
    public void startTurning() {
        // Both public turning methods do nothing until the banner exists and holds data, so
        // calling them before the index reply has no effect.
        if (convenientBanner != null) {
            if (convenientBanner.getDatas() != null)
                convenientBanner.startTurning(autoTurningTime);
        }
    }

    //停止自动翻页
    public void stopTurning() {
        if (convenientBanner != null) {
            if (convenientBanner.getDatas() != null)
                convenientBanner.stopTurning();
        }
    }

    /**
     * Builds two header views and adds them above the list, binds the title, logo and grid, then
     * selects the first grid entry.
     */
    private void initView(View contentView) {
        listview = (CTRefreshListView) contentView.findViewById(R.id.listview);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_header_layout, null);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenient_banner);
        View menuHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_grid_header_layout, null);
        logo = (ImageView) menuHeaderView.findViewById(R.id.logo);
        tilte_recommend = (TextView) menuHeaderView.findViewById(R.id.tilte_recommend);
        change_recommend = (TextView) menuHeaderView.findViewById(R.id.change_recommend);
        gridView = (NoScrollGridView) menuHeaderView.findViewById(R.id.grid_view);
        initHomeGrid();
        // Must follow the findViewById calls above, since switchMenu writes the title and logo.
        // With mCurrentInfo still null this always selects the recommend entry and starts its
        // request.
        homeClick(listGridInfos.get(0));

        change_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMore();
            }
        });
        listview.addHeaderView(headerView);
        listview.addHeaderView(menuHeaderView);

        // Gives the list an empty adapter so the headers show while the first reply is pending;
        // the add methods later set their own adapter.
        clearData();
    }

    /**
     * Sets the banner pages from the index reply and starts turning. One image disables looping;
     * more than one enables looping with the two-state indicator; a null or empty list leaves the
     * looping setting as it was.
     */
    private void loadBanner(List<KnoInfo> paths) {
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, paths);

        if (paths != null && paths.size() == 1) {
            convenientBanner.setCanLoop(false);
        } else if (paths != null && paths.size() > 1) {
            convenientBanner.setCanLoop(true);
            convenientBanner.setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });
        }
        startTurning();
    }

    /**
     * Receives every HttpThread reply on the thread that created the fragment, keyed by the
     * request code in msg.what.
     */
    private Handler	mHandler	= new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the activity has gone; views and dialogs are then left
            // untouched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Any reply, including one that is later dropped, closes the loading dialog.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            switch (msg.what) {
                case ReqKCoolEvent.REQ_findMobileIndexInfo://主界面信息
                    if (msg.obj == null || !(msg.obj instanceof RspFindMobileIndexInfo)) {
                        showErrorDialog();
                        break;
                    }
                    RspFindMobileIndexInfo rsp = (RspFindMobileIndexInfo) msg.obj;
                    if (rsp == null || !rsp.isValidResult()) {
                        showErrorDialog();
                        break;
                    }
                    // Caches the raw reply text under the index key joined with the user id before
                    // showing the banner.
                    ActivityUtil.setPreference(getActivity(), String.valueOf(Global.findMobileIndexInfo) + Global.getGlobal(getActivity()).getUserId(), rsp.getmXml());
                    loadBanner(rsp.getIMGLIST());
                    break;
                case ReqKCoolEvent.REQ_findRecommendList: //推荐
                    addRecommendList(msg);
                    break;
                case ReqKCoolEvent.REQ_findMessageList: //消息
                    // This and the list cases below use a reply only if its type is still
                    // selected; after a switch an older reply falls through with no effect. The
                    // recommend case does the same check inside addRecommendList.
                    if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_message) {
                        addfindMessageList(msg);
                    }
                    break;
                case ReqKCoolEvent.REQ_findMobileDownloadLogList_EVENT: //个人文件
                    if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_files) {
                        addDownLoadFiles(msg);
                    }
                    break;
                case ReqKCoolEvent.REQ_findCommentKnoList: //评论
                    if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_comment) {
                        addCommendInfos(msg);
                    }
                    break;
                case 70: //知识地图
                    if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_knomaps) {
                        addKnoMapsList(msg);
                    }
                    break;
                case ReqKCoolEvent.REQ_FINDBOOKLOGIN: // 图书漂流
                    if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_book_drift) {
                        addDriftbookList(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the entries, attaches the grid adapter, and routes taps to homeClick.
     */
    private void initHomeGrid() {
        initHomeGridItems();
        mMenuAdapter = new HomeGridMenuAdapter(getActivity());
        mMenuAdapter.setData(listGridInfos);
        gridView.setAdapter(mMenuAdapter);
        mMenuAdapter.setListener(new HomeGridListener() {
            @Override
            public void onItem(HomeGridInfo info) {
                homeClick(info);
            }
        });
    }

    /**
     * Reloads when nothing is selected yet, when the type changes, or whenever the selected type
     * is the knowledge base, because filterType returns false only for it. Tapping any other
     * already selected type does nothing. Example: tapping comment twice loads once; tapping
     * knowledge base twice opens its search screen twice.
     */
    private void homeClick(HomeGridInfo info) {
        if (mCurrentInfo == null || mCurrentInfo.getType() != info.getType() || !filterType()) {
            mCurrentInfo = info;
            pageNum = 1;
            // Dropping the adapter makes the new type's first reply build its own adapter.
            mAdapter = null;
            switchMenu(true);
        }
    }

    /**
     * Reads the current selection, so in homeClick it only matters when the tapped type equals it.
     */
    private boolean filterType() {
        if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno) {
            return false;
        }
        return true;
    }

    /**
     * Dispatches on the selected type. Without network it only dismisses the dialog and shows a
     * toast, leaving title, logo and list as they were. showDialog is true for a grid tap and
     * false for the refresh gestures.
     */
    protected void switchMenu(boolean showDialog) {
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            // No dialog for knowledge base, files or interlocution; other types show it until
            // mHandler or the adapter dismisses it.
            if (mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_kno &&
                    mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_files &&
                    mCurrentInfo.getType()!=HOME_GRID_TYPE.home_grid_interlocution&&
                    showDialog) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = ActivityUtil.ShowLoadDialog(getActivity());
                } else {
                    mLoadingDialog.show();
                }
            }

            tilte_recommend.setText(mCurrentInfo.getName());

            if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_recommend) {
                LoadRecommendInfo(showDialog);
                logo.setImageResource(R.drawable.recommend_main);
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_message) {
                LoadFindMessageInfo(showDialog);
                logo.setImageResource(R.drawable.news_main);
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno) {
                startKno();
                logo.setImageResource(R.drawable.recommend_main);
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_files) {
                // Files keep whatever logo was shown before.
                loadMyFiles();
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_comment) {
                requestCommentKnoList();
                logo.setImageResource(R.drawable.comment_main);
            } else if(mCurrentInfo.getType()== HOME_GRID_TYPE.home_grid_collaboration){
                // The collaboration adapter is given the list and the dialog, and
                // getCollaborationList wires its own refresh listeners instead of
                // setDropDownRefresh.
                mAdapter = new WSXTNormalPmAdapter(getActivity(),null,1, mLoadingDialog);
                listview.setAdapter(mAdapter);
                getCollaborationList();
                logo.setImageResource(R.drawable.recommend_main);
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_knomaps) {
                getKnoMpsList();
                logo.setImageResource(R.drawable.recommend_main);
            } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_book_drift) {
                findBookLogin();
                logo.setImageResource(R.drawable.recommend_main);
            } else {
                // Any other type, such as interlocution, just shows an empty list.
                clearData();
            }
        }
    }

    /**
     * Opens the full list screen for the selected type from the change link. Knowledge base
     * reopens its search; types without a branch here do nothing.
     */
    private void switchMore() {
        Intent intent = new Intent();
        if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_recommend) {
            intent.setClass(getActivity(), RecommendListActivity.class);
            startActivity(intent);
        } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_message) {
            intent.setClass(getActivity(), NewsCenterListActivity.class);
            startActivity(intent);
        } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_kno) {
            startKno();
        } else if (mCurrentInfo.getType() == HOME_GRID_TYPE.home_grid_comment) {
            intent.setClass(getActivity(), MainInfoListActivity.class);
            intent.putExtra("type",3);
            startActivity(intent);
        }  else if (mCurrentInfo.getType()== HOME_GRID_TYPE.home_grid_knomaps){
            intent.setClass(getActivity(),KMKnoNewMapListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds the grid from three parallel arrays read by the same index, so they must keep the
     * same length and order; the loop runs over names.length. The recommend entry is first because
     * initView selects index 0.
     */
    private void initHomeGridItems() {
        HOME_GRID_TYPE[] types = { HOME_GRID_TYPE.home_grid_recommend, HOME_GRID_TYPE.home_grid_interlocution, HOME_GRID_TYPE.home_grid_files,
                HOME_GRID_TYPE.home_grid_message, HOME_GRID_TYPE.home_grid_comment, HOME_GRID_TYPE.home_grid_kno, HOME_GRID_TYPE.home_grid_knomaps, HOME_GRID_TYPE.home_grid_book_drift };
        String[] names = { "推荐 ", "智库在线", "个人文件", "消息", "评论", "知识库", "知识地图", "图书漂流" };
        int[] resids = { R.drawable.kcool_knowledge, R.drawable.kcool_news_taolun, R.drawable.kcool_discuss_msg, R.drawable.kcool_meeting_icon, R.drawable.kcool_knowledge, R.drawable.kcool_news_taolun,
                R.drawable.kcool_discuss_msg, R.drawable.kcool_meeting_icon };
        for (int i = 0; i < names.length; i++) {
            HomeGridInfo info = new HomeGridInfo();
            info.setType(types[i]);
            info.setName(names[i]);
            info.setResId(resids[i]);
            listGridInfos.add(info);
        }
    }

    //主界面的Banner图片接口
    private void getMainInfo(boolean showDialog) {
        // Uses a different dialog factory than switchMenu but stores it in the same field, so
        // whichever is created first is reused.
        if (showDialog) {
            if (mLoadingDialog == null) {
                mLoadingDialog = WMActivity.ShowDialog(getActivity());
            } else {
                mLoadingDialog.show();
            }
        }
        ReqFindMobileIndexInfo mEvent = new ReqFindMobileIndexInfo("10");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
        httpThread.start();
    }

    private void clearData() {
        List<String> list = new ArrayList<String>();
        listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_expandable_list_item_1, list));
    }

    //消息
    private void LoadFindMessageInfo(boolean showDialog) {
        // Argument order differs here: this request takes size then page, while the recommend and
        // comment requests take page then size.
        ReqFindMessageList mEvent = new ReqFindMessageList(pageSize + "", pageNum + "");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
        httpThread.start();
    }

    private void LoadRecommendInfo(boolean showDialog) {
        ReqFindRecommendList mEvent = new ReqFindRecommendList(pageNum + "", pageSize + "");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
        httpThread.start();
    }

    private void loadMyFiles(){
        ReqFindMobileDownloadLogListEvent reqEvt = new ReqFindMobileDownloadLogListEvent(pageNum, pageSize + "");
        HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
        httpThread.start();
    }

    //知识库
    private void startKno() {
        // Zone name and id come from static fields of ApplicationListFragment; if either is empty
        // the tap does nothing, not even clearing the list.
        if (TextUtils.isEmpty(ApplicationListFragment.ZONENAME) || TextUtils.isEmpty(ApplicationListFragment.ZONEID)) {
            return;
        }
        Intent intent = new Intent(getActivity(), KMKnoByKnoSearchActivity.class);
        intent.putExtra("zonename", ApplicationListFragment.ZONENAME);
        intent.putExtra("zoneid", ApplicationListFragment.ZONEID);
        intent.putExtra("type", 1);
        startActivity(intent);
        // After launching, the list body is emptied since this type has no rows of its own here.
        clearData();
    }

    //评论
    private void requestCommentKnoList() {
        ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(pageNum + "", pageSize + "");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, getActivity());
        httpThread.start();
    }

    private void getCollaborationList(){
        // Acts only when switchMenu has just set a collaboration adapter.
        if(mAdapter instanceof WSXTNormalPmAdapter) {
            WSXTNormalPmAdapter apter = (WSXTNormalPmAdapter)mAdapter;
            listview.setOnFooterRefreshListener(apter.mOnFooterRefreshListener);
            listview.setOnHeaderRefreshListener(apter.mOnHeaderRefreshListener);
            apter.setListView(listview);
            apter.initData();
        }
    }
    private void getKnoMpsList() {
        // Asks for pageSize + 1 items, so with pageSize 15 the size sent is 16.
        ReqFindMapInfoListEvent reqEvt = new ReqFindMapInfoListEvent(pageNum, (pageSize + 1) + "");
        HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
        httpThread.start();
    }

    private void findBookLogin() {

        ReqFindBookLogin req = new ReqFindBookLogin(String.valueOf(pageNum), String.valueOf(pageSize));
        HttpThread httpThread = new HttpThread(mHandler, req, getActivity());
        httpThread.start();
    }

    /**
     * Handles first pages and appended pages alike, and checks the selected type itself since
     * mHandler does not for this case.
     */
    private void addRecommendList(Message msg) {
        if (mCurrentInfo.getType() != HOME_GRID_TYPE.home_grid_recommend) {
            return;
        }

        // A missing, wrong-type or invalid reply shows nothing and only ends the refresh
        // animation.
        if (msg.obj == null || !(msg.obj instanceof RspFindRecommendList)) {
            //no more data
        } else {
            RspFindRecommendList rsp = (RspFindRecommendList) msg.obj;
            if (rsp == null || !rsp.isValidResult()) {
                //no more data
            } else {
                // An empty first page returns before onRefreshComplete and before any adapter is
                // built, so the list keeps the adapter it already had.
                if (pageNum == 1) {
                    if (ListUtil.isEmpty(rsp.getSYSRECOMMENDLISTLIST())) {
                        return;
                    }
                    // Takes the reply's list object itself; later pages append into it. Example:
                    // page 1 returns 15 items, a footer pull sets pageNum to 2, and the next 15
                    // are appended to that list, giving 30.
                    knoInfos = rsp.getSYSRECOMMENDLISTLIST();
                } else {
                    knoInfos.addAll(rsp.getSYSRECOMMENDLISTLIST());
                }
                // Only the first non-empty reply after a type switch or a pull-down builds the
                // adapter and wires the refresh listeners.
                if (mAdapter == null) {
                    mAdapter = new RecommendAdapter(getActivity(), knoInfos);
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            }

        }
        listview.onRefreshComplete();
    }

    /**
     * Every path ends the refresh animation, including an empty page. Empty and invalid replies
     * toast a no-more-data message, and a wrong reply type toasts the data error string.
     */
    protected void addKnoMapsList(Message msg) {
        if (msg.obj != null && msg.obj instanceof RspFindMapListEvent) {
            RspFindMapListEvent rspKnoMapListEvent = (RspFindMapListEvent) msg.obj;
            if (rspKnoMapListEvent != null && rspKnoMapListEvent.isValidResult()) {

                ArrayList<KnoMapInfo> infos = rspKnoMapListEvent.getKnoMapList();
                // An empty page on any page number shows a "no more data" toast, steps the page
                // number back and completes the refresh.
                if (ListUtil.isEmpty(infos)) {
                    Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                    if (pageNum > 1) {
                        // With pageNum 3 after a footer pull, an empty reply sets it to 2, so the
                        // next pull asks for page 3 again.
                        pageNum -= 1;
                    }
                    listview.onRefreshComplete();
                    return;
                }

                if (pageNum == 1) {
                    knoMpsList = infos;

                    // Caches the first page's raw return data in the savedknomap store under the
                    // key userId_KNO_MAPS.
                    ActivityUtil.setPreference(getActivity(), Global.savedknomap, new StringBuilder().append(Global.getGlobal(getActivity()).getUserId()).append("_").append("KNO_MAPS").toString(),
                            rspKnoMapListEvent.getReturnData());
                } else {
                    knoMpsList.addAll(infos);
                }

                if (mAdapter == null) {
                    mAdapter = new KnoMapsListAdapter(getActivity(), knoMpsList);
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.kcool_get_data_error), Toast.LENGTH_SHORT).show();
        }
        listview.onRefreshComplete();
    }

    /**
     * Same flow as recommend: invalid replies silently end the refresh, and an empty first page
     * returns early.
     */
    private void addfindMessageList(Message msg) {

        if (msg.obj == null || !(msg.obj instanceof RspFindMessageList)) {
            //no more data
        } else {
            RspFindMessageList rsp = (RspFindMessageList) msg.obj;
            if (rsp == null || !rsp.isValidResult()) {
                //no more data
            } else {
                if (pageNum == 1) {
                    if (ListUtil.isEmpty(rsp.getMESSAGELIST())) {
                        return;
                    }
                    friendMsgInfos = rsp.getMESSAGELIST();
                } else {
                    friendMsgInfos.addAll(rsp.getMESSAGELIST());
                }
                if (mAdapter == null) {
                    // The listener passed to the adapter ignores both its accept and refuse
                    // callbacks.
                    mAdapter = new NewsCenterListAdapter(getActivity(), friendMsgInfos, new AddFriendListener() {
                        @Override
                        public void onRefuse(String id, int positon, String msgId) {}
                        @Override
                        public void onAdd(String id, int position, String msgId) {}
                    });
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            }

        }
        listview.onRefreshComplete();
    }

    /**
     * A wrong-type reply ends the refresh without a message; an invalid one toasts a load failure;
     * an empty first page returns early.
     */
    private void addDownLoadFiles(Message msg) {
        if (msg.obj != null && msg.obj instanceof RspFindMobileDownloadLogListEvent) {
            RspFindMobileDownloadLogListEvent rsp = (RspFindMobileDownloadLogListEvent) msg.obj;
            if (rsp != null && rsp.isValidResult()) {
                if (pageNum == 1) {
                    if (ListUtil.isEmpty(rsp.getDownloadInfoList())) {
                        return;
                    }
                    allDownloadInfoList = rsp.getDownloadInfoList();
                } else {
                    allDownloadInfoList.addAll(rsp.getDownloadInfoList());
                }

                if (mAdapter == null) {
                    // The adapter also receives the download manager obtained from
                    // DownloadService.
                    mAdapter = new DownloadListAdapter(getActivity(), allDownloadInfoList, DownloadService.getDownloadManager(getActivity()));
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }
        // This runs whatever type the reply has.
        listview.onRefreshComplete();

    }

    /**
     * Toasts the request_error string both for a wrong reply type and for an invalid reply.
     */
    private void addCommendInfos(Message msg) {
        if (msg.obj != null && msg.obj instanceof RspFindCommentKnoList) {
            RspFindCommentKnoList  rsp = (RspFindCommentKnoList) msg.obj;
            if (rsp != null && rsp.isValidResult()) {
                if (pageNum == 1) {
                    if (ListUtil.isEmpty(rsp.getCOMMENTLIST())) {
                        return;
                    }
                    commentInfos = rsp.getCOMMENTLIST();
                    // Saves the first page's raw return data through CacheDataUtil under the
                    // comment request code and the user id.
                    CacheDataUtil.saveCacheRspCoolEvent(getActivity(), Global.REQ_findCommentKnoList, Global.getGlobal(getActivity()).getUserId(), rsp.getReturnData());
                } else {
                    commentInfos.addAll(rsp.getCOMMENTLIST());
                }
                if (mAdapter == null) {
                    mAdapter = new List_data_adapter(getActivity(), commentInfos);
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
        }
        listview.onRefreshComplete();
    }

    /**
     * Same flow as recommend, except that driftList is cleared and refilled instead of replaced.
     */
    private void addDriftbookList(Message msg) {

        if (msg.obj == null || !(msg.obj instanceof RspFindBookLogin)) {
            //no more data
        } else {
            RspFindBookLogin rsp = (RspFindBookLogin) msg.obj;
            if (rsp == null || !rsp.isValidResult()) {
                //no more data
            } else {
                if (pageNum == 1) {
                    if (ListUtil.isEmpty(rsp.getData())) {
                        return;
                    }
                    driftList.clear();
                }
                driftList.addAll(rsp.getData());

                if (mAdapter == null) {
                    mAdapter = new DriftBookAdapter(getActivity(), driftList);
                    listview.setAdapter(mAdapter);
                    setDropDownRefresh();
                }
                mAdapter.notifyDataSetChanged();
            }

        }
        listview.onRefreshComplete();
    }

    /**
     * Installs list gestures that reload the selected type through switchMenu without a dialog. It
     * runs each time an adapter is built, replacing the previous listeners.
     */
    private void setDropDownRefresh() {
        if (mAdapter != null) {
            listview.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
                @Override
                public void OnHeaderRefresh() {
                    // The first page's reply replaces the list field, so it builds a new adapter
                    // over that list rather than notifying the old one.
                    pageNum = 1;
                    mAdapter = null;
                    switchMenu(false);
                }
            });
            listview.setOnFooterRefreshListener(new OnFooterRefreshListener() {
                @Override
                public void OnFooterRefresh() {
                    // Leaves mAdapter in place so the reply appends to the current list and only
                    // notifies. Example: from page 1, one pull asks for page 2.
                    pageNum++;
                    switchMenu(false);
                }
            });
        }

    }

    private void showErrorDialog() {

    }
}
