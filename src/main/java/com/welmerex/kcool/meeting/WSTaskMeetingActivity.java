/*
 * Shows one meeting's task list as an expandable tree, drawing from a cache first and then from
 * the network. After a 500 ms delay it checks connectivity, then draws any XML cached in
 * preferences under a key built from the meeting id and user id, or shows a loading dialog if
 * nothing is cached. It then sends ReqFindIpadTaskListEvent on an HttpThread. The reply comes back
 * through mHandler, where a valid non-empty list is saved as the new cache and rebuilt into a
 * SimpleTreeAdapter, and anything else swaps the list for the no-data text.
 */
package com.welmerex.kcool.meeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyBaseActivity2;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindIpadTaskListEvent;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.tree.TreeListViewAdapter;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.List;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class WSTaskMeetingActivity extends MyBaseActivity2
{

    private ListView mNodeListView = null;
    private String mZoneID;
    private SimpleTreeAdapter<IpadTaskInfo> mSimTreeAdapter;
    private AlertDialog mLoadingDialog;
    private TextView mNotDataTv;
    // Created as a field while the activity is constructed on the main thread, so handleMessage
    // and the delayed initData both run on the UI thread.
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Replies arriving after finish are dropped, so neither the views nor the dialog are
            // touched.
            if (!isFinishing())
            {
                // Dismissed for every message, whether or not the load succeeded.
                if (mLoadingDialog != null)
                {
                    mLoadingDialog.dismiss();
                }
                if (msg.what == ReqKCoolEvent.REQ_FINDIPADTASKLIST_EVENT && msg.obj != null && msg.obj instanceof RspFindIpadTaskListEvent)
                {
                    RspFindIpadTaskListEvent rsp = (RspFindIpadTaskListEvent)msg.obj;
                    // A valid but empty list also counts as no data. The list is hidden even if
                    // cached tasks were showing.
                    if (rsp != null && rsp.isValidResult() && rsp.getAllList().size() > 0)
                    {
                        // The raw response XML is stored so that initLocalData can parse it again
                        // with parserResponse on the next visit.
                        saveLocalData(rsp.getMsgXml());
                        initTreeAdapter(rsp.getAllList());
                    }
                    else
                    {
                        mNodeListView.setVisibility(View.GONE);
                        mNotDataTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.kcool_wstask_meeting_activity);
        setTitleVisibility(View.GONE);
        Intent data = this.getIntent();
        if (data != null) {
            mZoneID = data.getStringExtra("data_tag_discuss_id");
        }
        initView();
        // initData is deferred by 500 ms and skipped if the activity is finishing by then.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isFinishing())
                {
                    initData();
                }
            }
        }, 500);

    }

    private void initView()
    {
        mNodeListView = (ListView)findViewById(R.id.nodes_list_view);
        mNotDataTv = (TextView)findViewById(R.id.not_data_tv);
    }

    private void initLocalData()
    {
        // Key example: meeting id "42" and user id "7" give Global.wsTaskMeetingList + "427".
        // saveLocalData and initData build the same key.
        String xjMsgList = ActivityUtil.getPreference(this, Global.wsTaskMeetingList
                + mZoneID + Global.getGlobal(this).getUserId(), "");
        RspFindIpadTaskListEvent rsp = null;
        // Only a non-empty cache is parsed. Otherwise nothing is drawn and the list keeps its
        // current adapter.
        if (!TextUtils.isEmpty(xjMsgList))
        {
            rsp = new RspFindIpadTaskListEvent();
            rsp.parserResponse(xjMsgList);
        }
        if (rsp != null)
        {
            initTreeAdapter(rsp.getAllList());
        }
    }

    private void saveLocalData(String xjMsgList)
    {
        ActivityUtil.setPreference(this, Global.wsTaskMeetingList
                + mZoneID + Global.getGlobal(this).getUserId(), xjMsgList);
    }

    private void initData()
    {
        // When offline, only a toast is shown: neither the cache nor the request is used.
        if (!ActivityUtil.isNetworkAvailable(this))
        {
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
        }
        else
        {
            String xjMsgList = ActivityUtil.getPreference(this, Global.wsTaskMeetingList
                    + mZoneID + Global.getGlobal(this).getUserId(), "");
            // With no cache the user sees the dialog until the handler dismisses it. The dialog is
            // created once and shown again on later calls.
            if (TextUtils.isEmpty(xjMsgList))
            {
                if (mLoadingDialog == null)
                {
                    mLoadingDialog = ActivityUtil.ShowDialog(this);
                }
                else {
                    mLoadingDialog.show();
                }
            }
            else
            {
                // With a cache the tree is drawn right away, and the request below still runs to
                // refresh it.
                initLocalData();
            }
            // The request goes out in both cases, and its reply is delivered to mHandler.
            ReqFindIpadTaskListEvent reqEvent = new ReqFindIpadTaskListEvent(mZoneID);
            HttpThread httpThread = new HttpThread(mHandler, reqEvent,this);
            httpThread.start();
        }
    }

    private void initTreeAdapter(List<IpadTaskInfo> list)
    {
        try
        {
            // If the constructor throws either declared exception, the stack trace is printed and
            // mSimTreeAdapter keeps its previous value. setAdapter below then reattaches the old
            // tree, or null on the first call.
            mSimTreeAdapter = new SimpleTreeAdapter<IpadTaskInfo>(mNodeListView, this, list, 20);
            mSimTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
            {
                @Override
                public void onClick(Node node, int position)
                {

                }
            });
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        mNodeListView.setAdapter(mSimTreeAdapter);
    }

    class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
    {
        public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                int defaultExpandLevel) throws IllegalArgumentException,
                IllegalAccessException
        {
            super(mTree, context, datas, defaultExpandLevel);
        }

        /**
         * Recycles rows with a ViewHolder stored in the view's tag. A new row inflates
         * meet_tree_list_item_view once, and a reused row reads its holder back.
         */
        @Override
        public View getConvertView(Node node, int position, View convertView,
                ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(
                        R.layout.meet_tree_list_item_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView
                        .findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView)convertView
                        .findViewById(R.id.id_treenode_label);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // An icon of -1 means no icon. INVISIBLE keeps the icon's space, so the label sits in
            // the same place on every row.
            if (node.getIcon() == -1)
            {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(node.getIcon());
            }
            viewHolder.label.setText(node.getName());
            return convertView;
        }

        private class ViewHolder
        {
            ImageView icon;
            TextView label;
        }
    }


}
