/*
 * Renders a TreeNode hierarchy as nested LinearLayouts inside a ScrollView, building child views
 * only when a node is expanded. getView must be called first: it sets rootItems, which
 * getItemsView uses for the root, and addNode and removeNode on root children depend on it. Each
 * node's view comes from its view holder. The first child of that view gets a click handler that
 * reports the node and its sibling index to the listener and then toggles the node.
 */
package com.welmerex.kcool.tree;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开、可多选的树形视图。点击节点先回调监听，再展开或收起该节点
 */
public class AndroidTreeView {
	private Context mContext;
	private TreeNode mRoot;
	private TreeNode.TreeNodeClickListener nodeClickListener;
	private boolean mSelectionModeEnabled;
	private boolean mUseDefaultAnimation;
	private int containerStyle;
	private ViewGroup rootItems;

	public AndroidTreeView(Context context, TreeNode root) {
		mContext = context;
		mRoot = root;
	}

	public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
		nodeClickListener = listener;
	}

	public void setDefaultAnimation(boolean defaultAnimation) {
		mUseDefaultAnimation = defaultAnimation;
	}

	public void setSelectionModeEnabled(boolean selectionModeEnabled) {
		mSelectionModeEnabled = selectionModeEnabled;
	}

	/**
	 * 子节点容器的样式（如缩进）
	 */
	public void setDefaultContainerStyle(int style) {
		containerStyle = style;
	}

	public View getView() {
		ScrollView view = new ScrollView(mContext);
		LinearLayout items = new LinearLayout(mContext);
		items.setOrientation(LinearLayout.VERTICAL);
		view.addView(items);
		// The root is marked expanded so that addNode on the root shows new children at once.
		mRoot.setExpanded(true);
		for (TreeNode n : mRoot.getChildren()) {
			items.addView(getNodeView(n));
		}
		rootItems = items;
		return view;
	}

	ViewGroup createContainer() {
		Context context = containerStyle == 0 ? mContext : new ContextThemeWrapper(mContext, containerStyle);
		// The four-argument LinearLayout constructor takes containerStyle as its default style
		// resource and needs API level 21; a style of 0 keeps the plain context.
		LinearLayout container = new LinearLayout(context, null, 0, containerStyle);
		container.setOrientation(LinearLayout.VERTICAL);
		return container;
	}

	private ViewGroup getItemsView(TreeNode node) {
		return node == mRoot ? rootItems : node.getViewHolder().getNodeItemsView();
	}

	private View getNodeView(final TreeNode n) {
		View view = n.getViewHolder().getView(this);
		// Expects the holder's view to be a ViewGroup whose first child is the clickable row.
		View nodeView = ((ViewGroup) view).getChildAt(0);
		nodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nodeClickListener != null) {
					TreeNode parent = n.getParent();
					// The position is the node's index among its siblings; for example, a parent's
					// third child gives 2, and a node with no parent gives 0.
					int position = parent == null ? 0 : parent.getChildren().indexOf(n);
					nodeClickListener.onClick(n, n.getValue(), position);
				}
				toggleNode(n);
			}
		});
		return view;
	}

	private void toggleNode(TreeNode node) {
		ViewGroup items = getItemsView(node);
		if (node.isExpanded()) {
			node.setExpanded(false);
			items.setVisibility(View.GONE);
		} else {
			node.setExpanded(true);
			// Children are rebuilt on every expand, so the views follow the current children list,
			// but state held in views from the previous expansion is lost.
			items.removeAllViews();
			for (TreeNode child : node.getChildren()) {
				items.addView(getNodeView(child));
			}
			items.setVisibility(View.VISIBLE);
			if (mUseDefaultAnimation) {
				AlphaAnimation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(200);
				items.startAnimation(animation);
			}
		}
	}

	/**
	 * 在parent的第index个位置加入子节点，parent已展开时同时显示
	 */
	public void addNode(TreeNode parent, TreeNode nodeToAdd, int index) {
		parent.addChild(nodeToAdd, index);
		// Views are inserted only under an expanded parent that is the root or has a view holder.
		// Otherwise the child appears the next time the parent expands, because toggleNode
		// rebuilds the views.
		if (parent.isExpanded() && (parent == mRoot || parent.getViewHolder() != null)) {
			ViewGroup items = getItemsView(parent);
			// The view goes where addChild actually placed the node, found with indexOf, which
			// keeps the views and the children list in the same order.
			items.addView(getNodeView(nodeToAdd), parent.getChildren().indexOf(nodeToAdd));
		}
	}

	public void removeNode(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent != null) {
			// The index is read before removal so that the view at the same position can be
			// removed too; this relies on views and children sharing one order.
			int index = parent.getChildren().indexOf(node);
			parent.getChildren().remove(index);
			if (parent.isExpanded()) {
				getItemsView(parent).removeViewAt(index);
			}
		}
	}

	/**
	 * 选中的节点（含各层子节点）；未开启选择模式时为空列表
	 */
	public List<TreeNode> getSelected() {
		List<TreeNode> result = new ArrayList<TreeNode>();
		// Without selection mode the result is always empty, even when nodes are marked selected.
		if (mSelectionModeEnabled) {
			addSelected(mRoot, result);
		}
		return result;
	}

	private void addSelected(TreeNode parent, List<TreeNode> result) {
		for (TreeNode n : parent.getChildren()) {
			if (n.isSelected()) {
				result.add(n);
			}
			// Recurses into every child whether or not it is selected or expanded, so collapsed
			// descendants are included; the order is depth-first, with each parent before its
			// children.
			addSelected(n, result);
		}
	}
}
