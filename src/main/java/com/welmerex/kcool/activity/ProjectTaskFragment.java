/*
 * Shows a zone's project tasks as an expandable tree list, first from a cached reply in
 * preferences and then from the server. setData must run before the one-second delayed load fires,
 * because it supplies the zone ID and builds the cache key that every request and cache read uses.
 * Requests run on HttpThread objects handed mHandler, whose handleMessage refills the shared list,
 * builds or refreshes the adapter, caches top-level replies and inserts lazily loaded children
 * under their parent node. Each row can be swiped sideways to show buttons for adding a subtask,
 * toggling completion or opening details. Broadcasts trigger reloads or local removal, and changes
 * are reported to the TaskGroupActivity.IUpdateData listener.
 */
package com.welmerex.kcool.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqCompleteTasks;
import com.welmerex.kcool.http.event.ReqGetTaskListEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspCompleteTasks;
import com.welmerex.kcool.http.event.RspGetTaskListEvent;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeHelper;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment hosting the task tree; its adapter, handler and broadcast receiver all read and write
 * the fields below on the main thread.
 */
public class ProjectTaskFragment extends Fragment{
    /**
     * Backing list of loaded tasks, created once and refilled in place: cleared and refilled on
     * top-level first-page replies, appended to on child and later-page replies.
     */
    private ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
    
    private ListView mTree;
    private TextView mNotDataTextView;
    /**
     * Created lazily by initTreeViewData on the first non-empty load, so remove, Update and
     * rollback check it for null before touching nodes.
     */
    private InspectionThreeScrollHolder mAdapter;
    private TextView mAdTask;
    /**
     * Paint flags of the add-task label, captured once and reapplied to every row title before
     * strike-through is decided, so recycled rows drop strike-through for incomplete tasks.
     */
    private int mTextFlag;
    private int mScreenWidth;
    /**
     * Width of a row's swipe action panel, measured from the first row released after a touch and
     * then shared by all rows; 0 means not measured yet.
     */
    private int mActionW = 0;
    private View mLoadView;
    /**
     * Reset to 1 by every startLoad; only the later-page branch of handleMessage increments it.
     */
    private int mPageNum = 1;
    /**
     * Built by setData; stays null until then.
     */
    private String mCacheKey;
    private TaskGroupActivity.IUpdateData mUpdateData;
    private String mZoneID;
    private boolean mIsXJ;
    private String mFlag;
    
