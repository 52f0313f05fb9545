/*
 * Builds a home dashboard: an image banner plus six sections (messages, recommendations, knowledge
 * recommendations, friends' reading, comments and recent browsing), each showing up to ten items
 * or a no-data hint. setData stores the index response, resets the paging counters and calls
 * bindData, which fills the banner, sets titles and links, and calls initDataUI for every
 * non-empty list to create or refresh that section's adapter. Paging and friend-request calls run
 * on HttpThread and report back through mHandler, which advances or resets each section's page
 * counter and swaps in the fetched list. Friend-request answers from the message list pass through
 * process(), guarded by addFlag, and the handler then updates the matching message row.
 * Pull-to-refresh gestures are forwarded to the RefrshData callback, which must be set through
 * setRefrsh before the user pulls.
 */
package com.welmerex.kcool.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMActivity;
import com.welmerex.kcool.activity.KMKnoByKnoSearchActivity;
import com.welmerex.kcool.activity.MainInfoListActivity;
import com.welmerex.kcool.activity.WMActivity;
import com.welmerex.kcool.activity.WMFriendAddActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListActivity;
import com.welmerex.kcool.activity.newscenter.NewsCenterListAdapter;
import com.welmerex.kcool.activity.newscenter.RecommendAdapter;
import com.welmerex.kcool.activity.newscenter.RecommendListActivity;
import com.welmerex.kcool.adapter.Grid_data_adapter;
import com.welmerex.kcool.adapter.List_data_adapter;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentKnoList;
import com.welmerex.kcool.http.event.ReqFindFriKnoList;
import com.welmerex.kcool.http.event.ReqFindRecommendKnoList;
import com.welmerex.kcool.http.event.ReqFindScanKnoList;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqProcessingToMeApplyEvent;
import com.welmerex.kcool.http.event.RspFindCommentKnoList;
import com.welmerex.kcool.http.event.RspFindFriKnoList;
import com.welmerex.kcool.http.event.RspFindMobileIndexInfo;
import com.welmerex.kcool.http.event.RspFindRecommendKnoList;
import com.welmerex.kcool.http.event.RspFindScanKnoList;
import com.welmerex.kcool.http.event.RspProcessingToMeApplyEvent;
import com.welmerex.kcool.listener.RefrshData;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.bannerview.CBViewHolderCreator;
import com.welmerex.kcool.view.bannerview.ConvenientBanner;
import com.welmerex.kcool.view.bannerview.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A LinearLayout that inflates its own layout. It is its own click listener for the zone and
 * friend shortcuts and its own header/footer listener for the pull-to-refresh view. Hosts drive it
 * through setData, startTurning/stopTurning, setRefrsh and the net-error setters.
 */
