/*
 * Shows a tree of inspection tasks for one zone, where each leaf row slides sideways to reveal
 * buttons for the inspection standard, scoring or pass-rate checking, and a problem description.
 * Data comes first from a cached XML response kept in preferences and then from a network request
 * run on an HttpThread. Every reply returns through mHandler, which refills the shared task list,
 * the header totals and the tree adapter. The score, pass-rate and message pop-ups send their own
 * requests through the same handler, and mPopupWindow records which pop-up opened last so a shared
 * reply code can be routed. Per-task "done today" timestamps in the TASKE_SCORE preferences turn
 * titles grey until the date changes, and broadcasts from other screens can trigger a reload, a
 * score record or an image removal.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.bank.BanlActivity;
import com.welmerex.kcool.bank.InputAchievement;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindXjTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspPostCommentEvent;
import com.welmerex.kcool.http.event.RspSaveXjHglEvent;
import com.welmerex.kcool.http.event.RspUploadFileEvent;
import com.welmerex.kcool.http.event.RsqFindXjTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.view.CustomListView;
import com.welmerex.kcool.view.wheel.widget.HglOrdinaryPopupwindow;
import com.welmerex.kcool.view.wheel.widget.KcoolSendMsgDialog;
import com.welmerex.kcool.view.wheel.widget.ScorePopupwindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WSInspectionActivity extends MyBaseActivity2 {
    /**
     * Broadcast action strings registered in onCreate; a screen that sends one of these makes the
     * receiver reload the list, mark a task or recheck the day.
     */
    public static final String UPDATE_DATE = "update_date";// 更新日期
    public static final String UPDATE_LIST = "UPDATE_WSInspectionActivity";// 更新列表
    /**
     * Read from the data_tag_discuss_id extra in initData. It keys the task request, the cached
     * response and every score record, and it stays null until the delayed initData runs.
     */
    private String mZoneID;
    public static final int LIVE_STATE_ONE = 1;
    public static final int LIVE_STATE_TWO = 2;
    public static final int LIVE_STATE_THREE = 3;
    private TextView mFractionTv;
    private TextView mDateTv;
    private TextView mZdqsxTv;
    private CustomListView mListView;
    private InspectionThreeScrollHolder mAdapter;
    private KcoolSendMsgDialog mKcoolSendMsgPopupwindow;
    private ScorePopupwindow mScorePopupwindow;
    private int mScreenWidth;
    private LinearLayout mPromptLayout;
    private View mLoadView;
    private LinearLayout mHeadView;
    /**
     * Holds whichever of the score, message or pass-rate pop-ups was shown last; the handler
     * checks its runtime type to decide whether a comment reply belongs to scoring or to a problem
     * description.
     */
    private Object mPopupWindow;
    private TextView mNotDataTextView;
    private SharedPreferences mSharedferencse;
    /**
     * Millis used as the day marker; updateDate moves it to now once its date is no longer today.
     */
    private long mPastTimes;
    /**
     * Preference file and key prefix for per-task records. The full key is RECORD + zone id + user
     * id + task id, and the value is the millis of the last submission.
     */
    public static final String SHAREDNAME = "TASKE_SCORE";
    public static final String RECORD = "Record";
    /**
     * Handler used only to delay the first load; it posts to the thread that creates the activity.
     */
    private Handler handler = new Handler();
    private AlertDialog mLoadingDialog;
    private String mSHOPID;
    public static final String UPDATE_SCORE_VIEW = "update_score_view";
    public static final String UPDATE_SCORE_LOCA = "update_score_loca";
    private String mGroupID;
    private TextView mPromptName;
    /**
     * One list reused across loads: taskListSucc clears and refills it, and the adapter is first
     * built from it.
     */
    private ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
    /**
     * Inspection type from the INSPECTION_TYPE extra. A value of "3" changes the description
     * button label, and the value is passed to the message dialog and the standard screen.
     */
    private String mXjlx;
    private HglOrdinaryPopupwindow mHglPopupwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static TreeHelper switches are set before any adapter is built, so the tree starts
        // collapsed and shows no node icons.
        TreeHelper.IS_EXPAND = false;
        TreeHelper.IS_SHOW_NODEICON = false;
        setContentView(R.layout.kcool_layout_activity_wsinspection);
        setTitleVisibility(View.GONE);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GALLERY_RECEIVED_ACTION");
        filter.addAction(UPDATE_DATE);
        filter.addAction(UPDATE_LIST);
        filter.addAction(UPDATE_SCORE_VIEW);
        filter.addAction(UPDATE_SCORE_LOCA);
        // One receiver handles all five actions; it is unregistered in onDestroy.
        registerReceiver(mDelImgReceiver, filter);
        mScreenWidth = ActivityUtil.getScreenWidth(this);
        mSharedferencse = this.getSharedPreferences(SHAREDNAME, MODE_PRIVATE);
        // 延迟读取参数并加载数据
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        }, 1000);
        // mPastTimes starts at creation time, so an UPDATE_DATE broadcast received on a later date
        // resets it and refreshes the title colours.
        mPastTimes = System.currentTimeMillis();
    }

    /**
     * Called for UPDATE_DATE. getDayReord checks whether mPastTimes still falls on today; if not,
     * the marker moves to now. When a list and adapter exist, the rows are rebound. Because
     * updateView calls getScoreRecord for each row, records from earlier days are deleted then and
     * those titles turn back to black.
     */
    protected void updateDate() {
        Date date = new Date(mPastTimes);
        boolean dayRecord = getDayReord(date);
        if (!dayRecord) {
            mPastTimes = System.currentTimeMillis();
        }
        if (list != null && list.size() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        // The header holds the total score, the period and the key-item count that initScore
        // fills; it is added to the list before any adapter is set.
        mHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.inspection_head_layout, null);
        mFractionTv = (TextView) mHeadView.findViewById(R.id.inspection_tv_fraction);
        mDateTv = (TextView) mHeadView.findViewById(R.id.inspection_tv_date);
        mZdqsxTv = (TextView) mHeadView.findViewById(R.id.inspection_tv_zdqsx);
        mListView = (CustomListView) findViewById(R.id.main_layout);
        mListView.addHeaderView(mHeadView);
        mLoadView = findViewById(R.id.load_view);
        mNotDataTextView = (TextView) findViewById(R.id.not_data_tv);
        mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
        mPromptName = (TextView) findViewById(R.id.prompt_name);
        // The prompt layout is stretched to the full screen height and hidden. Each pop-up
        // receives it through setPromptLayout, and mPromptName shows the task name in it.
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mPromptLayout.getLayoutParams();
        lp.height = ActivityUtil.getScreenHeight(this);
        mPromptLayout.setLayoutParams(lp);
        mPromptLayout.setVisibility(View.GONE);
        mListView.hiddenMore();
        // Pull-to-refresh skips the cache and always asks the server again; mHandler completes the
        // refresh indicator when any reply arrives.
        mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startFindXjTask();
            }
        });
    }

    /**
     * Runs one second after onCreate. It reads zone, shop, group and inspection type from the
     * launching intent, and any missing extra stays null. It then loads cached data and requests
     * fresh data.
     */
    private void initData() {
        Intent data = this.getIntent();
        if (data != null) {
            mZoneID = data.getStringExtra("data_tag_discuss_id");
            mSHOPID = data.getStringExtra("SHOPID");
            mGroupID = data.getStringExtra("data_tag_group_id");
            mXjlx = data.getStringExtra("INSPECTION_TYPE");
        }
        startLoad();
    }

    /**
     * Hides the loading view and shows the no-data text; used when a valid response holds no
     * tasks.
     */
    private void notData() {
        mLoadView.setVisibility(View.GONE);
        mNotDataTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Tree adapter for TaskInfo rows. Each row is a HorizontalScrollView whose visible part is the
     * screen-wide content row, with an action strip to its right. A TaskInfo's isScroll flag
     * records that its row is open, and isSmooth asks the next bind to animate the row shut.
     */
    public class InspectionThreeScrollHolder extends
            TreeListViewAdapter<TaskInfo> {

        /**
         * The default expand level goes to TreeListViewAdapter unchanged; initNodeData passes 20.
         * The reflective exceptions come from the base constructor.
         */
        public InspectionThreeScrollHolder(ListView mTree, Context context,
                List<TaskInfo> datas, int defaultExpandLevel)
                        throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        /**
         * Binds one node. Parent rows and leaf rows use the same layout with different parts
         * hidden. It also sets the touch handling and restores the row's horizontal offset from
         * the TaskInfo flags.
         */
        @Override
        public View getConvertView(final Node node, final int position,
                View convertView, ViewGroup parent) {
            // Standard holder pattern: the views are looked up once per inflated row and cached in
            // its tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WSInspectionActivity.this,
                        R.layout.inspection_tree_scrollview, null);
                holder.mTreeTitle = (TextView) convertView
                        .findViewById(R.id.inspection_tree_scro_title);
                holder.mTreeFraction = (TextView) convertView
                        .findViewById(R.id.inspection_tree_scro_fraction);
                holder.mLinerLayout = (LinearLayout) convertView
                        .findViewById(R.id.inspection_liner_scro_layout);
                holder.mItemLinerLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_liner_scro_layout);
                holder.hSView = (HorizontalScrollView) convertView
                        .findViewById(R.id.inspection_liner_scro_hsv);
                holder.mTreeScroTv = (TextView) convertView
                        .findViewById(R.id.inspection_tree_scro);
                holder.mTvStandard = (TextView) convertView
                        .findViewById(R.id.inspection_standard);
                holder.mTvScore = (TextView) convertView
                        .findViewById(R.id.inspection_score);
                holder.mTvDescription = (TextView) convertView
                        .findViewById(R.id.inspection_description);
                holder.mSpaceOneTv = (TextView) convertView
                        .findViewById(R.id.space_one_tv);
                holder.mTreeCheck = (ImageView) convertView
                        .findViewById(R.id.inspection_tree_check);
                holder.mSpace = convertView.findViewById(R.id.space);
                holder.mTreeScroNum = (TextView) convertView
                        .findViewById(R.id.inspection_scro_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TaskInfo info = (TaskInfo) node.getObj();
            final ViewHolder holder1 = holder;
            // The width is set on every bind, so the content row always fills the screen and the
            // action strip starts past the right edge.
            setLinerLayoutParams(holder1.mLinerLayout);
            // A non-empty SUBTASK other than "0" marks a parent row. It shows its XJNUM in
            // parentheses, the expand arrow and no action strip. For example, XJNUM "4" shows
            // "(4)", and an empty XJNUM shows nothing.
            if (!TextUtils.isEmpty(info.SUBTASK) && !info.SUBTASK.equals("0")) {
                holder.mTreeScroNum.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(info.XJNUM)) {
                    holder.mTreeScroNum.setText("");
                } else {
                    holder.mTreeScroNum.setText("(" + info.XJNUM + ")");
                }
                holder.mSpace.setVisibility(View.GONE);
                holder.mTreeCheck.setVisibility(View.VISIBLE);
                setCheckBtnState(node, holder1);
                holder.mItemLinerLayout.setVisibility(View.GONE);
                holder.mTreeCheck.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles the subtree at this adapter position, then swaps the arrow icon
                        // to match the node's new expand state.
                        expandOrCollapse(position);
                        node.setExpand(node.isExpand());
                        setCheckBtnState(node, holder1);
                    }
                });
            } else {
                // Leaf rows get the action strip and its click handlers. The arrow listener is
                // cleared because a recycled view may still hold one from a parent row.
                holder.mItemLinerLayout.setVisibility(View.VISIBLE);
                initSrocClick(node, holder1);
                holder.mTreeCheck.setOnClickListener(null);
                holder.mTreeCheck.setVisibility(View.GONE);
                holder.mSpace.setVisibility(View.INVISIBLE);
                holder.mTreeScroNum.setVisibility(View.INVISIBLE);
            }
            // An open row hides its title until the delayed scroll below has run, so the title is
            // not seen at the closed position first.
            if (info.isScroll) {
                holder.mTreeTitle.setVisibility(View.INVISIBLE);
            }
            updateView(node, info, holder1);
            setTouchListener(node, holder1);
            // There are three scroll states per bind. Open rows jump to the strip width after 16
            // ms, once layout has given mItemLinerLayout its width. Rows closed by rollback
            // animate back to zero once and clear isSmooth. All other rows snap to zero, so a
            // recycled view does not keep another row's offset.
            if (info.isScroll) {
                // 等布局完成后再滚动到操作区
                WSInspectionActivity.this.mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("inspection", "width="
                                + holder1.mItemLinerLayout.getWidth());
                        holder1.hSView
                        .scrollTo(holder1.mItemLinerLayout.getWidth(),
                                0);
                        holder1.mTreeTitle.setVisibility(View.VISIBLE);
                    }
                }, 16);
            } else if (info.isSmooth) {
                holder.hSView.smoothScrollTo(0, 0);
                info.isSmooth = false;
            } else {
                holder.hSView.scrollTo(0, 0);
            }
            return convertView;
        }

        /**
         * The arrow icon follows node.isExpand(): one drawable for expanded, the other for
         * collapsed.
         */
        public void setCheckBtnState(Node node, ViewHolder holder1) {
            if (node.isExpand()) {
                holder1.mTreeCheck.setImageResource(R.drawable.iv_right_tag2);
            } else {
                holder1.mTreeCheck.setImageResource(R.drawable.iv_right_tag1);
            }
        }

        /**
         * Sets button labels and visibility, depth indent, score text and title colour from the
         * TaskInfo. The flags are read in order, and later checks override earlier ones.
         */
        public void updateView(final Node node, TaskInfo info,
                ViewHolder holder) {
            if (holder.mTvDescription != null) {
                // The description button shows only when XJAUTH is "Y" in any case; the score
                // button shows only when the task has a grade.
                if ("Y".equalsIgnoreCase(info.XJAUTH)) {
                    holder.mTvDescription.setVisibility(View.VISIBLE);
                } else {
                    holder.mTvDescription.setVisibility(View.GONE);
                }
                // 是否显示评分
                if (TextUtils.isEmpty(info.mGrade)) {
                    holder.mTvScore.setVisibility(View.GONE);
                } else {
                    holder.mTvScore.setVisibility(View.VISIBLE);
                }
                // A pass-rate task overrides the choices above. Its score button is always shown
                // and labelled as a pass-rate check, its description button is hidden, and the
                // standard button becomes a notes button.
                if (info.HASRATECHECK.equals("Y")) {
                    holder.mTvScore.setVisibility(View.VISIBLE);
                    holder.mTvDescription.setVisibility(View.GONE);
                    holder.mTvScore.setText("合格率\n检查");
                    holder.mTvStandard.setText("说明");
                } else {
                    holder.mTvScore.setText("评分");
                    holder.mTvStandard.setText("巡检\n标准");
                }
                // Invisible filler text with one character per tree level indents the title by
                // depth. Level 0 gets an empty string, and level 2 gets two characters.
                holder.mSpaceOneTv.setVisibility(View.INVISIBLE);
                StringBuffer buff = new StringBuffer("");
                for (int i = 0; i < node.getLevel(); i++) {
                    buff.append("空");
                }
                holder.mSpaceOneTv.setText(buff.toString());
                // 显示文字
                holder.mTreeTitle.setText(info.mTaskName);
                String score;
                // Pass-rate tasks show HGL on leaves and nothing on parent rows; other tasks show
                // XJCount on every row.
                if (info.HASRATECHECK.equalsIgnoreCase("Y")) {
                    if (!TextUtils.isEmpty(info.SUBTASK)
                            && !info.SUBTASK.equals("0")) {
                        score = "";
                    } else {// 合格率
                        score = info.HGL;
                    }

                } else {
                    score = info.XJCount;
                }
                setScore(score, holder);

                // Key items (ZDQS "Y") stay red even when recorded today. Other titles turn grey
                // if a record from today exists, and reading the record also deletes one from an
                // earlier day.
                if (info.ZDQS.equals("Y")) {
                    holder.mTreeTitle.setTextColor(Color.RED);// 字体变为红色
                } else {
                    holder.mTreeTitle.setTextColor(Color.BLACK);
                    boolean recordedToday = getScoreRecord(info);
                    setTreeTitleColor(recordedToday, holder);
                }
                // Type "3" labels the description button as result entry; every other type labels
                // it as a problem description.
                if (WSInspectionActivity.this.mXjlx.equals("3")) {
                    holder.mTvDescription.setText("录入\n结果");
                } else {
                    holder.mTvDescription.setText("问题\n描述");
                }
            }
        }

        /**
         * Replaces the scroll view's free dragging with a snap: a release either opens the row to
         * the strip width or closes it to zero. Open state is stored on the node's TaskInfo.
         */
        public void setTouchListener(final Node node, final ViewHolder holder) {
            holder.hSView.setOnTouchListener(new View.OnTouchListener() {

                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    TaskInfo info = (TaskInfo) node.getObj();
                    int mActionW = holder.mItemLinerLayout.getWidth();
                    // The down position is kept for tap detection. Parent rows get a grey pressed
                    // background. Returning false lets the scroll view start its own drag.
                    if (action == MotionEvent.ACTION_DOWN) {
                        holder.downX = (int) event.getX();
                        if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
                            holder.mLinerLayout.setBackgroundColor(Color.rgb(217,
                                    217, 217));
                        }
                        return false;
                    } else if (action == MotionEvent.ACTION_UP) {
                        // The background is reset first, then the release is classified as a tap
                        // or a swipe.
                        holder.mLinerLayout.setBackgroundColor(Color.WHITE);
                        int scrollX = holder.hSView.getScrollX();
                        int x = (int) event.getX();
                        // A release within 10 pixels of the down point counts as a tap. For
                        // example, down at 100 and up at 108 is a tap, while up at 115 is a swipe.
                        if (holder.downX >= x - 10 && holder.downX <= x + 10) {
                            // Tapping a parent row toggles it through the arrow's listener.
                            // Tapping a leaf closes it if it is open; otherwise every open row is
                            // closed and this one opens.
                            if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
                                holder.mTreeCheck.performClick();
                            } else {
                                if (info.isScroll) {
                                    holder.hSView.smoothScrollTo(0, 0);
                                    info.isScroll = false;
                                } else {
                                    rollback();
                                    holder.hSView.smoothScrollTo(mActionW, 0);
                                    info.isScroll = true;
                                    // Rebinding lets the rows marked by rollback animate shut
                                    // through isSmooth in getConvertView.
                                    mAdapter.notifyDataSetChanged();// 作用是刷新ListView
                                    // 让背后的View显示
                                }
                            }
                        } else if (scrollX < (mActionW / 2)) {
                            // A swipe snaps by how far the row was dragged. With a 300 px strip,
                            // scrollX 120 is under half (150) and closes, while scrollX 180 opens.
                            holder.hSView.smoothScrollTo(0, 0);
                            info.isScroll = false;
                        } else {
                            rollback();
                            holder.hSView.smoothScrollTo(mActionW, 0);
                            info.isScroll = true;
                            mAdapter.notifyDataSetChanged();// 作用是刷新ListView 让背后的View显示
                        }
                        holder.downX = 0;
                        node.setObj(info);
                        // Consuming the release stops the scroll view's own up-handling from
                        // moving the row after the smoothScrollTo calls above.
                        return true;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Moving keeps the pressed grey on parent rows and still lets the scroll
                        // view drag.
                        if (holder.mTreeCheck.getVisibility() == View.VISIBLE) {
                            holder.mLinerLayout.setBackgroundColor(Color.rgb(217,
                                    217, 217));
                        }
                        return false;
                    } else {
                        // Any other action, such as a cancel, clears the pressed background
                        // without changing the scroll state.
                        holder.mLinerLayout.setBackgroundColor(Color.WHITE);
                        return false;
                    }
                }
            });
        }

        /**
         * Closes every open row in the model only: isScroll is cleared and isSmooth set, so the
         * next bind animates that row back to zero. The caller must rebind afterwards for the
         * change to show.
         */
        public void rollback() {
            if (mAdapter != null && mAdapter.getAllNodes() != null) {
                for (int i = 0; i < mAdapter.getAllNodes().size(); i++) {
                    Node node = mAdapter.getAllNodes().get(i);
                    TaskInfo mTaskInfo = (TaskInfo) node.getObj();
                    if (mTaskInfo.isScroll) {// 已经滚动
                        mTaskInfo.isScroll = false;
                        mTaskInfo.isSmooth = true;
                        node.setObj(mTaskInfo);
                    }
                }
            }
        }

        /**
         * One listener serves all three buttons. It reads the node's TaskInfo at click time, so it
         * sees data that update has swapped in since binding.
         */
        private void initSrocClick(final Node node, final ViewHolder holder) {
            View.OnClickListener OnSorcViewListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TaskInfo info = (TaskInfo) node.getObj();
                    if (v == holder.mTvStandard) {
                        startTaskContent(info);// 进入巡检标准
                    } else if (v == holder.mTvScore) {
                        // The score button opens the pass-rate pop-up for rate-check tasks and the
                        // grading pop-up for all others.
                        if (info.HASRATECHECK.equalsIgnoreCase("Y")) {// 合格率
                            showHglPopupwindow(info, node);
                        } else {
                            showScorePopWindow(info, node);// 评分
                        }
                    } else if (v == holder.mTvDescription) {
                        isShowDialog(info);
                    }
                }
            };
            holder.mTvStandard.setOnClickListener(OnSorcViewListener);
            holder.mTvScore.setOnClickListener(OnSorcViewListener);
            holder.mTvDescription.setOnClickListener(OnSorcViewListener);
        }

        /**
         * An empty score hides the fraction view; otherwise the view shows the score with all-zero
         * decimals removed. mTreeScroTv is hidden in both cases.
         */
        public void setScore(String score, ViewHolder holder) {
            if (TextUtils.isEmpty(score)) {
                holder.mTreeScroTv.setVisibility(View.GONE);
                holder.mTreeFraction.setVisibility(View.GONE);
            } else {
                holder.mTreeScroTv.setVisibility(View.GONE);
                holder.mTreeFraction.setVisibility(View.VISIBLE);
                holder.mTreeFraction.setText(filterDecimal(score));
            }
        }

        /**
         * Removes a point followed only by zeros. It counts the characters between the point and a
         * "%" (or the end) and deletes a point plus that many zeros. For example, "85.00%" gives
         * sub "00" and factor ".00", so the result is "85%". In "85.50%", ".00" does not occur, so
         * the string is unchanged. A string with no point is returned as is.
         */
        public String filterDecimal(String str) {
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf(".");
                if (index >= 0) {
                    int end = str.indexOf("%");
                    if (end < 0) {
                        end = str.length();
                    }
                    String sub = str.substring(index + 1, end);
                    Log.d("inspection", "sub=" + sub);
                    String factor = "";
                    for (int i = 0; i < sub.length(); i++) {
                        if (i == 0) {
                            factor += ".";
                        }
                        factor += "0";
                    }
                    str = str.replace(factor, "");
                }
            }
            return str;
        }

        /**
         * Grey marks a task already submitted today; otherwise the title is black.
         */
        public void setTreeTitleColor(boolean recordedToday, ViewHolder holder) {
            if (recordedToday) {
                holder.mTreeTitle.setTextColor(Color.rgb(177, 177, 177));
            } else {
                holder.mTreeTitle.setTextColor(Color.BLACK);
            }

        }

        /**
         * Per-row view cache. downX holds the x of the last ACTION_DOWN for tap detection and is
         * reset to 0 on release.
         */
        class ViewHolder {
            public int downX = 0;
            public LinearLayout mLinerLayout;
            public HorizontalScrollView hSView;
            public TextView mTreeTitle;
            public TextView mTreeFraction;
            public TextView mTreeScroTv;
            public TextView mTvStandard;
            public TextView mTvScore;
            public TextView mTvDescription;
            public LinearLayout mItemLinerLayout;
            public TextView mSpaceOneTv;
            public ImageView mTreeCheck;
            public View mSpace;
            public TextView mTreeScroNum;
        }
    }

    /**
     * Fixing the content row to the screen width is what places the action strip off-screen, so
     * its width equals the scroll distance that reveals it.
     */
    private void setLinerLayoutParams(LinearLayout layout) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = mScreenWidth;
        layout.setLayoutParams(lp);
    }

    /**
     * Tasks without mGrade cannot be scored and only get a toast. The pop-up is created once and
     * re-targeted on each call with the zone, task and node. The score reply later carries a node,
     * which the handler uses to write the new grade into that row.
     */
    private void showScorePopWindow(TaskInfo info, Node node) {
        if (TextUtils.isEmpty(info.mGrade)) {
            Toast.makeText(this, "该任务没有评分", Toast.LENGTH_SHORT).show();
        } else {
            if (mScorePopupwindow == null) {
                mScorePopupwindow = new ScorePopupwindow(this, mHandler);
            }
            mScorePopupwindow.setZoneID(mZoneID);
            mScorePopupwindow.setZoneName(WSActivityNew.mDisName);
            mScorePopupwindow.setInfo(info);
            mScorePopupwindow.setNode(node);
            mScorePopupwindow.setPromptLayout(mPromptLayout);
            mPromptName.setText(info.mTaskName);
            mScorePopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mPopupWindow = mScorePopupwindow;
        }

    }

    /**
     * Reuses one dialog created with mHandler and sets the comment type saveXjTaskComment and the
     * inspection type before showing it. Recording the dialog in mPopupWindow routes the next
     * comment reply to problemDescription.
     */
    private void showSendMsgPopWindow(TaskInfo info) {
        if (mKcoolSendMsgPopupwindow == null) {
            mKcoolSendMsgPopupwindow = new KcoolSendMsgDialog(this, mHandler, true);
        }
        mKcoolSendMsgPopupwindow.setCurrentComType("saveXjTaskComment");
        mKcoolSendMsgPopupwindow.setZoneID(mZoneID);
        mKcoolSendMsgPopupwindow.setZoneName(WSActivityNew.mDisName);
        mKcoolSendMsgPopupwindow.setInfo(info);
        mKcoolSendMsgPopupwindow.setPromptLayout(mPromptLayout);
        mKcoolSendMsgPopupwindow.setXjlx(mXjlx);
        mPromptName.setText(info.mTaskName);
        mKcoolSendMsgPopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow = mKcoolSendMsgPopupwindow;
    }

    /**
     * Called by the description button. Because isShow is false, the message pop-up opens
     * directly.
     */
    private void isShowDialog(final TaskInfo info) {
        final String key = Global.getGlobal(this).getUserId() + "showDialog";
        boolean isShow = false;
        if (isShow) {
            new android.app.AlertDialog.Builder(this).setTitle("温馨提示")
            .setMessage("无异常的项目不需回复\"正常\"等内容，在评分处选择满分提交即可")
            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    showSendMsgPopWindow(info);
                }
            }).setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSharedferencse.edit().putBoolean(key, false).commit();
                    dialog.dismiss();
                    showSendMsgPopWindow(info);
                }
            }).show();
        } else {
            showSendMsgPopWindow(info);
        }
    }

    /**
     * Opens achievement input for the task's BANKPMID.
     */
    private void performanceInput(TaskInfo info) {
        Intent intent = new Intent(this, InputAchievement.class);
        intent.putExtra("PMID", info.BANKPMID);
        startActivity(intent);
    }

    /**
     * Opens the bank screen, passing the task's BANKPMID as the discuss id.
     */
    private void performanceSummary(TaskInfo info) {
        Intent intent = new Intent(this, BanlActivity.class);
        intent.putExtra("data_tag_discuss_id", info.BANKPMID);
        startActivity(intent);
    }

    /**
     * Opens the standard screen for one task. It passes the zone, the task's id, limit,
     * permissions, grade, subtask count and rate-check flag, along with the activity's shop, group
     * and inspection type. Discuss type 2 and lean project 0 are fixed values.
     */
    private void startTaskContent(TaskInfo info) {
        Intent intent = new Intent(this, WSInspectionContent.class);
        intent.putExtra("data_tag_discuss_id", mZoneID);
        intent.putExtra("data_tag_discuss_name", "巡检标准");
        intent.putExtra("data_tag_discuss_lean_project", 0);
        intent.putExtra("data_tag_discuss_type", 2);
        intent.putExtra("data_tag_item_id", info.mTaskID);
        intent.putExtra("data_tag_discuss_limit", info.mLimit);
        intent.putExtra("XJAUTH", info.XJAUTH);
        intent.putExtra("GRANDE", info.mGrade);
        intent.putExtra("SUBTASKNUM", info.mSubTaskCount);
        intent.putExtra("ISADMIN", info.ISADMIN);
        intent.putExtra("SHOPID", mSHOPID);
        intent.putExtra("data_tag_group_id", mGroupID);
        intent.putExtra("INSPECTION_TYPE", mXjlx);
        intent.putExtra("HASRATECHECK", info.HASRATECHECK);
        startActivity(intent);
    }

    /**
     * Results from activities started by the message dialog are forwarded to its onImageResult,
     * but only while that dialog is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
            mKcoolSendMsgPopupwindow.onImageResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cached data goes first so the list can show at once, then the network request follows. Both
     * paths end in taskListSucc.
     */
    public void startLoad() {
        initLocalData();
        startFindXjTask();
    }

    /**
     * Without a network, only a toast is shown, no request is sent and the refresh indicator is
     * left as it is. Otherwise a new HttpThread is started for each call, and its reply is handled
     * in mHandler.
     */
    private void startFindXjTask() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        } else {
            ReqFindXjTaskListEvent reqEvt = new ReqFindXjTaskListEvent(mZoneID);
            HttpThread httpThread = new HttpThread(mHandler, reqEvt, this);
            httpThread.start();
        }
    }

    /**
     * Fills the header. An empty total or key-item count shows "0", and the period is shown as
     * received.
     */
    public void initScore(RsqFindXjTaskListEvent rsp) {
        String totalCount = rsp.getTotalCount();
        if (TextUtils.isEmpty(totalCount)) {
            totalCount = "0";
        }
        mFractionTv.setText(totalCount);
        mDateTv.setText(rsp.getPeriod());
        if (TextUtils.isEmpty(rsp.getZDQSTOTAL())) {
            mZdqsxTv.setText("0");
        } else {
            mZdqsxTv.setText(rsp.getZDQSTOTAL());
        }
    }

    /**
     * Closes the score pop-up after a successful score reply, letting it record the submission
     * first.
     */
    private void commentComplete(Message msg) {
        if (mScorePopupwindow != null) {
            mScorePopupwindow.updateScoreRecord();
            mScorePopupwindow.dismiss();
        }

    }

    /**
     * Called for UPDATE_SCORE_LOCA; it reloads the whole list from the server.
     */
    public void castuploadLocal(String taskId, String xjcount) {
        startFindXjTask();
    }

    /**
     * Stores the current time as the task's last submission and rebinds rows so its title turns
     * grey. It returns whether commit wrote the value.
     */
    public boolean putScoreRecord(TaskInfo info) {// 记录该任务当天的操作时间
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
        boolean committed = mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        return committed;
    }

    /**
     * Same record as above, keyed by task id; used by the broadcast and pass-rate paths.
     */
    public void putScoreRecord(String taskId) {// 记录该任务当天的操作时间
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + taskId;
        mSharedferencse.edit().putString(key, String.valueOf(System.currentTimeMillis())).commit();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the stored millis fall on today's date. A record from another day is
     * removed during the read, so this getter also writes to preferences. A stored value that is
     * not a number makes parseLong throw.
     */
    public boolean getScoreRecord(TaskInfo info) {
        boolean recordedToday = false;// 是否有当天访问记录
        String key = RECORD + mZoneID + Global.getGlobal(this).getUserId() + info.mTaskID;
        String value = mSharedferencse.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            long time = Long.parseLong(value);
            Date date = new Date(time);
            recordedToday = getDayReord(date);
            if (!recordedToday) {// 不是当天删除
                mSharedferencse.edit().remove(key).commit();
            }
        }
        return recordedToday;
    }

    /**
     * Compares the yyyy-MM-dd form of both instants in the default time zone. Any two times on the
     * same date match, while 23:59 yesterday and 00:01 today differ.
     */
    private boolean getDayReord(Date date) {
        SimpleDateFormat simFmt = new SimpleDateFormat("yyyy-MM-dd");
        String oldDate = simFmt.format(date);
        String curDate = simFmt.format(System.currentTimeMillis());
        return oldDate.equals(curDate);
    }

    /**
     * Shared by the cached and network paths. A null or invalid response changes nothing. An empty
     * task list shows the no-data text; otherwise the header totals and the tree are refreshed.
     */
    private synchronized void taskListSucc(Message msg) {
        RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
        if (rsp != null && rsp.isValidResult()) {
            list.clear();
            list.addAll(rsp.getTaskInfoList());
            if (list.isEmpty()) {
                notData();
            } else {
                initScore(rsp);
                initTreeViewData(list);
            }
        }
    }

    private void initTreeViewData(ArrayList<TaskInfo> list) {
        if (list != null && !list.isEmpty()) {
            initNodeData(list);
        } else {
            notData();
        }
    }

    /**
     * The first load builds the adapter from the list with expand level 20. Later loads merge into
     * the existing nodes, so expanded and open rows survive a refresh.
     */
    private void initNodeData(ArrayList<TaskInfo> list) {
        if (list != null && !list.isEmpty()) {
            if (mAdapter == null) {
                try {
                    mAdapter = new InspectionThreeScrollHolder(mListView, this, list, 20);
                    mListView.setAdapter(mAdapter);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                update(list, mAdapter.getAllNodes());
            }
            mAdapter.notifyDataSetChanged();
            mNotDataTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            notData();
        }

    }

    /**
     * Builds a node list in the new order. Each task reuses the existing Node with the same
     * mTaskID, or gets a new Node when none matches. The whole list is then handed to updateAll.
     */
    private void update(ArrayList<TaskInfo> list, List<Node> listNodes) {
        int count = list.size();
        ArrayList<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < count; i++) {
            TaskInfo taskInfo = list.get(i);
            Node n = new Node(taskInfo.getId(), taskInfo.getpId(), "");
            n.setObj(taskInfo);
            for (Node node : listNodes) {
                TaskInfo info = (TaskInfo) node.getObj();
                // A new task's node is linked to an existing node whose id equals its pId, checked
                // as the scan goes.
                if (n.getpId() == node.getId()) {
                    n.setParent(node);
                }
                // A match by mTaskID reuses the old Node, which keeps its expand state. The old
                // isScroll is copied onto the fresh TaskInfo so an open row stays open.
                if (taskInfo.mTaskID.equals(info.mTaskID)) {
                    taskInfo.isScroll = info.isScroll;
                    node.setObj(taskInfo);
                    n = node;
                    n.setExpand(node.isExpand());
                    break;
                }
            }
            nodes.add(n);
        }
        if (nodes.size() > 0) {
            mAdapter.updateAll(nodes);
        }
    }

    /**
     * Copies only XJCount into the first node with the same mTaskID; other fields are left
     * untouched.
     */
    private void update(TaskInfo info, List<Node> listNodes) {
        int count = listNodes.size();
        for (int i = 0; i < count; i++) {
            Node node = listNodes.get(i);
            TaskInfo taskInfo = (TaskInfo) node.getObj();
            if (taskInfo.mTaskID.equals(info.mTaskID)) {
                taskInfo.XJCount = info.XJCount;
                Log.d("inspection", "name=" + taskInfo.mTaskName);
                break;
            }
        }
    }

    /**
     * On success with images attached, it prepares the upload counter and uploads against the new
     * comment id, and each upload reply returns under REQ_UPLOADATTACHMENT_EVENT. Without images,
     * it finishes at once. A failed reply goes to onError.
     */
    private void problemDescription(Message msg) {
        RspPostCommentEvent res = (RspPostCommentEvent) msg.obj;
        if (res.isSuccess()) {
            if (mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {// 存在图片
                mKcoolSendMsgPopupwindow.initTotalCount();
                mKcoolSendMsgPopupwindow.uploadAttachment(res.getCommentId());

            } else {// 不存在图片，直接刷界面
                proDescriptionSendSucc();
            }
        } else {
            onError();
        }
    }

    /**
     * Runs before every handled message. It closes the activity's loading dialog and the loading
     * dialog of the last-shown pop-up, chosen by mPopupWindow's type.
     */
    private void dismissDialogAll() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mPopupWindow instanceof ScorePopupwindow) {

            if (mScorePopupwindow != null && mScorePopupwindow.getLoadingDialog() != null) {
                mScorePopupwindow.getLoadingDialog().dismiss();
            }
        }
        if (mPopupWindow instanceof KcoolSendMsgDialog) {
            if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialog() != null) {
                mKcoolSendMsgPopupwindow.getLoadingDialog().dismiss();
            }
        }
    }

    /**
     * Final step of a description, with or without images: closes the image loading dialog,
     * records today, clears the dialog's input, dismisses it and confirms with a toast.
     */
    private void proDescriptionSendSucc() {
        if (mKcoolSendMsgPopupwindow != null) {
            if (mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null) {
                mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
            }
            mKcoolSendMsgPopupwindow.updateScoreRecord();
            mKcoolSendMsgPopupwindow.clears();
            mKcoolSendMsgPopupwindow.dismiss();
        }
        Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs for the pass-rate reply. The pop-up is closed first whatever the result. On success,
     * the row is updated locally, the task is marked done today, the pop-up is cleared and the
     * list is reloaded. On failure, onError runs.
     */
    private void commentCompleteHgl(RspSaveXjHglEvent rsp) {
        if (mHglPopupwindow != null) {
            mHglPopupwindow.getLoadingDialog().dismiss();
            mHglPopupwindow.dismiss();
        }
        if (rsp.mIsSuccess) {
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Node node = mHglPopupwindow.getNode();
            TaskInfo info = (TaskInfo) node.getObj();
            // The row shows the new rate at once, as getRate with "%" appended, until the reload
            // replaces it with server data.
            info.HGL = mHglPopupwindow.getRate() + "%";
            putScoreRecord(info.mTaskID);
            if (mHglPopupwindow != null) {
                mHglPopupwindow.clears();
            }
            startFindXjTask();
        } else {
            onError();
        }
    }

    /**
     * Created with the activity on the main thread, so all replies and list updates run there.
     * Nothing is handled once the activity is finishing. After any message, the list's refresh and
     * history indicators are completed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing()) {
                dismissDialogAll();
                switch (msg.what) {
                // Score and description submissions share this code, and mPopupWindow decides
                // which one this reply belongs to. For a score, the reply's grade is written into
                // the node's TaskInfo and the matching adapter node, then the pop-up records the
                // day and closes.
                case ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT:// 评分或问题描述提交
                    if (msg.obj != null && msg.obj instanceof RspPostCommentEvent) {
                        if (mPopupWindow != null && mPopupWindow instanceof ScorePopupwindow) {
                            RspPostCommentEvent rsp = (RspPostCommentEvent) msg.obj;
                            if (!rsp.isSuccess()) {
                                onError();
                                break;
                            }
                            if (rsp.getNode() != null) {
                                TaskInfo info = (TaskInfo) rsp.getNode().getObj();
                                info.XJCount = rsp.getGrade();
                                update(info, mAdapter.getAllNodes());
                            }
                            commentComplete(msg);
                        } else if (mPopupWindow != null && mPopupWindow instanceof KcoolSendMsgDialog) {
                            problemDescription(msg);
                        }
                    }
                    break;
                case ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT:// 上传
                    // Each successful upload removes an image from the dialog and starts the next
                    // while any remain; when none remain, the description is complete. A failed
                    // upload stops the chain with a toast.
                    if (msg.obj != null && msg.obj instanceof RspUploadFileEvent) {
                        RspUploadFileEvent res = (RspUploadFileEvent) msg.obj;
                        if (res != null && res.isValidResult() && res.mIsSuccess) {
                            mKcoolSendMsgPopupwindow.removeImageList();
                            if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getImageLstSize() > 0) {
                                mKcoolSendMsgPopupwindow.uploadWhile();
                            } else if (mKcoolSendMsgPopupwindow.getImageLstSize() == 0) {
                                proDescriptionSendSucc();
                            }
                        } else {
                            if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.getLoadingDialogImg() != null)
                                mKcoolSendMsgPopupwindow.getLoadingDialogImg().dismiss();
                            Toast.makeText(WSInspectionActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT:// 巡检列表
                    if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
                        // The network reply is cached before use, so the next launch can show it
                        // through initLocalData.
                        saveLocalData(msg);
                        taskListSucc(msg);
                    }
                    break;
                // The pass-rate reply is handed over whole; success and failure are both decided
                // in commentCompleteHgl.
                case ReqKCoolEvent.REQ_SAVEXJHGL_EVENT:// 合格率提交
                    if (msg.obj != null && msg.obj instanceof RspSaveXjHglEvent) {
                        RspSaveXjHglEvent rsp = (RspSaveXjHglEvent) msg.obj;
                        commentCompleteHgl(rsp);
                    }
                    break;
                default:
                    break;
                }
                if (mListView != null) {
                    mListView.onRefreshComplete("");
                    mListView.onHistoryComplete();
                }
            }
        }
    };
    /**
     * Dispatches by action string. Image removal only affects a message dialog that is currently
     * showing, and the other actions reload, record or recheck the day.
     */
    private BroadcastReceiver mDelImgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("GALLERY_RECEIVED_ACTION".equals(intent.getAction())) {
                if (intent != null) {
                    // The position defaults to 0 when the extra is missing. After removal the
                    // dialog is asked for input again.
                    int position = intent.getIntExtra("position", 0);
                    if (mKcoolSendMsgPopupwindow != null && mKcoolSendMsgPopupwindow.isShowing()) {
                        mKcoolSendMsgPopupwindow.removeImage(position);
                        mKcoolSendMsgPopupwindow.requestInput();
                    }
                }
            } else if (intent.getAction().equals(UPDATE_DATE)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateDate();
                    }
                });
            } else if (intent.getAction().equals(UPDATE_SCORE_VIEW)) {
                // Marks the sent task done today, then reloads the list.
                String taskid = intent.getStringExtra("TASKID");
                putScoreRecord(taskid);
                startFindXjTask();
            } else if (intent.getAction().equals(UPDATE_SCORE_LOCA)) {
                String taskid = intent.getStringExtra("TASKID");
                String xjcount = intent.getStringExtra("XJCOUNT");
                castuploadLocal(taskid, xjcount);
            } else if (intent.getAction().equals(UPDATE_LIST)) {
                startFindXjTask();
            }
        }
    };

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelImgReceiver != null) {
            unregisterReceiver(mDelImgReceiver);
        }
    }

    /**
     * The preference key is wsInspectionMsgList + zone id + user id, the same key saveLocalData
     * writes. The stored XML is parsed into a response and passed to taskListSucc as if it came
     * from the network.
     */
    private void initLocalData() {
        String xjMsgList = ActivityUtil.getPreference(this, Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(), "");
        RsqFindXjTaskListEvent rsp = null;
        if (!TextUtils.isEmpty(xjMsgList)) {
            rsp = new RsqFindXjTaskListEvent();
            rsp.parserResponse(xjMsgList);
        }
        if (rsp != null) {
            Message msg = new Message();
            msg.obj = rsp;
            taskListSucc(msg);
        }
    }

    /**
     * Stores the raw XML of the task list reply under the zone and user key, replacing any earlier
     * copy.
     */
    private void saveLocalData(Message msg) {
        if (msg.obj != null && msg.obj instanceof RsqFindXjTaskListEvent) {
            RsqFindXjTaskListEvent rsp = (RsqFindXjTaskListEvent) msg.obj;
            ActivityUtil.setPreference(this, Global.wsInspectionMsgList + mZoneID + Global.getGlobal(this).getUserId(), rsp.getXmlMsg());
        }
    }

    /**
     * Pass-rate pop-up for rate-check tasks, created once and re-targeted on each call. Its node
     * and rate are read back in commentCompleteHgl after the save reply.
     */
    private void showHglPopupwindow(TaskInfo info, Node node) {
        if (mHglPopupwindow == null) {
            mHglPopupwindow = new HglOrdinaryPopupwindow(this, mHandler);
        }
        mHglPopupwindow.setInfo(info);
        mHglPopupwindow.setNode(node);
        mHglPopupwindow.setZoneID(mZoneID);
        mHglPopupwindow.setZoneName(WSActivityNew.mDisName);
        mHglPopupwindow.setPromptLayout(mPromptLayout);
        mPromptName.setText(info.mTaskName);
        mHglPopupwindow.showAtLocation(mPromptLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow = mHglPopupwindow;
    }
}
