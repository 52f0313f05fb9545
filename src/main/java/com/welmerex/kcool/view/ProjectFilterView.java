/*
 * Shows the task tree of one project as a checkable filter and reports the chosen tasks.
 * Construction first draws the top-level list cached in preferences, then one second later
 * requests a fresh list over HttpThread. Replies come back to mHandler, which caches the raw XML
 * and rebuilds the tree or one node's children. Tapping a leaf first shows its cached children,
 * then fetches them when the task is marked as having subtasks. Cache keys are the prefix, pid,
 * type, an optional parent task id and the user id, joined by commas; type "1" is the top level
 * and type "2" holds children.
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
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqfindXjSimpleTaskList;
import com.welmerex.kcool.http.event.RspfindXjSimpleTaskList;
import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.AndroidTreeView;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectFilterView extends View  {
	private TreeNode mRootNode;
	private TreeNode mTreeNode;
	private Context mContext;
	private LinearLayout mRootLayout;
	private AndroidTreeView mTreeView;
	private String mPid;
	private Button reset;
	private Button commit;
	private View view ;
	private FilterPopWindow.GetReSultOnClickListener getReSultOnClickListener;
	private FilterPopWindow.ReSetReSultOnClickListener reSetReSultOnClickListener;
	/**
	 * Id of the last leaf tapped to load children; empty until a tap.
	 */
	private String taskId =  "";
	private ArrayList<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
	/**
	 * Handler() binds to the looper of the creating thread, so the delayed runnable runs there; it
	 * refetches the top level with an empty parent id.
	 */
	Handler handler =  new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			ProjectFilterView.this.initData("");
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 98: child task list of a node
			if(ReqKCoolEvent.REQ_findXjSimpleTaskList == msg.what){
				if(null != msg.obj
						&& msg.obj instanceof RspfindXjSimpleTaskList){
					RspfindXjSimpleTaskList rsp = (RspfindXjSimpleTaskList) msg.obj;
					if (null != rsp && rsp.isValidResult()) {
						ArrayList<TaskInfo> mInfos= rsp.getTaskListInfo();
						
						if(mInfos != null){
							addSecondCache(rsp,"2",((TaskInfo)rsp.getNode().getValue()).mTaskID);
							Log.i("lyz", ((TaskInfo)rsp.getNode().getValue()).mTaskName);
								removeNodeAll(rsp.getNode());
							addSecondNodes(rsp.getNode(),rsp);
						}
					}
				}
			}
			// 97: top-level task list
			if(97 == msg.what){
				if(null != msg.obj
						&& msg.obj instanceof RspfindXjSimpleTaskList){
					RspfindXjSimpleTaskList rsp = (RspfindXjSimpleTaskList) msg.obj;
					if (null != rsp && rsp.isValidResult()) {
						List<TaskInfo> mInfos= rsp.getTaskListInfo();
						if(mInfos != null){
							addCache(rsp,"1");
							if(mRootLayout != null)
								mRootLayout.removeAllViews();
							updateNode(rsp);
						}
					}
				}
			}
		};
	};
		/**
		 * Sets the arrow checkbox to the opposite of the current expanded state, matching the
		 * toggle the tap causes. Loading runs only for a collapsed node with no children yet, so
		 * reopening a loaded node sends no request. mTreeNode is updated on every tap.
		 */
		private TreeNode.TreeNodeClickListener mListener = new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value, int position) {
				MyHolder mHolder = (MyHolder) node.getViewHolder();
				mHolder.mCheckBox1.setChecked(!node.isExpanded());
				if((node.getChildren() == null || node.getChildren().size() == 0)
						&& !node.isExpanded()){
					
					TaskInfo info = (TaskInfo) value;
					taskId = info.mTaskID;
					System.out.println("TreeNodeClickListener:onClick-->"+node.getLevel()+",taskId:"+taskId);
					if(node.getChildren().isEmpty()){
						initLocalData("2",taskId,node);
					}
					if("Y".equals(info.SUBTASK))
						startLoad(info.mTaskID,node);
				}
				mTreeNode = node;
			}
		};
		
		/**
		 * Order matters: the layout must be inflated before initLocalData, because updateNode
		 * looks up layout_tree inside it, and reset must be non-null before initView.
		 */
		public ProjectFilterView(Context context,String pid,Button commit,Button reset) {
			super(context);
			this.commit = commit;
			this.reset = reset;
			mContext = context;
			mPid = pid;
			view = LayoutInflater.from(mContext).inflate(R.layout.projectfilterview, null);
			initLocalData("1","", null);
			handler.postDelayed(runnable, 1000);
			initView();
		}

		public View getView(){
			return view;
		}

		/**
		 * Redraws from cache without the network. Type "1" rebuilds the whole tree, type "2" adds
		 * children under node. A missing key yields "" and nothing is drawn. For example, pid P1
		 * and user U9 read the key prefix + ",P1,1,U9".
		 */
		public void initLocalData(String type,String taskId,TreeNode node) {
			if("1".equals(type)){
				String xjMsgList = ActivityUtil.getPreference(mContext, 
						Global.xjFilterProjectMsgList+","+mPid+","+type+","+Global.getGlobal(mContext).getUserId(), "");
				if (!TextUtils.isEmpty(xjMsgList)) {
					RspfindXjSimpleTaskList rsp = new RspfindXjSimpleTaskList();
					rsp.parserResponse(xjMsgList);
					if (rsp != null && rsp.isValidResult()) {
						updateNode(rsp);
					}
				}
			}
			if("2".equals(type)){
				String xjMsgList = ActivityUtil.getPreference(mContext, 
						Global.xjFilterProjectMsgList+","+mPid+","+type+","+taskId+","+Global.getGlobal(mContext).getUserId(), "");
				if (!TextUtils.isEmpty(xjMsgList)) {
					RspfindXjSimpleTaskList rsp = new RspfindXjSimpleTaskList();
					rsp.parserResponse(xjMsgList);
					if (rsp != null && rsp.isValidResult()) {
						addSecondNodes(node,rsp);
					}
				}
			}
				
		}
		
		/**
		 * Stores the raw response XML so that initLocalData can parse it again with
		 * parserResponse.
		 */
		private void addCache(RspfindXjSimpleTaskList rsp,String type){
			ActivityUtil.setPreference(mContext,
					Global.xjFilterProjectMsgList+","+mPid+","+type+","+Global.getGlobal(mContext).getUserId(),
					rsp.getMsgXml());
		}
		/**
		 * Same as addCache, but the key also holds the parent task id, so each node's children are
		 * stored separately.
		 */
		private void addSecondCache(RspfindXjSimpleTaskList rsp,String type,String taskId){
			ActivityUtil.setPreference(mContext,
					Global.xjFilterProjectMsgList+","+mPid+","+type+","+taskId+","+Global.getGlobal(mContext).getUserId(),
					rsp.getMsgXml());
		}
		/**
		 * Always removes the first child. The loop ends only if mTreeView.removeNode takes that
		 * child out of node's list, and it needs mTreeView to exist whenever node has children.
		 */
		public void removeNodeAll(TreeNode node){
			if(node != null){
				List<TreeNode> list = node.getChildren();
				while(node.getChildren().size()>0){
					mTreeView.removeNode(list.get(0));
				}
			}
		}
		
		/**
		 * Passing the index i keeps the server's order under the parent. A null node adds nothing.
		 * mTreeNode is overwritten with node.
		 */
		private synchronized void addSecondNodes(TreeNode node,RspfindXjSimpleTaskList rsp){
			
			this.mTreeNode = node;
			List<TaskInfo> mInfos= rsp.getTaskListInfo();
			if(mInfos != null){
				for(int i=0;i<mInfos.size();i++){
					TreeNode mNode = new TreeNode(mInfos.get(i)).setViewHolder(new MyHolder(mContext));
					if(mTreeNode != null)
						mTreeView.addNode(mTreeNode,mNode,i);
					
					System.out.println("zoneinfo-->2"+mInfos.get(i).mTaskName);
				}
			}
		}
		
		/**
		 * Each call makes a new root and a new AndroidTreeView and appends its view, so a caller
		 * that already drew a tree must clear mRootLayout first. Selection mode is enabled so
		 * getSelected can report checked nodes.
		 */
		private void updateNode(RspfindXjSimpleTaskList rsp) {
			List<TaskInfo> mInfos= rsp.getTaskListInfo();
			if(mInfos != null){
				
				mRootNode = TreeNode.root();
				for(TaskInfo info:mInfos){
					TreeNode mNode = new TreeNode(info).setViewHolder(new MyHolder(mContext));
					mRootNode.addChildren(mNode);
					System.out.println("zoneinfo-->1"+info.mTaskName);
				}
				mRootLayout = (LinearLayout) view.findViewById(R.id.layout_tree);
				mTreeView = new AndroidTreeView(mContext, mRootNode);
				mTreeView.setDefaultNodeClickListener(mListener);
				mTreeView.setDefaultAnimation(true);
				mTreeView.setSelectionModeEnabled(true);
				mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
				mRootLayout.addView(mTreeView.getView());
			}
		}
		
		/**
		 * A top-level request carries the boolean flag; the reply arrives in mHandler. Without a
		 * network, only a toast is shown and nothing is retried.
		 */
		public void initData(String mParentID){
			if(!ActivityUtil.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}else{
				ReqfindXjSimpleTaskList reqEvt = new ReqfindXjSimpleTaskList(mPid,mParentID,true);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,mContext);
				httpThread.start();
			}
		}
		/**
		 * The node travels inside the request, and the children branch of mHandler reads it back
		 * through rsp.getNode() to know where to attach the results.
		 */
		public void startLoad(String mParentID,TreeNode node){
			if(!ActivityUtil.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
			}else{
				ReqfindXjSimpleTaskList reqEvt = new ReqfindXjSimpleTaskList(mPid,mParentID,node);
				HttpThread httpThread = new HttpThread(mHandler, reqEvt,mContext);
				httpThread.start();
			}
		}
		

		/**
		 * Wires only the reset button, forwarding its clicks to the listener set through
		 * setReSetReSultOnClickListener; with none set, clicks are ignored.
		 */
		public void initView() {
			reset.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(reSetReSultOnClickListener != null){
						reSetReSultOnClickListener.onClick();
					}
				}
			});
		}
		/**
		 * One holder per node. mCheckBox holds the node's selection, and mCheckBox1 shows the
		 * expanded state.
		 */
		public class MyHolder extends TreeNode.BaseNodeViewHolder<TaskInfo> {
	        public TextView mTextView;
			public CheckBox mCheckBox ;
			public CheckBox mCheckBox1 ;
	        public MyHolder(Context context) {
	        	super(context);
			}

			@Override
			public View createNodeView(final TreeNode node,TaskInfo info){

				final View view = View.inflate(mContext,R.layout.filter_item_view, null);
			    mCheckBox =(CheckBox) view.findViewById(R.id.check);
			    mTextView = (TextView)view.findViewById(R.id.title);
			    mCheckBox1 = (CheckBox) view.findViewById(R.id.check1);
			    if("Y".equals(info.SUBTASK)){
			    	mCheckBox1.setVisibility(View.VISIBLE);
			    }else{
			    	// INVISIBLE, not GONE, keeps the arrow's space so titles stay aligned whether
			    	// or not a task has subtasks.
			    	mCheckBox1.setVisibility(View.INVISIBLE);
			    }
				// The checked state is set before the listener is attached, so drawing a node does
				// not call setSelected again.
				mCheckBox.setChecked(node.isSelected());
			    mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							node.setSelected(isChecked);
					}
				});
				mTextView.setText(info.mTaskName);
				mCheckBox1.setChecked(node.isExpanded());
				return view;
			}
	        public void setCheckBox(boolean isChecked){
	        	mCheckBox.setChecked(isChecked);
	        }
		    
		}
		/**
		 * Returns null while no tree exists or nothing is reported selected. Otherwise it returns
		 * {names, ids}, each comma-joined. Duplicates are skipped by matching whole comma-separated
		 * entries: with "123" already present, "12" is still added.
		 */
		public String[] getSelectedText(){
			String[] ss = null;
			if(mTreeView != null){
				List<TreeNode> nodes = mTreeView.getSelected();
				if(nodes != null){
					String pmIDs = "";//返回的id
					String filter = "";//表示中文
					System.out.println("nodes.size---->"+nodes.size());
					Iterator<TreeNode> it = nodes.iterator();
					while(it.hasNext()){
						TreeNode node = it.next();
						TaskInfo info = (TaskInfo) node.getValue();
						// For selected names A, B, A the result is "A,B"; ids are joined the same
						// way, on their own.
						if(TextUtils.isEmpty(filter))
							filter = info.mTaskName;
						else if(!(","+filter+",").contains(","+info.mTaskName+","))
							filter +=","+info.mTaskName;
						if(TextUtils.isEmpty(pmIDs))
							pmIDs = info.mTaskID;
						else if(!(","+pmIDs+",").contains(","+info.mTaskID+","))
							pmIDs +=","+info.mTaskID;
							
					}
					Log.i("project", "names:"+filter+",ids:"+pmIDs);
					System.out.println("pmids-->"+ pmIDs +"\norgids-->"+pmIDs);
					ss = new String[]{filter,pmIDs};
				}else{
					Toast.makeText(mContext, "请选择筛选条件", Toast.LENGTH_SHORT).show();
				}
			}
			return ss;
		}
		/**
		 * Clears the drawn tree at once and refetches the top level; the tree reappears only when
		 * the 97 reply rebuilds it.
		 */
		public void reSet(){
			if(mRootLayout != null)
				mRootLayout.removeAllViews();
			initData("");
		}
		
		public void setGetReSultOnClickListener(FilterPopWindow.GetReSultOnClickListener getReSultOnClickListener) {
			this.getReSultOnClickListener = getReSultOnClickListener;
		}

		public void setReSetReSultOnClickListener(FilterPopWindow.ReSetReSultOnClickListener reSetReSultOnClickListener) {
			this.reSetReSultOnClickListener = reSetReSultOnClickListener;
		}
}
