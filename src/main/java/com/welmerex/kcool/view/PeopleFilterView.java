/*
 * Builds a checkbox tree of people for a filter popup and reports which ones are checked. The
 * constructor inflates the layout and fills the tree from a response cached in preferences; 1.5
 * seconds later it requests fresh data over HTTP. mHandler receives the reply, caches its XML and,
 * when the reply is valid, rebuilds the tree in place of the old one. Callers take getView for the
 * content and getSelectedText for the comma-joined names and IDs of the checked nodes.
 */
package com.welmerex.kcool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindCommentUsers;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindCommentUsers;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.AndroidTreeView;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.List;

public class PeopleFilterView extends  View {
	private Context mContext;
	private TreeNode mTreeNode;
	private View view;
	private String mPid;
	private Button commit, reset;
	private ArrayList<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
	private TreeNode mRootNode;
	private LinearLayout mRootLayout;
	private AndroidTreeView mTreeView;
	Handler handler = new Handler();
	/**
	 * Runs the delayed network refresh the constructor schedules; the request itself is built from
	 * mPid.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			initData("");
			
		}
	};
	private FilterPopWindow.GetReSultOnClickListener getReSultOnClickListener;
	private FilterPopWindow.ReSetReSultOnClickListener reSetReSultOnClickListener;
	/**
	 * Accepts only REQ_findCommentUsers_EVENT messages that carry an RspFindCommentUsers. The
	 * reply is cached even when it is invalid, but the tree is cleared and rebuilt only for a
	 * valid one, so a failed reply leaves the current tree on screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ReqKCoolEvent.REQ_findCommentUsers_EVENT == msg.what && null != msg.obj && msg.obj instanceof RspFindCommentUsers) {
				RspFindCommentUsers rsp = (RspFindCommentUsers) msg.obj;
				addCache(rsp);
				if (null != rsp && rsp.isValidResult()) {
					if (mRootLayout != null) {
						mRootLayout.removeAllViews();
					}
					updateNode(rsp);

				}

			}
		}


	};

	public PeopleFilterView(Context context,  String pid,Button commit, Button reset) {
		super(context);
		this.commit = commit;
		this.reset = reset;
		this.mContext = context;
		mPid = pid;
		// Inflated with a null parent, so the caller must attach getView() somewhere; the cached
		// tree is built into this layout immediately.
		view = LayoutInflater.from(mContext).inflate(R.layout.peopletfilterview, null);
		initLocalData();
		handler.postDelayed(runnable, 1500);
		initView();
	}
 
	public void initLocalData() {
		// The key joins the list name, the pid and the user id, so each pid and user pair keeps
		// its own cached XML. An empty value means nothing is cached, and the tree stays empty
		// until the network reply arrives.
		String xjMsgList = ActivityUtil.getPreference(mContext, Global.xjFilterPeopleMsgList + "," + mPid +","+Global.getGlobal(mContext).getUserId() , "");
		if (!TextUtils.isEmpty(xjMsgList)) {
			RspFindCommentUsers rsp = new RspFindCommentUsers();
			rsp.parserResponse(xjMsgList);
			if (null != rsp && rsp.isValidResult()) {

				updateNode(rsp);
			}
		}
	}
	
	/**
	 * Builds a one-level tree in which each TaskInfo becomes a direct child of a fresh root, with
	 * its own MyHolder. Selection mode lets the tree report checked nodes. The tree view is
	 * appended to layout_tree, so callers clear that layout first to avoid showing two trees.
	 */
	private void updateNode(RspFindCommentUsers rsp) {

		ArrayList<TaskInfo> mInfos = rsp.getMsgList();
		if (null != mInfos) {
			  mRootNode = TreeNode.root();
			for (TaskInfo info : mInfos) {
				TreeNode mNode = new TreeNode(info).setViewHolder(new MyHolder(mContext));
				 mRootNode.addChildren(mNode); 
				 System.out.println("zoneinfo-->" + info.mTaskName);				
			}
			   mTreeView = new AndroidTreeView(mContext, mRootNode);
			mTreeView.setDefaultNodeClickListener(mListener);
			mTreeView.setDefaultAnimation(true);
			mTreeView.setSelectionModeEnabled(true);
			mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
			mRootLayout = (LinearLayout) view.findViewById(R.id.layout_tree);
			mRootLayout.addView(mTreeView.getView());   
		}
	}