public class MainFragmentView extends LinearLayout implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Next page number to request for each of the four paging sections. All four start at 2, and
     * initPamaras sets them back to 2. The handler adds one after each non-empty page and drops
     * the counter to 1 after an empty or failed one, so paging wraps to the first page. Example:
     * the counter is 2 and page 2 returns items, so it becomes 3; page 3 returns nothing, so it
     * becomes 1.
     */
    private int requestRECOMMENDLISTNum = 2;
    private int requestFRIKNOLISTNum = 2;
    private int requestCOMMENTLISTNum = 2;
    private int requestSCANKNOLISTNum = 2;
    /**
     * The temp lists are what the sections display. bindData replaces them wholesale with the
     * response's lists. The reLoad lists hold the last page the handler fetched, which is copied
     * into the matching temp list only when it is non-empty, so an empty page keeps the current
     * items.
     */
    private ArrayList<KnoInfo> tempSCANKNOLIST = new ArrayList<>();
    private ArrayList<KnoInfo> reLoadSCANKNOLIST = new ArrayList<>();
    private ArrayList<CommentInfo> tempCOMMENTLIST = new ArrayList<>();
    private ArrayList<CommentInfo> reLoadCOMMENTLIST = new ArrayList<>();
    public ArrayList<KnoInfo> tempFRIKNOLIST = new ArrayList<>();
    public ArrayList<KnoInfo> reLoadFRIKNOLIST = new ArrayList<>();
    public ArrayList<KnoInfo> tempRECOMMENDLIST = new ArrayList<>();
    public ArrayList<KnoInfo> reLoadRECOMMENDLIST = new ArrayList<>();
    /**
     * Message rows. The friend-request branch of the handler edits entries of this list in place,
     * found by mposition.
     */
    public ArrayList<FriendMsgInfo> tempNEWSLIST = new ArrayList<>();
    public ArrayList<KnoInfo> tempSYSRECOMMENDLIST = new ArrayList<>();
    /**
     * Created lazily by process() on first use. Every handler reply dismisses it, provided the
     * host activity is not finishing.
     */
    private AlertDialog mLoadingDialog;

    private ConvenientBanner<KnoInfo> convenientBanner;
    private RelativeLayout topTv;
    private RelativeLayout rl_tuijian, rl_xiaoxi, rl_pinglun;
    private RelativeLayout kcool_color_botton_normal;
    NoScrollGridView kcool_grid_data1_animation, kcool_grid_data2_animation, kcool_grid_data3_animation;
    NoScrollListView kcool_list_data_animation;
    TextView change1, change2, change3;
    TextView change_new;
    Animation tansAnimation;
    PropertyValuesHolder valuesHolder;
    ObjectAnimator objectAnimator;
    List_data_adapter list_data_adapter, list_data_adapter_animation;
    Grid_data_adapter grid_data_adapter1, grid_data_adapter2, grid_data_adapter3;
    NewsCenterListAdapter centerListAdapter;
    TextView title_new, tilte1, tilte2, tilte3;
    private TextView tv_recommend_nodata, tv_guanzhu_nodata, tv_zhishituijian_nodata, tv_pinglun_nodata, tv_liulan_nodata, tv_news_nodata;
    /**
     * Items per page for each section. splitList cuts every list into pages of this size, and
     * initDataUI binds only page 0, so each section shows at most ten items.
     */
    private static int count = 10;//列表默认每页条数
    private LinearLayout ll2, ll3, ll4;
    public CustomScrollView sc;
    NoScrollListView kcool_grid_datanews;
    private TextView tilteNews, changeNews, tv_tipNewsNum;
    private RelativeLayout rl_newstip;
    private ImageView more_1, more_2, more_3;
    private LinearLayout ll_recommend;
    private TextView tilte_recommend, change_recommend;
    private RecommendAdapter recommendAdapter;
    private NoScrollListView kcool_grid__recommend;
    //无数据、无网络
    private NetErrorView netError;

    /**
     * The last index response. It is never null after setData, which substitutes an empty
     * response. onClick reads ZONENAME and ZONEID from it, so setData must have run before the
     * zone shortcuts are tapped.
     */
    private RspFindMobileIndexInfo responseList;
    //刷新回调
    private RefrshData refrshData;
    /**
     * Given to ConvenientBanner.startTurning as the turning interval by startTurning().
     */
    private final static int CHANGETIME = 5000; //轮播图的轮播时长.

    /**
     * Page size, sent as a string with every paging request, alongside the page number.
     */
    private static int requestnum = 10;

    public MainFragmentView(Context context) {
        super(context);
        init(context);
    }

    public MainFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout with this view as its parent. This is why the findViewById calls in
     * initView resolve against the inflated children, and why initView has to run after inflation.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater1.inflate(R.layout.mainfragmentview, this);
        this.initView(context);
    }

    private void initView(Context context) {
        rl_tuijian = (RelativeLayout) findViewById(R.id.rl_tuijian);
        rl_xiaoxi = (RelativeLayout) findViewById(R.id.rl_xiaoxi);
        rl_pinglun = (RelativeLayout) findViewById(R.id.rl_pinglun);
        kcool_color_botton_normal = (RelativeLayout) findViewById(R.id.rlClassify);
        kcool_color_botton_normal.setOnClickListener(this);
        kcool_grid_data1_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data1);
        kcool_grid_data2_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data2);
        kcool_grid_data3_animation = (NoScrollGridView) findViewById(R.id.kcool_grid_data3);
        kcool_list_data_animation = (NoScrollListView) findViewById(R.id.kcool_list_data);
        kcool_grid_datanews = (NoScrollListView) findViewById(R.id.kcool_grid_datanews);
        kcool_grid__recommend = (NoScrollListView) findViewById(R.id.kcool_grid__recommend);
        more_1 = (ImageView) findViewById(R.id.more_1);
        more_2 = (ImageView) findViewById(R.id.more_2);
        more_3 = (ImageView) findViewById(R.id.more_3);

        // The nested lists are made non-focusable, and initDataUI gives focus back to the scroll
        // view after each bind, so the lists do not keep focus inside the scroll view.
        kcool_grid__recommend.setFocusable(false);
        kcool_grid_datanews.setFocusable(false);

        //没有网络
        netError = (NetErrorView) findViewById(R.id.netError);
        // The refresh view reports header and footer pulls to this view, which passes them on to
        // refrshData.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mrefreshview);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        topTv = (RelativeLayout) findViewById(R.id.topTv);
        tv_news_nodata = (TextView) findViewById(R.id.tv_news_nodata);
        tilteNews = (TextView) findViewById(R.id.tilteNews);
        changeNews = (TextView) findViewById(R.id.changeNews);
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        tv_tipNewsNum = (TextView) findViewById(R.id.tv_tipNewsNum);
        rl_newstip = (RelativeLayout) findViewById(R.id.rl_newstip);
        tilte_recommend = (TextView) findViewById(R.id.tilte_recommend);
        change_recommend = (TextView) findViewById(R.id.change_recommend);
        tv_recommend_nodata = (TextView) findViewById(R.id.tv_recommend_nodata);
        tv_guanzhu_nodata = (TextView) findViewById(R.id.tv_guanzhu_nodata);
        tv_zhishituijian_nodata = (TextView) findViewById(R.id.tv_zhishituijian_nodata);
        tv_pinglun_nodata = (TextView) findViewById(R.id.tv_pinglun_nodata);
        tv_liulan_nodata = (TextView) findViewById(R.id.tv_liulan_nodata);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll2.setOnClickListener(this);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll3.setOnClickListener(this);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll4.setOnClickListener(this);
        sc = (CustomScrollView) findViewById(R.id.sc);
        // Starts the scroll view at the top, so the banner is the first thing visible.
        sc.smoothScrollTo(0, 0);

        tilte1 = (TextView) findViewById(R.id.tilte1);
        change1 = (TextView) findViewById(R.id.change1);

        tilte2 = (TextView) findViewById(R.id.tilte2);
        change2 = (TextView) findViewById(R.id.change2);
        tilte3 = (TextView) findViewById(R.id.tilte3);
        change3 = (TextView) findViewById(R.id.change3);

        //评论
        title_new = (TextView) findViewById(R.id.title_new);
        change_new = (TextView) findViewById(R.id.change_new);

        //轮播图布局.
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Banner height is half the screen width, an integer division. Example: a width of 1080
        // gives a height of 540, and a width of 1081 also gives 540.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActivityUtil.getScreenWidth(getContext()) / 2);
        convenientBanner.setLayoutParams(cParams);


    }

    /**
     * 轮播图.
     *
     * @param paths
     */
    private void loadAD(final List<KnoInfo> paths) {

        // The creator supplies a NetworkImageHolderView for each page, and the list is handed to
        // the banner as its pages.
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }

                }, paths);
        //设置是否循环播放以及指示图片
        if (paths != null && paths.size() == 1) {
            convenientBanner.setCanLoop(false);
        } else if (paths != null && paths.size() > 1) {
            convenientBanner.setCanLoop(true);
            convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        }
    }

    /**
     * 绑定数据
     *
     * @param responseList   请求回来的数据
     * @param isShowAnimaion 是否显示数据切换的动画
     */
    private void bindData(Context context, final RspFindMobileIndexInfo responseList, boolean isShowAnimaion) {
        // Runs on every setData, in this order: banner, title link, the six lists, unread badge,
        // section titles, then each section is shown or replaced by its no-data text. Click
        // listeners are set again on each call and replace the earlier ones.
        loadAD(responseList.getIMGLIST());

        topTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), KMActivity.class);
                getContext().startActivity(intent);
            }
        });


        // The raw-cast response lists replace the temp lists, dropping any page the handler loaded
        // before. Any of them may be null, and the section checks below treat null like an empty
        // list.
        tempSCANKNOLIST = (ArrayList) responseList.getSCANKNOLIST();
        tempCOMMENTLIST = (ArrayList) responseList.getCOMMENTLIST();
        tempFRIKNOLIST = (ArrayList) responseList.getFRIKNOLIST();
        tempRECOMMENDLIST = (ArrayList) responseList.getRECOMMENDLIST();
        tempNEWSLIST = (ArrayList) responseList.getMESSAGELIST();
        this.tempSYSRECOMMENDLIST = (ArrayList) responseList.getSYSRECOMMENDLISTLIST();

        String unread = responseList.getUNREAD();//未读消息数
        // The badge appears only for a non-empty value other than "0" that parses above zero.
        // Example: "3" shows 3, while "", "0" or "-1" hide the badge. The "0" test short-circuits
        // before parsing.
        if (!TextUtils.isEmpty(unread) && !"0".equalsIgnoreCase(unread) && Integer.parseInt(unread) > 0) {
            rl_newstip.setVisibility(View.VISIBLE);
            tv_tipNewsNum.setText(unread);
        } else {
            rl_newstip.setVisibility(View.GONE);
        }
        // Titles and link texts are reset on every bind. This also restores the text and color of
        // links that setTextAndColor put into the loading state.
        tilteNews.setText("消息");
        setTextColor(changeNews);
        changeNews.setText("更多");
        tilte_recommend.setText("推荐");
        setTextColor(change_recommend);
        change_recommend.setText("更多");
        tilte1.setText("知识推荐");
        setTextColor(change1);
        change1.setText("更多");
        tilte2.setText("我的好友正在看");
        change2.setText("更多");
        setTextColor(change2);
        change3.setText("更多");
        setTextColor(change3);
        tilte3.setText("最近浏览");

        title_new.setText("评论");
        change_new.setText("更多");
        setTextColor(change_new);

        // Each section below follows one pattern. A non-empty list shows the list view and its
        // link and binds the data through initDataUI with the section's type code. A null or empty
        // list hides both and shows the no-data text. Type 5 is this system recommendation list.
        if (tempSYSRECOMMENDLIST != null && tempSYSRECOMMENDLIST.size() > 0) {
            more_1.setVisibility(View.VISIBLE);
            tv_recommend_nodata.setVisibility(View.GONE);
            change_recommend.setVisibility(View.VISIBLE);
            kcool_grid__recommend.setVisibility(View.VISIBLE);
            initDataUI(5, isShowAnimaion);
            // Tapping the header row delegates to the link's own click, so both open the same
            // screen.
            rl_tuijian.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_recommend.performClick();
                }
            });
            change_recommend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RecommendListActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else {
            more_1.setVisibility(View.GONE);
            tv_recommend_nodata.setVisibility(View.VISIBLE);
            change_recommend.setVisibility(View.GONE);
            kcool_grid__recommend.setVisibility(View.GONE); //没有数据.;

        }

        // Messages use type 0 in initDataUI. Their adapter is created once and carries the
        // friend-request listener.
        if (tempNEWSLIST != null && tempNEWSLIST.size() > 0) {
            more_2.setVisibility(View.VISIBLE);
            tv_news_nodata.setVisibility(View.GONE);
            changeNews.setVisibility(View.VISIBLE);
            kcool_grid_datanews.setVisibility(View.VISIBLE);
            initDataUI(0, isShowAnimaion);
            rl_xiaoxi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeNews.performClick();
                }
            });
            changeNews.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the message center hides the unread badge locally. It returns only
                    // when a later bind receives an unread count above zero.
                    rl_newstip.setVisibility(GONE);
                    Intent intent = new Intent(getContext(), NewsCenterListActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else {
            more_2.setVisibility(View.GONE);
            tv_news_nodata.setVisibility(View.VISIBLE);
            changeNews.setVisibility(View.GONE);
            kcool_grid_datanews.setVisibility(View.GONE); //没有数据.;
        }

        // Knowledge recommendations use type 1. The list screen gets extra "type" 1, the same code
        // setTextAndColor uses for this section's link.
        if (tempRECOMMENDLIST != null && tempRECOMMENDLIST.size() > 0) {
            tv_zhishituijian_nodata.setVisibility(View.GONE);
            change1.setVisibility(View.VISIBLE);
            kcool_grid_data1_animation.setVisibility(View.VISIBLE);
            initDataUI(1, isShowAnimaion);

            change1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainInfoListActivity.class);
                    intent.putExtra("type", 1);
                    getContext().startActivity(intent);
                }
            });
        } else {
            kcool_grid_data1_animation.setVisibility(View.GONE);
            //没有数据
            tv_zhishituijian_nodata.setVisibility(View.VISIBLE);
            change1.setVisibility(View.GONE);

        }
        // Friends' reading uses type 2, and the list screen gets extra "type" 2.
        if (tempFRIKNOLIST != null && tempFRIKNOLIST.size() > 0) {
            tv_guanzhu_nodata.setVisibility(View.GONE);
            change2.setVisibility(View.VISIBLE);
            kcool_grid_data2_animation.setVisibility(View.VISIBLE);
            initDataUI(2, isShowAnimaion);
            change2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainInfoListActivity.class);
                    intent.putExtra("type", 2);
                    getContext().startActivity(intent);

                }
            });
        } else {
            kcool_grid_data2_animation.setVisibility(View.GONE);
            change2.setVisibility(View.GONE);
            //没有数据
            String content = String.format("我还没有关注其他同事，点击<font color='#f99d32' >马上去关注！</font> ");
            tv_guanzhu_nodata.setText(Html.fromHtml(content));
            tv_guanzhu_nodata.setVisibility(View.VISIBLE);
        }
        // Comments use type 3, and the list screen gets extra "type" 3. The header row delegates
        // to the link.
        if (tempCOMMENTLIST != null && tempCOMMENTLIST.size() > 0) {
            more_3.setVisibility(View.VISIBLE);
            tv_pinglun_nodata.setVisibility(View.GONE);
            change_new.setVisibility(View.VISIBLE);
            kcool_list_data_animation.setVisibility(View.VISIBLE);
            initDataUI(3, isShowAnimaion);
            rl_pinglun.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_new.performClick();
                }
            });
            change_new.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainInfoListActivity.class);
                    intent.putExtra("type", 3);
                    getContext().startActivity(intent);
                }
            });
        } else {
            //没有数据
            more_3.setVisibility(View.VISIBLE);
            change_new.setVisibility(View.GONE);
            kcool_list_data_animation.setVisibility(View.GONE);
            tv_pinglun_nodata.setVisibility(View.VISIBLE);
            String content = String.format("暂时还没有内容，点击<font color='#f99d32' >马上去评论！</font> ");
            tv_pinglun_nodata.setText(Html.fromHtml(content));
        }

        // Recent browsing uses type 4, and the list screen gets extra "type" 4.
        if (tempSCANKNOLIST != null && tempSCANKNOLIST.size() > 0) {
            tv_liulan_nodata.setVisibility(View.GONE);
            change3.setVisibility(View.VISIBLE);
            kcool_grid_data3_animation.setVisibility(View.VISIBLE);
            initDataUI(4, isShowAnimaion);
            change3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainInfoListActivity.class);
                    intent.putExtra("type", 4);
                    getContext().startActivity(intent);
                }
            });
        } else {
            change3.setVisibility(View.GONE);
            kcool_grid_data3_animation.setVisibility(View.GONE);
            String content = String.format("我还没浏览过文档，点击<font color='#f99d32' >前往知识库！</font> ");
            tv_liulan_nodata.setText(Html.fromHtml(content));
            tv_liulan_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null response is replaced by an empty one, so bindData still runs and every section shows
     * its no-data state. The counters are reset before binding, so paging for the new data starts
     * again at page 2.
     */
    public void setData(RspFindMobileIndexInfo responseList, Context context, boolean isShowAnimaion) {
        if (responseList != null) {
            this.responseList = responseList;
        } else {
            this.responseList = new RspFindMobileIndexInfo();
        }
        //初始化数据的请求变化量
        initPamaras();
        bindData(context, this.responseList, isShowAnimaion);
    }


    /**
     * 轮播图开始执行.
     */
    public void startTurning() {
        if (convenientBanner != null) {
            // Starts automatic paging of the banner with CHANGETIME as the interval. stopTurning()
            // halts it.
            convenientBanner.startTurning(CHANGETIME);
        }
    }

    /**
     * 轮播停止执行.
     */
    public void stopTurning() {
        if (convenientBanner != null) {
            convenientBanner.stopTurning();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the four views registered in initView. The classify row and ll4 start the
        // same search, with the response's zone and type 1. ll3 falls back to the stored ZONENAME
        // and ZONEID preferences when either response value is empty, for example after
        // setData(null).
        switch (v.getId()) {
            case R.id.rlClassify: {
                Intent intent2 = new Intent(getContext(), KMKnoByKnoSearchActivity.class);
                intent2.putExtra("zonename", responseList.ZONENAME);
                intent2.putExtra("zoneid", responseList.ZONEID);
                intent2.putExtra("type", 1);
                getContext().startActivity(intent2);
            }
            break;
            case R.id.ll4: {
                Intent intent1 = new Intent(getContext(), KMKnoByKnoSearchActivity.class);
                intent1.putExtra("zonename", responseList.ZONENAME);
                intent1.putExtra("zoneid", responseList.ZONEID);
                intent1.putExtra("type", 1);
                getContext().startActivity(intent1);
            }
            break;
            case R.id.ll2:
                // ll2 opens the add-friend screen with no extras.
                getContext().startActivity(new Intent(getContext(), WMFriendAddActivity.class));
                break;

            case R.id.ll3: {
                Intent intent = new Intent(getContext(), KMKnoByKnoSearchActivity.class);
                if (!TextUtils.isEmpty(responseList.ZONENAME) && !TextUtils.isEmpty(responseList.ZONEID)) {
                    intent.putExtra("zonename", responseList.ZONENAME);
                    intent.putExtra("zoneid", responseList.ZONEID);
                } else {
                    intent.putExtra("zonename", ActivityUtil.getPreference(getContext(), "ZONENAME", ""));
                    intent.putExtra("zoneid", ActivityUtil.getPreference(getContext(), "ZONEID", ""));
                }
                intent.putExtra("type", 1);
                getContext().startActivity(intent);
            }
            break;

        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Forwards the pull to refrshData, which has no null check and so must have been set
        // through setRefrsh. The paging counters are then reset, so the next change request starts
        // again at page 2.
        refrshData.onHeaderRefresh(view);
        //重新请求所有的数据，初始化请求的量
        initPamaras();
    }

    /**
     * 初始化数据的请求变化量.
     */
    private void initPamaras() {
        // All four counters go back to 2. Both setData and onHeaderRefresh call this.
        requestRECOMMENDLISTNum = 2;
        requestFRIKNOLISTNum = 2;
        requestCOMMENTLISTNum = 2;
        requestSCANKNOLISTNum = 2;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Footer pulls are only forwarded, and the paging counters are left unchanged.
        refrshData.onFooterRefresh(view);
    }


    /**
     * 设置刷新回调
     *
     * @param refrshData
     */
    public void setRefrsh(RefrshData refrshData) {
        this.refrshData = refrshData;
    }

    /**
     * 添加列表view
     *
     * @param curr
     * @param next
     * @param list_data_adapter1
     * @param viewFlipper
     */
    private void CreateListAnimationView(int curr, int next, List_data_adapter list_data_adapter1, ViewFlipper viewFlipper) {
        // Builds a new list view for comment page curr and appends it to the flipper. curr and
        // next are page indices into tempCOMMENTLIST split by count, and comparing them gives the
        // direction of travel.
        NoScrollListView noticeView;
        noticeView = new NoScrollListView(getContext());

        // Moving forward past the last local page puts the comment link into its loading state and
        // requests page requestCOMMENTLISTNum. The handler later swaps in the result. Example: 23
        // comments make pages 0 to 2, so curr 2 with next 3 triggers the request.
        if (curr < next && next > splitList(tempCOMMENTLIST, count).size() - 1) {// 数据已经用完    显示数据的加载
            setTextAndColor(3); //开始设置请求的参数;
            requestCommentKnoList(requestCOMMENTLISTNum);
        } else if (curr > next && next < 0) {// 当数值到最后一页时，不作滚动
            next = splitList(tempCOMMENTLIST, count).size() - 1;
        }

        // A given adapter is pointed at page curr and notified. Otherwise a new adapter is built
        // for the new list view. curr must be a valid page index, or get(curr) throws
        // IndexOutOfBoundsException.
        if (list_data_adapter1 == null) {
            list_data_adapter1 = new List_data_adapter(getContext(), splitList(tempCOMMENTLIST, count).get(curr), noticeView);
        } else {
            list_data_adapter1.setData(splitList(tempCOMMENTLIST, count).get(curr));
            list_data_adapter1.notifyDataSetChanged();

        }
        noticeView.setAdapter(list_data_adapter1);
        // The first child is removed whenever there is more than one, before the new view is added
        // at the end. So a flipper that starts with at most two children keeps two: the page being
        // left and the incoming one.
        if (viewFlipper.getChildCount() > 1) {
            viewFlipper.removeViewAt(0);
        }
        viewFlipper.addView(noticeView, viewFlipper.getChildCount());//添加view
    }

    /**
     * 把集合list按需要分成若干个子list
     *
     * @param <T>     the generic type
     * @param resList 需要分割的源集合
     * @param count   子集合中包含元素的个数
     * @return 分割后的结果集
     */
    public static <T> List<List<T>> splitList(List<T> resList, int count) {
        // Returns null for a null list or a count below 1. A list no longer than count is returned
        // as the single element itself, not a copy, so an empty list yields one empty page. Longer
        // lists are copied into new sublists.
        if (resList == null || count < 1)
            return null;
        List<List<T>> ret = new ArrayList<List<T>>();
        int size = resList.size();
        if (size <= count) { // 数据量不足count指定的大小
            ret.add(resList);
        } else {
            // The result is pre full pages plus one partial page holding the last items. Example:
            // 23 items with count 10 give pre 2 and last 3, so pages of 10, 10 and 3. Twenty items
            // give exactly two pages of 10 and no partial page.
            int pre = size / count;
            int last = size % count;

            // 前面pre个集合，每个大小都是count个元素
            for (int i = 0; i < pre; i++) {
                List<T> itemList = new ArrayList<T>();
                for (int j = 0; j < count; j++) {
                    // Item j of page i sits at source index i*count+j. Example: with count 10,
                    // item 4 of page 1 is index 14.
                    itemList.add(resList.get(i * count + j));
                }
                ret.add(itemList);
            }
            // last的进行处理
            if (last > 0) {
                List<T> itemList = new ArrayList<T>();
                for (int i = 0; i < last; i++) {
                    // The partial page starts right after the full pages. Example: 23 items take
                    // indices 20 to 22.
                    itemList.add(resList.get(pre * count + i));
                }
                ret.add(itemList);
            }
        }
        return ret;
    }

    //-------------------------------------------请求-----------------------------------------
    private void requestRecommendKnoList(int PAGE) {
        // Each request sends the page and size as strings on a new HttpThread that reports to
        // mHandler. The handler tells replies apart by msg.what, compared against the
        // ReqKCoolEvent codes.
        ReqFindRecommendKnoList mEvent = new ReqFindRecommendKnoList(PAGE + "", requestnum + "");
        HttpThread httpThread = new HttpThread(this.mHandler, mEvent, this.getContext());
        httpThread.start();
    }

    private void requestFriKnoList(int PAGE) {
        ReqFindFriKnoList mEvent = new ReqFindFriKnoList(PAGE + "", requestnum + "");
        HttpThread httpThread = new HttpThread(this.mHandler, mEvent, this.getContext());
        httpThread.start();
    }

    private void requestScanKnoList(int PAGE) {
        ReqFindScanKnoList mEvent = new ReqFindScanKnoList(PAGE + "", requestnum + "");
        HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
        httpThread.start();
    }

    private void requestCommentKnoList(int PAGE) {
        ReqFindCommentKnoList mEvent = new ReqFindCommentKnoList(PAGE + "", requestnum + "");
        HttpThread httpThread = new HttpThread(this.mHandler, mEvent, this.getContext());
        httpThread.start();
    }

    //----------------------------------handler----------------------------------------------
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any reply closes the loading dialog first. The cast requires the view's context to
            // be an Activity. The isFinishing check skips the dismiss while the activity is
            // closing.
            if (mLoadingDialog != null && !((Activity) MainFragmentView.this.getContext()).isFinishing()) {
                mLoadingDialog.dismiss();
            }
            RspFindRecommendKnoList rspFindRecommendKnoList = null;
            RspFindFriKnoList rspFindFriKnoList = null;
            RspFindScanKnoList rspFindScanKnoList = null;
            RspFindCommentKnoList rspFindCommentKnoList = null;
            RspProcessingToMeApplyEvent addFriendResult = null;
            switch (msg.what) {
                // The four paging branches share one scheme. A valid, non-empty page re-enables
                // the section link, advances the counter and becomes the displayed temp list. An
                // empty page, an invalid result or an object of another type (such as a network
                // failure) sets the counter to 1, so the next request starts from the first page.
                case ReqKCoolEvent.REQ_findScanKnoList://最浏知识
                    if (msg.obj != null && msg.obj instanceof RspFindScanKnoList) {//判端是否网络异常
                        rspFindScanKnoList = (RspFindScanKnoList) msg.obj;
                        if (rspFindScanKnoList != null && rspFindScanKnoList.isValidResult()) {
                            //重置激活状态
                            reSetTextAndColor(4);
                            reLoadSCANKNOLIST = (ArrayList) rspFindScanKnoList.getSCANKNOLIST();//查看的数据

                            if (reLoadSCANKNOLIST != null && reLoadSCANKNOLIST.size() > 0) {
                                requestSCANKNOLISTNum++;
                                tempSCANKNOLIST = reLoadSCANKNOLIST;
                            } else {//获取不了数据复位，从第一个开始
                                requestSCANKNOLISTNum = 1;
                            }

                        } else {//获取不了数据复位，从第一个开始
                            requestSCANKNOLISTNum = 1;
                        }
                    } else {//获取不了数据复位，从第一个开始
                        requestSCANKNOLISTNum = 1;
                    }

                    break;
                // The friends branch follows the same scheme, with link code 2 and the friend
                // counter.
                case ReqKCoolEvent.REQ_findFriKnoList://关注知识
                    if (msg.obj != null && msg.obj instanceof RspFindFriKnoList) {//判端是否网络异常
                        rspFindFriKnoList = (RspFindFriKnoList) msg.obj;
                        if (rspFindFriKnoList != null && rspFindFriKnoList.isValidResult()) {
                            //重置激活状态
                            reSetTextAndColor(2);

                            reLoadFRIKNOLIST = (ArrayList) rspFindFriKnoList.getFRIKNOLIST();//关注的数据
                            if (reLoadFRIKNOLIST != null && reLoadFRIKNOLIST.size() > 0) {

                                requestFRIKNOLISTNum++;
                                tempFRIKNOLIST = reLoadFRIKNOLIST;
                            } else {//获取不了数据复位，从第一个开始
                                requestFRIKNOLISTNum = 1;
                            }
                        } else {//获取不了数据复位，从第一个开始
                            requestFRIKNOLISTNum = 1;
                        }
                    } else {//获取不了数据复位，从第一个开始
                        requestFRIKNOLISTNum = 1;
                    }

                    break;
                // The recommendation branch follows the same scheme, with link code 1.
                case ReqKCoolEvent.REQ_findRecommendKnoList://推荐知识
                    if (msg.obj != null && msg.obj instanceof RspFindRecommendKnoList) {//判端是否网络异常
                        rspFindRecommendKnoList = (RspFindRecommendKnoList) msg.obj;
                        if (rspFindRecommendKnoList != null && rspFindRecommendKnoList.isValidResult()) {
                            //重置激活状态
                            reSetTextAndColor(1);
                            reLoadRECOMMENDLIST = (ArrayList) rspFindRecommendKnoList.getRECOMMENDLIST();//推荐的数据
                            if (reLoadRECOMMENDLIST != null && reLoadRECOMMENDLIST.size() > 0) {

                                requestRECOMMENDLISTNum++;
                                tempRECOMMENDLIST = reLoadRECOMMENDLIST;
                            } else {//获取不了数据复位，从第一个开始
                                requestRECOMMENDLISTNum = 1;
                            }
                        } else {//获取不了数据复位，从第一个开始
                            requestRECOMMENDLISTNum = 1;
                        }
                    } else {//获取不了数据复位，从第一个开始
                        //重置激活状态
                        reSetTextAndColor(1);
                        requestRECOMMENDLISTNum = 1;
                    }
                    break;
                // The comments branch follows the same scheme, with link code 3. This is the
                // counter CreateListAnimationView sends with its request.
                case ReqKCoolEvent.REQ_findCommentKnoList://评论知识
                    if (msg.obj != null && msg.obj instanceof RspFindCommentKnoList) {
                        rspFindCommentKnoList = (RspFindCommentKnoList) msg.obj;
                        if (rspFindCommentKnoList != null && rspFindCommentKnoList.isValidResult()) {
                            reLoadCOMMENTLIST = (ArrayList) rspFindCommentKnoList.getCOMMENTLIST();
                            //重置激活状态
                            reSetTextAndColor(3);
                            if (reLoadCOMMENTLIST != null && reLoadCOMMENTLIST.size() > 0) {
                                requestCOMMENTLISTNum++;
                                tempCOMMENTLIST = reLoadCOMMENTLIST;
                            } else {//获取不了数据复位，从第一个开始
                                requestCOMMENTLISTNum = 1;
                            }
                        } else {//获取不了数据复位，从第一个开始
                            requestCOMMENTLISTNum = 1;
                        }
                    } else {//获取不了数据复位，从第一个开始
                        requestCOMMENTLISTNum = 1;
                    }
                    break;

                // Only a return code of "success", in any letter case, counts as success. The row
                // at mposition changes only if it still carries the recorded targetId and has type
                // 21: agreeing sets 22 and refusing sets 23. The adapter is then notified so the
                // row redraws.
                case ReqKCoolEvent.REQ_processingToMeApply_EVENT://处理好友申请
                    if (msg.obj != null && msg.obj instanceof RspProcessingToMeApplyEvent) {
                        addFriendResult = (RspProcessingToMeApplyEvent) msg.obj;
                        if (addFriendResult != null && "success".equalsIgnoreCase(addFriendResult.getReturnCode())) {
                            if (isAgreed) {
                                if (!TextUtils.isEmpty(targetId) && targetId.equalsIgnoreCase(tempNEWSLIST.get(mposition).TARGET_ID)
                                        && tempNEWSLIST.get(mposition).type == 21) {
                                    tempNEWSLIST.get(mposition).type = 22;
                                }
                            } else {
                                if (!TextUtils.isEmpty(targetId) && targetId.equalsIgnoreCase(tempNEWSLIST.get(mposition).TARGET_ID)
                                        && tempNEWSLIST.get(mposition).type == 21) {
                                    tempNEWSLIST.get(mposition).type = 23;
                                }
                            }
                            if (centerListAdapter != null) {
                                centerListAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // addFlag is cleared for every reply of this kind, including failures and
                    // objects of other types, so process() can send the next request.
                    addFlag = false;
                    break;
            }

        }
    };

    /**
     * State shared by the message listener, process() and the handler. addFlag blocks a second
     * friend-request call while one is pending. targetId, isAgreed and mposition record which row
     * and which answer the pending reply applies to.
     */
    private boolean addFlag = false;
    private String targetId;
    private boolean isAgreed = false;
    private int mposition = 0;

    /**
     * 设置请求状态
     */
    @SuppressLint("ResourceAsColor")
    private void setTextAndColor(int num) {

        // Puts one section link into a loading state: gray "加载中..." text, disabled so it cannot
        // start another request. Codes: 1 is knowledge recommendations (change1), 2 is friends
        // (change2), 3 is comments (change_new), 4 is recent browsing (change3). Any other value
        // does nothing.
        switch (num) {
            //1.知识推荐
            case 1:
                change1.setText("加载中...");
                change1.setTextColor(getResources().getColor(R.color.kcool_color_gray));
                change1.setEnabled(false);
                break;
            case 2://好友正在看
                change2.setText("加载中...");
                change2.setTextColor(getResources().getColor(R.color.kcool_color_gray));
                change2.setEnabled(false);
                break;
            case 3:

                change_new.setText("加载中...");
                change_new.setTextColor(getResources().getColor(R.color.kcool_color_gray));
                change_new.setEnabled(false);
                break;
            case 4:
                change3.setText("加载中...");
                change3.setTextColor(getResources().getColor(R.color.kcool_color_gray));
                change3.setEnabled(false);
                break;
        }

    }

    /**
     * 重置请求的状态
     */
    @SuppressLint("ResourceAsColor")
    private void reSetTextAndColor(int num) {

        // Undoes setTextAndColor for the same code by restoring the selector color and enabling
        // the link. Codes 1 to 3 get "换一换", while code 4 gets "更多", the same text bindData sets.
        switch (num) {
            //1.知识推荐
            case 1:
                change1.setText("换一换");
                setTextColor(change1);
                change1.setEnabled(true);
                break;
            case 2://好友正在看
                change2.setText("换一换");
                setTextColor(change2);
                change2.setEnabled(true);
                break;
            case 3:

                change_new.setText("换一换");
                setTextColor(change_new);
                change_new.setEnabled(true);
                break;
            case 4:

                change3.setText("更多");
                setTextColor(change3);
                change3.setEnabled(true);
                break;
        }
    }

    /*
     * 设置按钮的颜色选择器
     */
    private void setTextColor(TextView tv) {
        // Builds a ColorStateList from the main_text_button XML, so the link color follows the
        // view's state. Any parse error is swallowed, and the text keeps its previous color.
        XmlPullParser parser = getResources().getXml(R.drawable.main_text_button);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
            tv.setTextColor(csl);
        } catch (Exception e) {
        }
    }

    private void process(String targetId, String ischeck, String actionid) {
        // Shows the loading dialog, creating it on first use. It appears even when addFlag blocks
        // a new request, and it closes with the next handler reply.
        if (mLoadingDialog == null) {
            mLoadingDialog = WMActivity.ShowDialog(getContext());
        } else {
            mLoadingDialog.show();
        }

        // Allows one request at a time. addFlag is set here and cleared when the
        // REQ_processingToMeApply_EVENT reply arrives. The listeners pass "Y" to agree and "N" to
        // refuse.
        if (!addFlag) {
            addFlag = true;
            ReqProcessingToMeApplyEvent mEvent = new ReqProcessingToMeApplyEvent(targetId, ischeck, actionid);
            HttpThread httpThread = new HttpThread(mHandler, mEvent, getContext());
            httpThread.start();
        }
    }

    /**
     * 数据列表的初始化，根据条件初始化相关的数据列表
     *
     * @param type 类型 0.消息 1.知识推荐 2.好友正在看 3.评论 4.最近浏览 5.推荐
     */
    private void initDataUI(int type, boolean isShowAnimaion) {
        // When animating, the slide-in animation is loaded only once and then reused by every
        // section.
        if (isShowAnimaion) {
            //动画的初始化参数  仅仅需要执行一次即可
            if (tansAnimation == null) {
                tansAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_bottomtop);
            }
            AnimationSet mAnimationSet = new AnimationSet(false);
            mAnimationSet.setFillAfter(false);
            mAnimationSet.addAnimation(tansAnimation);
        }
        // Each case binds page 0 of its list, at most count items. The first call creates the
        // adapter and attaches it; later calls give the existing adapter the new page and notify
        // it. bindData calls this only for non-null, non-empty lists, so splitList always yields
        // at least page 0.
        switch (type) {
            case 0:
                if (centerListAdapter == null) {
                    // The message adapter gets a listener for friend-request rows. Both callbacks
                    // start the request through process() and record the row, target and answer.
                    centerListAdapter = new NewsCenterListAdapter(getContext(), splitList(tempNEWSLIST, count).get(0), new NewsCenterListAdapter.AddFriendListener() {
                        @Override
                        public void onRefuse(String targetId, int position, String msgId) {
                            process(targetId, "N", msgId);
                            // The handler reads targetId, isAgreed and mposition when the reply
                            // arrives, to find the row to update and which type to give it.
                            isAgreed = false;
                            mposition = position;
                            MainFragmentView.this.targetId = targetId;
                        }

                        @Override
                        public void onAdd(String targetId, int position, String msgId) {
                            process(targetId, "Y", msgId);
                            isAgreed = true;
                            mposition = position;
                            MainFragmentView.this.targetId = targetId;
                        }
                    });
                    kcool_grid_datanews.setAdapter(centerListAdapter);
                } else {
                    centerListAdapter.setData(splitList(tempNEWSLIST, count).get(0));
                    centerListAdapter.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_grid_datanews.startAnimation(tansAnimation);
                }
                break;
            case 1:
                if (grid_data_adapter1 == null) {
                    grid_data_adapter1 = new Grid_data_adapter(getContext(), splitList(tempRECOMMENDLIST, count).get(0));
                    kcool_grid_data1_animation.setAdapter(grid_data_adapter1);
                } else {
                    grid_data_adapter1.setData(splitList(tempRECOMMENDLIST, count).get(0));
                    grid_data_adapter1.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_grid_data1_animation.startAnimation(tansAnimation);
                }
                break;
            case 2:
                if (grid_data_adapter2 == null) {
                    grid_data_adapter2 = new Grid_data_adapter(getContext(), splitList(tempFRIKNOLIST, count).get(0));
                    kcool_grid_data2_animation.setAdapter(grid_data_adapter2);
                } else {
                    grid_data_adapter2.setData(splitList(tempFRIKNOLIST, count).get(0));
                    grid_data_adapter2.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_grid_data2_animation.startAnimation(tansAnimation);
                }
                break;
            case 3://评论
                if (list_data_adapter == null) {
                    // Unlike the grid adapters, the comment adapter also receives the list view it
                    // is attached to.
                    list_data_adapter = new List_data_adapter(getContext(), splitList(tempCOMMENTLIST, count).get(0), kcool_list_data_animation);
                    kcool_list_data_animation.setAdapter(list_data_adapter);
                } else {
                    list_data_adapter.setData(splitList(tempCOMMENTLIST, count).get(0));
                    list_data_adapter.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_list_data_animation.startAnimation(tansAnimation);
                }
                break;
            case 4:
                if (grid_data_adapter3 == null) {
                    grid_data_adapter3 = new Grid_data_adapter(getContext(), splitList(tempSCANKNOLIST, count).get(0));
                    kcool_grid_data3_animation.setAdapter(grid_data_adapter3);
                } else {
                    grid_data_adapter3.setData(splitList(tempSCANKNOLIST, count).get(0));
                    grid_data_adapter3.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_grid_data3_animation.startAnimation(tansAnimation);
                }
                break;
            case 5:
                if (recommendAdapter == null) {
                    recommendAdapter = new RecommendAdapter(getContext(), splitList(tempSYSRECOMMENDLIST, count).get(0));
                    kcool_grid__recommend.setAdapter(recommendAdapter);
                } else {
                    recommendAdapter.setData(splitList(tempSYSRECOMMENDLIST, count).get(0));
                    recommendAdapter.notifyDataSetChanged();
                }
                if (isShowAnimaion) {
                    kcool_grid__recommend.startAnimation(tansAnimation);
                }
                break;
            default:
                break;
        }
        // Focus returns to the scroll view after every bind, matching the non-focusable lists set
        // in initView.
        sc.requestFocus();

    }

    /**
     * 设置网络异常的显示
     */

    public void setNetErrorVisibility(int visibility) {
        // Shows or hides the no-network overlay. The argument is a View visibility constant such
        // as VISIBLE or GONE.
        netError.setVisibility(visibility);
    }

    /**
     * 网络异常后的点击监听
     *
     * @param event
     */

    public void setNetErrorClick(View.OnClickListener event) {

        // The host decides what a tap on the no-network overlay does.
        netError.setOnClickListener(event);

    }

    /**
     * 添加数据到评论的列表
     *
     * @param reloadCommentList
     */
    public void addCommentList(List<CommentInfo> reloadCommentList) {
        // Appends comments to the list held by the comment adapter and redraws it. Does nothing
        // until initDataUI has created that adapter, which happens only after a bind with at least
        // one comment.
        if (list_data_adapter != null && list_data_adapter.GetdataListShowBeans() != null) {
            list_data_adapter.GetdataListShowBeans().addAll(reloadCommentList);
            list_data_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned in initView from the layout. This view listens to its header and footer pulls, and
     * hosts reach it through getPullToRefreshView.
     */
    public PullToRefreshView mPullToRefreshView;

    public PullToRefreshView getPullToRefreshView() {
        return mPullToRefreshView;
    }

}
