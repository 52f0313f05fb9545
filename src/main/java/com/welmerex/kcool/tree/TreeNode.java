/*
 * Models a tree whose view nests each node's layout inside its parent's. Every node keeps its
 * value, parent, ordered children, selected and expanded flags, and at most one view holder.
 * setViewHolder links the holder back to its node. The holder then lazily builds a vertical
 * wrapper with the node's own view above a container for its children. A node must have its holder
 * set before getView runs, since that view is built from the node's value.
 */
package com.welmerex.kcool.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * AndroidTreeView 的节点：值、子节点、选中和展开状态，以及显示它的 ViewHolder
 */
public class TreeNode {
	private TreeNode mParent;
	private boolean mSelected;
	private boolean mExpanded;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private BaseNodeViewHolder mViewHolder;
	private Object mValue;

	public static TreeNode root() {
		return new TreeNode(null);
	}

	public TreeNode(Object value) {
		mValue = value;
	}

	public TreeNode addChildren(TreeNode child) {
		addChild(child, children.size());
		// Returns this so calls can be chained.
		return this;
	}

	void addChild(TreeNode child, int index) {
		child.mParent = this;
		// The index is clamped into 0..size: with two children, index 5 appends at 2 and -1
		// inserts at 0.
		children.add(Math.max(0, Math.min(index, children.size())), child);
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public TreeNode getParent() {
		return mParent;
	}

	/**
	 * 层级：根节点为0，其子节点为1
	 */
	public int getLevel() {
		int level = 0;
		// Counts parent links upward iteratively; the node made by root() has none, so its level
		// is 0.
		for (TreeNode n = mParent; n != null; n = n.mParent) {
			level++;
		}
		return level;
	}

	public Object getValue() {
		return mValue;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
		mViewHolder = viewHolder;
		if (viewHolder != null) {
			viewHolder.mNode = this;
		}
		return this;
	}

	public BaseNodeViewHolder getViewHolder() {
		return mViewHolder;
	}

	public interface TreeNodeClickListener {
		/**
		 * @param position 节点在父节点的子节点中的位置
		 */
		void onClick(TreeNode node, Object value, int position);
	}

	/**
	 * 节点的视图：节点自身的视图在上，子节点的容器在下
	 */
	public static abstract class BaseNodeViewHolder<E> {
		protected Context context;
		protected TreeNode mNode;
		private View mView;
		private ViewGroup mItemsView;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		public abstract View createNodeView(TreeNode node, E value);

		@SuppressWarnings("unchecked")
		View getView(AndroidTreeView treeView) {
			// The view is built only once; the children's container starts GONE, so their views
			// are hidden at first.
			if (mView == null) {
				mItemsView = treeView.createContainer();
				mItemsView.setVisibility(View.GONE);
				LinearLayout wrapper = new LinearLayout(context);
				wrapper.setOrientation(LinearLayout.VERTICAL);
				// The value is cast to E unchecked, so a value of another type fails only where
				// createNodeView uses it.
				wrapper.addView(createNodeView(mNode, (E) mNode.getValue()));
				wrapper.addView(mItemsView);
				mView = wrapper;
			}
			return mView;
		}

		ViewGroup getNodeItemsView() {
			return mItemsView;
		}
	}
}