	public View getView() {
		return view;
	}

	public void initData(String mParentID) {
		// When offline, a toast is shown and no request starts; otherwise HttpThread sends the
		// request and posts the reply to mHandler.
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
		} else {
			ReqFindCommentUsers reqEvt = new ReqFindCommentUsers(mPid);
			HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
			httpThread.start();
		}
	}

	private void addCache(RspFindCommentUsers rsp) {
		ActivityUtil.setPreference(mContext, Global.xjFilterPeopleMsgList + "," + mPid+ ","+ Global.getGlobal(mContext).getUserId() , rsp.getXml());
	}
	public void initView() {
		reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (reSetReSultOnClickListener != null) {
					reSetReSultOnClickListener.onClick();
				}
				
			}
		});
		
		
	}
    

	/**
	 * Returns {names, ids}, each comma-joined in the order getSelected gives: nodes A (id 1) and B
	 * (id 2) give {"A,B", "1,2"}. It returns null before any tree exists, and shows a toast and
	 * returns null when getSelected gives null; an empty selection yields two empty strings.
	 */
	public String[] getSelectedText() {
		String[] ss = null;
		if (mTreeView != null) {
			List<TreeNode> nodes = mTreeView.getSelected();
			if (null != nodes) {
				String pmIDs = "";
				String filter = "";
              
			
			System.out.println("nodes.size---->" + nodes.size());
				for (TreeNode node : nodes) {
				
					TaskInfo info = (TaskInfo) node.getValue();
				
				if (TextUtils.isEmpty(filter)) {
					filter = info.mTaskName;
				} else {
					filter = filter + "," + info.mTaskName;
				}
				
				if (TextUtils.isEmpty(pmIDs)) {
					pmIDs = info.mTaskID;
				} else {
					pmIDs = pmIDs + "," + info.mTaskID;
				}
					
				}
					
				Log.i("people", "names:" + filter + ",ids:" + pmIDs );
				 
				System.out.println("pmids-->" + pmIDs+ "\norgids-->" + pmIDs);				
				return new String[] { filter, pmIDs};
			} else {
				Toast.makeText(mContext, "请选择筛选条件", Toast.LENGTH_SHORT).show();

			}

		}
		return ss;
	}
	
	/**
	 * Drops the current tree and refetches it, leaving layout_tree empty until the reply arrives.
	 */
	public void reSet() {
		if (mRootLayout != null) {
			mRootLayout.removeAllViews();
		}
		initData("");
	}

	public class MyHolder extends TreeNode.BaseNodeViewHolder<TaskInfo> {
		public CheckBox mCheckBox;
		public TextView mTextView;
		public CheckBox mCheckBox1 ;

		public MyHolder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(final TreeNode node, final TaskInfo info) {
			View view = View.inflate(mContext, R.layout.filter_item_view, null);
			mCheckBox = (CheckBox) view.findViewById(R.id.check);
			mTextView = (TextView) view.findViewById(R.id.title);
			mCheckBox1 = (CheckBox) view.findViewById(R.id.check1);
			mCheckBox1.setVisibility(View.INVISIBLE);
			
			mCheckBox.setChecked(node.isSelected());
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				     node.setSelected(isChecked);
				}
			});
			
			
			
			mTextView.setText(info.mTaskName);
			mCheckBox1.setChecked(node.isExpanded());
			return view;
		}

		
		public void setCheckBox(boolean isChecked) {
			mCheckBox.setChecked(isChecked);
		}
		
	}

	/**
	 * On a node click, sets the hidden checkbox to the opposite of the node's current expanded
	 * flag.
	 */
	private TreeNode.TreeNodeClickListener mListener = new TreeNode.TreeNodeClickListener() {             
		@Override
		public void onClick(TreeNode node, Object value,int position) {
			MyHolder mHolder = (MyHolder) node.getViewHolder();
			mHolder.mCheckBox1.setChecked(!node.isExpanded());
			
		}
	};
	
	public void setGetReSultOnClickListener(FilterPopWindow.GetReSultOnClickListener getReSultOnClickListener) {
		this.getReSultOnClickListener = getReSultOnClickListener;
	}

	public void setReSetReSultOnClickListener(FilterPopWindow.ReSetReSultOnClickListener reSetReSultOnClickListener) {
		this.reSetReSultOnClickListener = reSetReSultOnClickListener;
	}	
	
	
}