    /**
     * Broadcast action for a deleted task; the intent carries the task ID under "TASK_ID".
     */
    public static final String DEL_TASK = "DEL_TASK";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_layout_activity_task, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen width is read once here and later scales both halves of every row.
        mScreenWidth = ActivityUtil.getScreenWidth(getActivity());
        // These static TreeHelper switches must be set before initView and before the adapter is
        // built so the tree starts collapsed and without node icons.
        TreeHelper.IS_EXPAND = false;
        TreeHelper.IS_SHOW_NODEICON = false;
        initView(view);
        // The first load is delayed by one second, and the activity check drops it if the fragment
        // was detached during the wait.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                initLocalData(0);
            }
        }, 1000);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("BROASTCAST_REFRESH_TASKLIST");
        myIntentFilter.addAction(DEL_TASK);
        myIntentFilter.addAction("MESSAGE_RECEIVED_ACTION_0_T");
        // Registered here and unregistered in onDestroy, which nulls the field so it is not
        // unregistered twice.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    public void setData(String zoneID, boolean isxj,String flag) {
        mZoneID = zoneID;
        mIsXJ = isxj;
        mFlag = flag;
        // Example: user "u1", zone "z9" and flag "A" give the key "u1_z9_project_task_A", so each
        // user, zone and flag combination keeps its own cached list. getActivity must be non-null
        // here, so this is called after attachment.
        mCacheKey = new StringBuilder().append(Global.getGlobal(getActivity()).getUserId()).append("_")
        .append(mZoneID).append("_project_task").append("_").append(mFlag)
        .toString();
    }
    
    private void initView(View view) {
        mTree = (ListView) view.findViewById(R.id.main_layout);
        mLoadView = view.findViewById(R.id.load_view);
        mNotDataTextView = (TextView)view.findViewById(R.id.not_data_tv); 
        mAdTask = (TextView)view.findViewById(R.id.add_task);
        // Saved so updateView can restore the label's default paint flags on recycled rows.
        mTextFlag = mAdTask.getPaint().getFlags();
        mAdTask.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A top-level task is created with an empty parent ID; the row's add button passes
                // the row's task ID instead.
                Intent intent = new Intent(v.getContext(),WSTaskCreateActivity.class);
                intent.putExtra("discussid", mZoneID);
                intent.putExtra("parentid", "");
                startActivity(intent);
            }
        });
    }
    
    private void notData() {
        mNotDataTextView.setVisibility(View.VISIBLE);
        mTree.setVisibility(View.GONE);
    }
    
    private void startDiscussDetail(Node node) {
        // The node must wrap a TaskInfo; its ID, limit and XJAUTH value are forwarded to the
        // detail screen along with the zone ID.
        TaskInfo info = (TaskInfo)node.getObj();
        Intent intent = new Intent(getActivity(), WSDiscussDetailActivity1.class);
        intent.putExtra("data_tag_discuss_id", mZoneID);
        intent.putExtra("data_tag_discuss_name", "任务详情");
        intent.putExtra("data_tag_discuss_lean_project", 0);
        intent.putExtra("data_tag_discuss_type", 2);
        intent.putExtra("data_tag_item_id", info.mTaskID);
        intent.putExtra("data_tag_discuss_limit", info.mLimit);
        intent.putExtra("XJAUTH", info.XJAUTH);
        startActivity(intent);
    }
    
    private void completeTasks(Node node) {
        // No request is sent while offline, so the dialog is never shown without a reply to
        // dismiss it.
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // The loading dialog is built once and reused; handleMessage dismisses it on any reply.
        if (mLoadingDialog == null) {
            mLoadingDialog =  ActivityUtil.ShowDialog(getActivity());
        } else {
            mLoadingDialog.show();
        }
        // The same request is sent whether the task is being completed or reopened; the local
        // state is flipped only after a valid reply.
        ReqCompleteTasks event =  new ReqCompleteTasks(node);
        HttpThread thread = new HttpThread(mHandler, event, getActivity());
        thread.start();
    }
    
    /**
     * Sets a child's width to a fraction of the screen width, e.g. 1080 px at scale 0.5 gives 540
     * px. The child must sit in a LinearLayout, or the cast to LinearLayout.LayoutParams throws.
     */
    private void setLinerLayoutParams(LinearLayout mLinerLayout, float scale) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinerLayout.getLayoutParams();
        layoutParams.width = (int)(mScreenWidth * scale);
        mLinerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initTreeViewData() { 
        // With nothing loaded the list is hidden and the empty-data text shown instead.
        if (list == null || list.isEmpty()) {
            notData();
            return;
        }
        if (mAdapter == null) {
            try {
                // Default expand level 20 is handed to TreeListViewAdapter together with the
                // shared list, which the adapter is built from.
                mAdapter = new InspectionThreeScrollHolder(mTree, getActivity(), list, 20);          
            } catch (IllegalArgumentException e) {
                e.printStackTrace();          
            } catch (IllegalAccessException e) {
                e.printStackTrace();          
            }
            mTree.setAdapter(mAdapter);
        }     
        // Later calls only refresh the existing adapter, which setAllNodes has already re-seeded
        // from the list in handleMessage.
        mAdapter.notifyDataSetChanged();
        mTree.setVisibility(View.VISIBLE);
    }
    
    /**
     * Walks the given tasks and logs each one's subList under the taskdebug tag; the parent node
     * is not used.
     */
    private void addNodes(Node prentNode, List<TaskInfo> list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            TaskInfo info = list.get(i);
            Log.d("taskdebug", "info.subList=" + info.subList);
        }
    }
    
    private void addNodes(Node prentNode, TaskInfo info) {
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            // getActivity is still attached in onDestroy, so the receiver can be unregistered from
            // the same activity that registered it.
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }
    
    private void initLocalData(int pid) {
        // A cached top-level reply is parsed and posted through mHandler as if it came from the
        // server, so cached and live data share one rendering path.
        String mCacheData = ActivityUtil.getPreference(getActivity(), mCacheKey, "");
        if (mCacheData != null && !mCacheData.equals("")) {
            RspGetTaskListEvent rsp = new RspGetTaskListEvent();
            rsp.parserResponse(mCacheData);
            Message msg = new Message();
            if (rsp.getTaskListInfo() != null && rsp.getTaskListInfo().size() > 0) {
                msg.what = ReqKCoolEvent.REQ_GET_TASKLIST_EVENT;
                msg.obj = rsp;
                // sendMessage only queues the message, so the cached list is drawn after this
                // method returns; the network request below always follows and, as a top-level
                // first-page reply, replaces it.
                mHandler.sendMessage(msg);
            }
        }
        startLoad(true, null, pid);
    }
    
    private AlertDialog mLoadingDialog;
    /**
     * With a null node this loads top-level tasks with an empty parent ID; with a node it loads
     * that task's children. The page is always reset to 1.
     */
    public void startLoad(boolean isShow, Node node, int pid) {
        if (!ActivityUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        mPageNum = 1;
        String mParentID = "";
        if (node != null) {
            TaskInfo info = (TaskInfo) node.getObj();
            mParentID = info.mTaskID;
        } 
        ReqGetTaskListEvent reqEvt = new ReqGetTaskListEvent(mZoneID, mParentID, new StringBuilder().append(mPageNum).toString(),String.valueOf(mFlag));
        // The pid travels with the request so handleMessage can tell a top-level reply (pid 0)
        // from a child load, and the parent node lets it update the right row.
        reqEvt.setPid(pid);
        reqEvt.setParenNode(node);
        // mHandler is passed so the reply can be handled in handleMessage on the main thread.
        HttpThread httpThread = new HttpThread(mHandler, reqEvt, getActivity());
        httpThread.start();
    }
    
    private void saveLocalData(Message msg) {
    }
    
    /**
     * Tree adapter whose rows are horizontal scroll views: a content area one screen wide followed
     * by an action panel half a screen wide, revealed by swiping.
     */
    public class  InspectionThreeScrollHolder extends TreeListViewAdapter<TaskInfo>{  
        public InspectionThreeScrollHolder(ListView tree,    
                Context context, List<TaskInfo> datas,    
                int defaultExpandLevel) throws IllegalArgumentException,    
                IllegalAccessException {    
            super(tree, context, datas, defaultExpandLevel);    
        }    

        @Override  
        public View getConvertView(final Node node, final int position,    
                View convertView, ViewGroup parent) { 
            // Views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
            final ViewHolder viewHolder;   
            if (convertView == null) {
                convertView = mInflater.inflate(    
                        R.layout.project_tree_item_task, parent, false);
                viewHolder = new ViewHolder();    
                viewHolder.mTreeTitle = (TextView) convertView.findViewById(R.id.inspection_tree_scro_title);    
                viewHolder.mTreeFraction = (ImageView) convertView.findViewById(R.id.inspection_tree_scro_fraction);    
                viewHolder.mLinerLayout = (LinearLayout) convertView.findViewById(R.id.inspection_liner_scro_layout);   
                viewHolder.mItemLinerLayout = (LinearLayout) convertView.findViewById(R.id.item_liner_scro_layout); 
                viewHolder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.inspection_liner_scro_hsv);    
                viewHolder.mTreeScroTv = (TextView) convertView.findViewById(R.id.inspection_tree_scro);
                viewHolder.mTvStandard = (TextView) convertView.findViewById(R.id.inspection_standard);
                viewHolder.mTvScore = (TextView) convertView.findViewById(R.id.inspection_score);
                viewHolder.mTvDescription = (TextView) convertView.findViewById(R.id.inspection_description);
                viewHolder.mSpaceTv = (TextView)convertView.findViewById(R.id.space_tv);
                viewHolder.mTreeHgl = (TextView)convertView.findViewById(R.id.inspection_tree_hgl);
                viewHolder.mTvSpectionHgl = (TextView)convertView.findViewById(R.id.inspection_hgl);
                viewHolder.mCheckBtn = (ImageView) convertView.findViewById(R.id.check_btn);
                viewHolder.node_bar = (ProgressBar) convertView.findViewById(R.id.node_bar);
                convertView.setTag(viewHolder);    
            } else {    
                viewHolder = (ViewHolder) convertView.getTag();    
            }
            // Widths are reapplied on every bind, since the screen width is only known at run
            // time.
            setLinerLayoutParams(viewHolder.mLinerLayout, 1);
            setLinerLayoutParams(viewHolder.mItemLinerLayout, 0.5f);
            // Listeners are rebound on every call because a recycled row may now show a different
            // node.
            setTouchListener(node, viewHolder);
            initSrocClick(node, viewHolder);

            updateView(node, viewHolder, position);
            return convertView;         
        }
        
        public void updateView(final Node node, final ViewHolder holder, final int position) {
            TaskInfo info = (TaskInfo) node.getObj();
            // The expand arrow shows only when the sub-task count is non-empty and not "0";
            // INVISIBLE keeps its space so titles stay aligned.
            if (!TextUtils.isEmpty(info.mSubTaskCount) && !info.mSubTaskCount.equals("0")) {
                holder.mCheckBtn.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBtn.setVisibility(View.INVISIBLE);
            }
            StringBuilder buff = new StringBuilder("");
            // One placeholder character per tree level, e.g. level 2 gives two; the view is
            // INVISIBLE but still takes space, so the title is indented by depth.
            for (int i = 0; i < node.getLevel(); i++) {
                buff.append("空");
            }
            holder.mSpaceTv.setText(buff.toString());
            holder.mSpaceTv.setVisibility(View.INVISIBLE);
            holder.mTreeTitle.setText(info.mTaskName);
            final TaskInfo info2 = info;
            // While the row's children are loading, this replaces the arrow with a spinner and
            // overrides the visibility set above.
            updateNodebarState(info.isLoad, holder, info);
            setCheckBtnState(node, holder);

            holder.mCheckBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // expandOrCollapse runs first. If the node is then expanded or already has
                    // children, only the icon changes; otherwise the children are fetched, with
                    // the spinner shown and the node marked expanded until the reply arrives.
                    expandOrCollapse(position);
                    if (node.isExpand() || (node.getChildren() != null && node.getChildren().size() != 0)) {
                        setCheckBtnState(node, holder);
                    } else {
                        // children not loaded yet: fetch them from the server
                        info2.isLoad = true;
                        node.setObj(info2);
                        updateNodebarState(info2.isLoad, holder, info2);
                        node.setExpand(true);
                        // The task ID doubles as the pid, so a non-numeric ID makes
                        // Integer.parseInt throw NumberFormatException.
                        startLoad(true, node, Integer.parseInt(info2.mTaskID));
                    }
                }
            });
            holder.mTreeScroTv.setText(info.mCommmentCount);
            holder.mTreeScroTv.setVisibility(View.VISIBLE);
            holder.mTreeHgl.setVisibility(View.VISIBLE);
            // Flags are reset before the completion check because recycled rows may still carry
            // strike-through.
            holder.mTreeTitle.getPaint().setFlags(mTextFlag);
            if (info.mIsComplete.equals("Y")) {
                holder.mTvScore.setText("取消\n完成");
                holder.mTreeTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.mTreeTitle.setTextColor(Color.rgb(127, 127, 127));
                
            } else {
                holder.mTvScore.setText("完成");
                holder.mTreeTitle.setTextColor(Color.rgb(0, 0, 0));
            }
            
            // An open row is shown scrolled to its action panel; a row closed by rollback animates
            // shut once, after which isSmooth is cleared; any other row is snapped closed.
            if (info.isScroll) {
                holder.hSView.scrollTo(holder.mItemLinerLayout.getWidth(), 0);
            } else if (info.isSmooth){
                holder.hSView.smoothScrollTo(0, 0);
                info.isSmooth = false;
            } else {
                holder.hSView.scrollTo(0, 0);
            }
            
            // The days-left label applies only to incomplete tasks with a due date; a non-positive
            // result, including -1 for an unparsable date, shows the overdue label in red.
            if (!TextUtils.isEmpty(info.mDuedate) &&  !info.mIsComplete.equalsIgnoreCase("Y")) {
                int d = getEndTime(info.mDuedate);
                if (d > 0) {
                    holder.mTreeHgl.setTextColor(Color.BLACK);
                    holder.mTreeHgl.setText("剩余" + d +"天");    
                } else {
                    holder.mTreeHgl.setText("超期");
                    holder.mTreeHgl.setTextColor(Color.RED);
                }
            } else {
                holder.mTreeHgl.setTextColor(Color.BLACK);
                if (info.mIsComplete.equalsIgnoreCase("Y")) {
                    holder.mTreeHgl.setText("已完成");
                } else {
                    holder.mTreeHgl.setText("");
                }
            }
        }
        
        /**
         * Days left until the end of the due date; a remainder below one day counts as 1,
         * an unparsable date gives -1.
         */
        public int getEndTime(String endTime) {
            // The parsed date is midnight at the start of the due day, so one day is added to
            // count to its end. Example: 30 hours before that end gives 30/24 = 1; 10 hours before
            // gives 0, which is raised to 1; 30 hours after gives -1.
            int d = -1;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            try {
                c.setTime(sdf.parse(endTime));
                long time = c.getTimeInMillis();
                long fortay = 24 * 60 * 60 * 1000;
                time = time + fortay;
                long systemTime = System.currentTimeMillis();
                long result = time - systemTime;
                d = (int) (result / fortay);
                if (d == 0) {
                    d = 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                d = -1;
            }

            return d;
        }
        
        public void updateNodebarState(final boolean flag, final ViewHolder holder, TaskInfo info) {
            // While loading, the arrow is removed from layout (GONE) and the spinner shown;
            // otherwise the arrow follows the sub-task count as in updateView.
            if (flag) {
                holder.mCheckBtn.setVisibility(View.GONE);
                holder.node_bar.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(info.mSubTaskCount) && !info.mSubTaskCount.equals("0")) {
                    holder.mCheckBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.mCheckBtn.setVisibility(View.INVISIBLE);
                }
                holder.node_bar.setVisibility(View.GONE);
            }
        }
        
        public void setCheckBtnState(final Node node, final ViewHolder holder) {
            // The arrow icon reflects only the node's expand flag, not whether its children have
            // loaded.
            if (node.isExpand()) {
                holder.mCheckBtn.setImageResource(R.drawable.iv_right_tag2);
            } else {
                holder.mCheckBtn.setImageResource(R.drawable.iv_right_tag1);
            }
        }
        
        public void setTouchListener(final Node node, final ViewHolder viewHolder) {
            viewHolder.hSView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN records where the finger landed and highlights the row; MOVE keeps the
                    // highlight; any other action except UP clears it.
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        viewHolder.downX = (int) event.getX();
                        viewHolder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
                    } else if (action == MotionEvent.ACTION_UP){
                        TaskInfo info = (TaskInfo) node.getObj();
                        viewHolder.mLinerLayout.setBackgroundColor(Color.WHITE);
                        // 滑动的临界点
                        int scrollX = viewHolder.hSView.getScrollX(); 
                        // Measured lazily because the panel has no width until it has been laid
                        // out.
                        if (mActionW == 0) {
                            mActionW = viewHolder.mItemLinerLayout.getWidth();
                        }
                        
                        int x = (int)event.getX();
                        // A release within 10 px of the press counts as a tap, e.g. a press at 200
                        // and release at 205: it expands the row via its arrow when visible,
                        // otherwise opens details.
                        if (viewHolder.downX >= x - 10 && viewHolder.downX <= x + 10) {
                            if (viewHolder.mCheckBtn.getVisibility() == View.VISIBLE) {
                                viewHolder.mCheckBtn.performClick();
                            } else {
                                startDiscussDetail(node);
                            }
                        } else if (scrollX < mActionW / 2) {
                            viewHolder.hSView.smoothScrollTo(0, 0);
                            info.isScroll = false;
                        } else {
                            // Any other open row is marked to animate closed before this one
                            // opens, so at most one row shows its panel after the refresh.
                            rollback();
                            viewHolder.hSView.smoothScrollTo(mActionW, 0);
                            info.isScroll = true;
                            mAdapter.notifyDataSetChanged();
                        }
                        viewHolder.downX = 0;
                        // UP is consumed so the scroll view does not also settle the row on its
                        // own; other actions return false and let it scroll normally.
                        return true;
                    } else if(action == MotionEvent.ACTION_MOVE) {
                        viewHolder.mLinerLayout.setBackgroundColor(Color.rgb(217, 217, 217));
                    } else {
                        viewHolder.mLinerLayout.setBackgroundColor(Color.WHITE);
                    }
                    return false;
                }
            });
        }
        
        public void rollback() {
            // Walks every node, collapsed ones included, and turns each open row into a closing
            // one, which updateView animates shut on its next bind.
            if (mAdapter != null && mAdapter.getAllNodes() != null) {
                for (int i = 0; i < mAdapter.getAllNodes().size(); i++) {
                    Node node = mAdapter .getAllNodes().get(i);
                    TaskInfo t = (TaskInfo) node.getObj();
                    if (t.isScroll) {
                        t.isScroll = false;
                        t.isSmooth = true;
                        node.setObj(t);
                    }
                }
            }
        }
        
        private void initSrocClick(final Node node, final ViewHolder holder) {
            // One listener serves all three action buttons and tells them apart by view identity.
            View.OnClickListener OnSorcViewListener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (v == holder.mTvStandard) {
                        TaskInfo info = (TaskInfo)node.getObj();
                        Intent intent = new Intent(getActivity(), WSTaskCreateActivity.class);
                        intent.putExtra("discussid", mZoneID);
                        // Unlike the top-level add button, this creates a subtask of the row's
                        // task.
                        intent.putExtra("parentid", info.mTaskID);
                        startActivity(intent);
                    } else if (v == holder.mTvScore) {
                        completeTasks(node);
                    } else if (v == holder.mTvDescription) {
                        startDiscussDetail(node);
                    }
                }
            };
            holder.mTvStandard.setOnClickListener(OnSorcViewListener);
            holder.mTvScore.setOnClickListener(OnSorcViewListener);
            holder.mTvDescription.setOnClickListener(OnSorcViewListener);
        }

        class ViewHolder {    
            ImageView mTreeFraction;    
            TextView mTreeTitle;    
            HorizontalScrollView hSView;    
            LinearLayout mLinerLayout;    
            LinearLayout mItemLinerLayout;
            TextView mTreeScroTv;
            TextView mTvStandard;
            TextView mTvScore;
            TextView mTvDescription;
            /**
             * Press position in pixels for the tap-or-swipe test; reset to 0 after each release.
             */
            int downX = 0;
            TextView mSpaceTv;
            TextView mTreeHgl;
            TextView mTvSpectionHgl;
            ImageView mCheckBtn;
            ProgressBar node_bar;
        } 

    }
    
    /**
     * Forwards to addNodes only when a parent node is given.
     */
    public void addNextNode(Node node, List<TaskInfo> list) {
        if (node != null) {
            addNodes(node, list);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Listener told about completion changes and removals so the hosting activity can mirror them;
     * it may stay null.
     */
    public void setIUpdateData(TaskGroupActivity.IUpdateData udate) {
        mUpdateData = udate;
    }
    
    public void remove(final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        // Only the first node with a matching ID is removed, from both the visible and the full
        // node lists, on the main thread, which also draws them. The list is refreshed afterwards.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                for (int i = 0; i < mAdapter.getNodes().size(); i++) {
                    Node node = mAdapter .getNodes().get(i);
                    TaskInfo t = (TaskInfo) node.getObj();
                    if (taskId.equals(t.mTaskID)) {
                        // If the removed task was its parent's only child, the parent's sub-task
                        // count becomes "0" so its arrow hides, and the listener is told.
                        if (node.getParent() != null && node.getParent().getChildren() != null && node.getParent().getChildren().size() == 1) {
                            TaskInfo info = (TaskInfo)node.getParent().getObj();
                            info.mSubTaskCount = "0";
                            node.getParent().setObj(info);
                            mUpdateData.Update(info);
                        }
                        // The visible list is trimmed by index and the full list by object, so the
                        // node disappears from both.
                        mAdapter.getNodes().remove(i);
                        mAdapter.getAllNodes().remove(node);
                        break;
                    }
                }
                
                // The refresh is posted again, so it runs after this runnable has finished
                // changing the node lists.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                
            }
        });
    }
    
    /**
     * Copies five fields of the given task onto the first node with the same ID, searching all
     * nodes including collapsed ones, then refreshes the list.
     */
    public void Update(final TaskInfo info) {
        if (info == null) {
            return;
        }
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mAdapter == null || mAdapter.getAllNodes() == null) {
                    return;
                }
                for (int i = 0; i < mAdapter.getAllNodes().size(); i++) {
                    Node node = mAdapter .getAllNodes().get(i);
                    TaskInfo t = (TaskInfo) node.getObj();
                    if (info.mTaskID.equals(t.mTaskID)) {
                        t.mTaskName = info.mTaskName;
                        t.mAssignname = info.mAssignname;
                        t.mIsComplete = info.mIsComplete;
                        t.mDuedate = info.mDuedate;
                        t.mSubTaskCount = info.mSubTaskCount;
                        // The existing TaskInfo is edited in place, so the node keeps the same
                        // object.
                        node.setObj(t);
                        break;
                    } 
                }
                
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Bound to the main looper, so replies from background request threads and posts from
     * broadcasts all touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the page is detached are dropped before any view is touched.
            if (getActivity() == null) {
                return;
            }
            // Every message that gets here closes the loading dialog and hides the load view, whatever its type.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mLoadView.setVisibility(View.GONE);
            switch (msg.what) {
                case ReqKCoolEvent.REQ_GET_TASKLIST_EVENT:
                    // The type check also filters null, so only task-list replies reach the cast
                    // below.
                    if (msg.obj == null || !(msg.obj instanceof RspGetTaskListEvent)) {
                        break;
                    }
                    
                    RspGetTaskListEvent rsp = (RspGetTaskListEvent)msg.obj;
                    if (rsp == null || !rsp.isValidResult()) {
                        // The empty-data view is shown only when a top-level load fails with
                        // nothing displayed yet; otherwise the current list stays and a toast is
                        // shown.
                        if (rsp.getNode() == null && list.size() == 0) {
                            notData();
                        } else {
                            Toast.makeText(getActivity(), "请求失败,请检查网络", Toast.LENGTH_LONG).show();
                        }
                        // A failed child load clears the spinner and collapses the parent, as an
                        // empty one does, so the arrow returns and the row can be expanded again.
                        if (rsp.getPid() != 0) {
                            TaskInfo info = (TaskInfo)rsp.getParenNode().getObj();
                            info.isLoad = false;
                            rsp.getParenNode().setExpand(false);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    ArrayList<TaskInfo> infos = rsp.getTaskListInfo();
                    if (infos == null || infos.size() <= 0) {
                        // An empty top-level reply keeps whatever is already shown and only shows
                        // the empty view when nothing is loaded.
                        if (rsp.getPid() == 0) {
                            if (rsp.getNode() == null && list.size() == 0) {
                                notData();
                            }
                        } else {
                            TaskInfo info = (TaskInfo)rsp.getParenNode().getObj();
                            info.isLoad = false;
                            rsp.getParenNode().setExpand(false);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    
                    if (mPageNum == 1) {
                        // A top-level first-page reply replaces the whole list, re-seeds the
                        // adapter and stores the raw reply under mCacheKey for the next
                        // initLocalData.
                        if (rsp.getPid() == 0) {
                            mNotDataTextView.setVisibility(View.GONE);
                            list.clear();
                            list.addAll(infos);
                            if (mAdapter != null) {
                                mAdapter.setAllNodes(list);
                            }
                            initTreeViewData();
                            if (rsp != null && rsp.getReturnData() != null ) {
                                ActivityUtil.setPreference(getActivity(),mCacheKey, rsp.getReturnData());
                            }
                            
                        } else {
                            // A child reply is appended to the list, the parent's spinner flag is
                            // cleared and the new nodes are inserted under the parent by its pid.
                            mNotDataTextView.setVisibility(View.GONE);
                            list.addAll(infos);
                            TaskInfo info = (TaskInfo)rsp.getParenNode().getObj();
                            info.isLoad = false;
                            mAdapter.update(rsp.getListNodes(), rsp.getPid());
                        }
                    } else {
                        // A later page is appended and the page number advanced.
                        if (infos != null && infos.size() > 0) {
                            list.addAll(infos);
                            initTreeViewData();
                            mPageNum = mPageNum + 1;
                        }
                    }
                    break;
                case ReqKCoolEvent.REQ_completeTasks:
                    if (msg.obj == null || !(msg.obj instanceof RspCompleteTasks)) {
                        break;
                    }
                    RspCompleteTasks rspCompleteTasks = (RspCompleteTasks)msg.obj;
                    // Completion is toggled locally only after the server confirms, e.g. "Y"
                    // becomes "N" and any other value becomes "Y".
                    if (rspCompleteTasks.isValidResult()) {
                        Node node = rspCompleteTasks.getNode();
                        TaskInfo info = (TaskInfo)node.getObj();
                        if (info.mIsComplete.equals("Y")) {
                            info.mIsComplete = "N";
                        } else {
                            info.mIsComplete = "Y";
                        }
                        node.setObj(info);
                        if (mUpdateData != null) {
                            mUpdateData.Update(info);
                        }
                        // Refresh redraws the row's strike-through, colour and button text through
                        // updateView.
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        
    };
    
    /**
     * Both refresh actions hide the list, show the loader and reload top-level tasks; DEL_TASK
     * removes the node locally and forwards the ID to the listener.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            if ("BROASTCAST_REFRESH_TASKLIST".equalsIgnoreCase(mAction)) {
                mTree.setVisibility(View.GONE);
                mLoadView.setVisibility(View.VISIBLE);
                startLoad(true, null, 0);
            }  else if (DEL_TASK.equals(mAction)) {
                // remove ignores a null or empty task ID, so an intent without the extra changes
                // nothing locally.
                String taskId = intent.getStringExtra("TASK_ID");
                remove(taskId);
                if (mUpdateData != null) {
                    mUpdateData.remove(taskId);
                }
            } else if ("MESSAGE_RECEIVED_ACTION_0_T".equals(mAction)) {
                mTree.setVisibility(View.GONE);
                mLoadView.setVisibility(View.VISIBLE);
                startLoad(true, null, 0);
            }
        }
    };
}
