/*
 * Lets the user choose inspection templates and organisations from an expandable checkbox tree,
 * then returns the choice to the caller. On start it asks for the top-level template list.
 * mHandler turns the response into level-1 tree nodes and, for each item, stores in infos a
 * ZoneInfo built from that item's ORGID and ORGCNAME. Clicking a collapsed node that has no
 * children loads its children. A level-1 node gets its stored org entry from infos, and a deeper
 * node triggers a child-org request. The handler attaches the results under the clicked node,
 * which is kept in mTreeNode. The confirm button sends back the selected ids and names as
 * comma-joined strings.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqFindPatorlPmTemplateListEvent;
import com.welmerex.kcool.http.event.ReqGetChildOrgListByOrgIdEvent;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspFindPatorlPmTemplateListEvent;
import com.welmerex.kcool.http.event.RspGetChildOrgListByOrgIdEvent;
import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.tree.AndroidTreeView;
import com.welmerex.kcool.tree.TreeNode;
import com.welmerex.kcool.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WSXJFilterActivity extends MyBaseActivity2 {

	private Context mContext = this;
	private TreeNode mRootNode;
	private AndroidTreeView mTreeView;
	/**
	 * The node most recently clicked to expand. The click listener sets it, and the handler and
	 * addNew read it as the parent for new children.
	 */
	private TreeNode mTreeNode;
	private LinearLayout mRootLayout;
	/**
	 * Holds one entry per top-level item, in response order, so index i matches the i-th root
	 * child. addNew reads it by position.
	 */
	private List<ZoneInfo> infos = new ArrayList<ZoneInfo>();
	/**
	 * Each request replaces this dialog. The handler dismisses it on any message, including a
	 * failed request.
	 */
	private AlertDialog mLoadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcool_layout_activity_xjfilter);
		initView();
		// An empty id asks for the top level of the tree.
		getXJPM("");
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		this.setRightText("确定");
		this.setbtnOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If no tree was built (no network, a failed request or an empty list), the button
				// does nothing.
				if (mTreeView != null) {
					List<TreeNode> nodes = mTreeView.getSelected();
					if (nodes != null) {
						// For example, selecting level-1 node A (id 11) and deeper nodes B (22)
						// and C (33) gives pmid "11", orgid "22,33" and filter "A,B,C".
						String pmids = "";
						String orgids = "";
						String filter = "";
						System.out.println("nodes.size---->" + nodes.size());
						for (TreeNode node : nodes) {
							ZoneInfo info = (ZoneInfo) node.getValue();
							if (TextUtils.isEmpty(filter)) {
								filter = info.mPmName;
							} else {
								filter += "," + info.mPmName;
							}
							// Level 1 means a direct child of the root, that is, a template. Every
							// deeper node counts as an organisation.
							if (node.getLevel() == 1) {
								if (TextUtils.isEmpty(pmids)) {
									pmids = info.mPmID;
								} else {
									pmids += "," + info.mPmID;
								}

							} else {
								if (TextUtils.isEmpty(orgids)) {
									orgids = info.mPmID;
								} else {
									orgids += "," + info.mPmID;
								}
							}
						}
						System.out.println("pmids-->" + pmids + "\norgids-->"
								+ orgids);
						Intent intent = new Intent();
						intent.putExtra("pmid", pmids);
						intent.putExtra("orgid", orgids);
						intent.putExtra("filter", filter);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// This branch runs only when getSelected returns null. An empty list takes
						// the branch above and returns three empty strings.
						Toast.makeText(mContext, "请选择组织",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		this.setLeftBtnText("筛选");
	}

	public void getXJPM(String pmid) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Both request methods follow the same steps: check the network, show the loading dialog,
		// then start an HttpThread that posts its result to mHandler, with msg.what set to the
		// request type.
		mLoadingDialog = ActivityUtil.ShowDialog(this);

		ReqFindPatorlPmTemplateListEvent reqEvt = new ReqFindPatorlPmTemplateListEvent(
				pmid);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	public void getPart(String pmid) {
		if (!ActivityUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常，请检查网络",
					Toast.LENGTH_LONG).show();
			return;
		}
		mLoadingDialog = ActivityUtil.ShowDialog(this);

		ReqGetChildOrgListByOrgIdEvent reqEvt = new ReqGetChildOrgListByOrgIdEvent(
				pmid);
		HttpThread httpThread = new HttpThread(mHandler, reqEvt, mContext);
		httpThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}

			if (ReqKCoolEvent.REQ_findPatorlPmTemplateList_EVENT == msg.what) {

				if ((msg.obj != null)
						&& (msg.obj instanceof RspFindPatorlPmTemplateListEvent)) {
					RspFindPatorlPmTemplateListEvent rsp = (RspFindPatorlPmTemplateListEvent) msg.obj;
					if ((rsp != null) && (rsp.isValidResult())) {
						List<ZoneInfo> mInfos = rsp.getZoneInfoList();
						// A null or empty list builds no tree.
						if (mInfos != null && mInfos.size() > 0) {
							mRootNode = TreeNode.root();
							for (int i = 0; i < mInfos.size(); i++) {
								TreeNode mNode = new TreeNode(mInfos.get(i))
										.setViewHolder(new MyHolder(mContext));
								mRootNode.addChildren(mNode);
								System.out.println("zoneinfo-->"
										+ mInfos.get(i).mPmName);
								// The entry is built from ORGID and ORGCNAME, not from mPmID and
								// mPmName. Its position i matches the node's index under the root,
								// which addNew later receives.
								ZoneInfo info = new ZoneInfo();
								info.mPmID = mInfos.get(i).ORGID;
								info.mPmName = mInfos.get(i).ORGCNAME;
								info.position = i;
								infos.add(info);
							}
							// The tree view is created and added to layout_tree each time a
							// template response with items arrives.
							mTreeView = new AndroidTreeView(mContext, mRootNode);
							mTreeView
									.setDefaultNodeClickListener(mListener);
							mTreeView.setDefaultAnimation(true);
							mTreeView.setSelectionModeEnabled(true);
							mTreeView
									.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
							mRootLayout = (LinearLayout) findViewById(R.id.layout_tree);
							mRootLayout.addView(mTreeView.getView());
						}
					}
				}
			} else if (ReqKCoolEvent.REQ_getChildOrgListByOrgId_EVENT == msg.what) {
				if ((msg.obj != null)
						&& (msg.obj instanceof RspGetChildOrgListByOrgIdEvent)) {
					RspGetChildOrgListByOrgIdEvent rsp = (RspGetChildOrgListByOrgIdEvent) msg.obj;
					if ((rsp != null) && (rsp.isValidResult())) {
						List<ZoneInfo> mInfos = rsp.getZoneInfoList();
						// Each child is inserted at index i under mTreeNode. When no node has been
						// clicked yet, the children are not attached.
						if (mInfos != null) {
							for (int i = 0; i < mInfos.size(); i++) {
								TreeNode mNode = new TreeNode(mInfos.get(i))
										.setViewHolder(new MyHolder(mContext));
								System.out.println("mTreeNode-->"
									+ mTreeNode);
								if (mTreeNode != null) {
									mTreeView.addNode(mTreeNode, mNode, i);
								}
								System.out.println("zoneinfo-->"
										+ mInfos.get(i).mPmName);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Adds, under the clicked level-1 node, the org entry stored for the same position. For
	 * example, clicking the second template (position 1) adds a node for infos.get(1).
	 */
	public void addNew(int position) {
		if (infos != null && infos.size() > 0) {
			TreeNode mNode = new TreeNode(infos.get(position))
					.setViewHolder(new MyHolder(mContext));
			System.out.println("mTreeNode-->"
					+ mTreeNode);
			if (mTreeNode != null) {
				mTreeView.addNode(mTreeNode, mNode, position);
			}
			System.out.println("zoneinfo第二层-->"
					+ infos.get(position).mPmName);
		}
	}

	/**
	 * A new holder is made for each node, so the widget fields belong to that node's view. The
	 * first check box mirrors the node's selection and writes changes back to it. The second check
	 * box shows whether the node is expanded.
	 */
	public class MyHolder extends TreeNode.BaseNodeViewHolder<ZoneInfo> {
		public CheckBox mCheckBox;
		public CheckBox mCheckBox1;
		public TextView mTextView;

		public MyHolder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(final TreeNode node, ZoneInfo value) {
			final View view = View.inflate(mContext, R.layout.filteritem_view,
					null);
			mCheckBox = (CheckBox) view.findViewById(R.id.check);
			mTextView = (TextView) view.findViewById(R.id.title);
			mCheckBox1 = (CheckBox) view.findViewById(R.id.check1);
			mCheckBox.setChecked(node.isSelected());
			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							node.setSelected(isChecked);
						}
					});
			mTextView.setText(value.mPmName);
			mCheckBox1.setChecked(node.isExpanded());
			return view;
		}

	}

	private TreeNode.TreeNodeClickListener mListener = new TreeNode.TreeNodeClickListener() {

		@Override
		public void onClick(TreeNode node, Object value, int position) {
			MyHolder mHolder = (MyHolder) node.getViewHolder();
			// The expansion box is set to the opposite of the node's current expanded flag.
			mHolder.mCheckBox1.setChecked(!node.isExpanded());
			System.out.println("TreeNodeClickListener:onClick-->"
					+ node.getLevel() + ",value--->" + value.toString());
			// Load children only once, when a collapsed node has none yet
			if ((node.getChildren() == null || node.getChildren().size() == 0)
					&& !node.isExpanded()) {
				ZoneInfo info = (ZoneInfo) value;
				// The node is stored before any request starts, so the handler knows where to
				// attach the children that arrive.
				mTreeNode = node;
				if (1 == node.getLevel()) {
					addNew(position);
				}else{
					getPart(info.mPmID);
				}
			}
		}

	};
}
