/*
 * Base adapter that shows a tree as a flat ListView. It keeps every node in mAllNodes and the
 * visible ones in mNodes, and it recomputes mNodes with TreeHelper.filterVisibleNode after each
 * change of expansion or data. Subclasses draw rows through getConvertView. A row click toggles
 * that node and then reports it to the optional OnTreeNodeClickListener.
 */
package com.welmerex.kcool.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class TreeListViewAdapter<T> extends BaseAdapter
{

	protected Context mContext;

	/**
	 * View点击回调接口
	 */
	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}

	/**
	 * 设置回调接口
	 */
	public void setOnTreeNodeClickListener(
			OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public List<Node> getAllNodes()
	{
		return mAllNodes;
	}

	public List<Node> getNodes()
	{
		return mNodes;
	}

	/**
	 * 所有的Node
	 */
	protected List<Node> mAllNodes;
	/**
	 * 显示的Node
	 */
	protected List<Node> mNodes;

	protected LayoutInflater mInflater;

	/**
	 * 点击的回调接口
	 */
	private OnTreeNodeClickListener onTreeNodeClickListener;
	protected int mDefaultExpandLevel;

	/**
	 * @param datas   所有的Node
	 * @param defaultExpandLevel  tree默认展开等级
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		mContext = context;
		// A null context leaves both node lists null; getCount and getItem tolerate that, but the
		// other methods assume the lists exist.
		if (mContext == null)
			return;
		/**
		 * 对所有的Node进行排序 展开层级处理
		 */
		mDefaultExpandLevel = defaultExpandLevel;
		mAllNodes = TreeHelper
				.getSortedNodes(datas, defaultExpandLevel);
		/**
		 * 过滤出需要显示的Node
		 */
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);
		/**
		 * 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The listener receives the node from mNodes after the toggle has recomputed that
				// list.
				expandOrCollapse(position);

				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(mNodes.get(position),
							position);
				}

			}
		});

	}

	/**
	 * 重新设置所有数据，按默认展开等级生成Node
	 */
	public void setAllNodes(List<T> datas)
	{
		try
		{
			// Both assignments sit inside the try, so if the reflective build throws, the previous
			// nodes stay and nothing is refreshed.
			mAllNodes = TreeHelper.getSortedNodes(datas, mDefaultExpandLevel);
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 */
	public void expandOrCollapse(int position)
	{
		// Out-of-range positions and leaf nodes are ignored; otherwise the flag flips and the
		// visible list is rebuilt from the full list.
		if(position<mNodes.size()){
			Node n = mNodes.get(position);
			if (n != null)// 排除传入参数错误异常
			{
				if (n.isLeaf())
				{
					return;
				}
				n.setExpand(!n.isExpand());
				mNodes = TreeHelper
						.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();// 刷新视图
			}	
		}
	}

	@Override
	public int getCount()
	{
		return mNodes == null ? 0 : mNodes.size() ;
	}
	
	public int getCountAlls()
	{
		return mAllNodes == null ? 0 : mAllNodes.size() ;
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes == null ? null : mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		if(TreeHelper.IS_SHOW_NODEICON){
			// Indents 30 px per level; for example, a level-2 node gets 60 px of left padding.
			convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		}
		return convertView;
	}
	
	public void updateNodeDatas(List<T> obj){
		
	}

	public void updateAll(List<Node> nodes)
	{

		// Both lists are cleared before nodes is copied in, so nodes must not be mAllNodes itself.
		// mNodes is then reassigned from the filtered result.
		this.mNodes.clear();
		this.mAllNodes.clear();
		this.mAllNodes.addAll(nodes);
		this.mNodes = TreeHelper.filterVisibleNode(this.mAllNodes);
		notifyDataSetChanged();
	}

	// 将子节点插入到id为pid的节点之后
	public void update(List<Node> list, int pid)
	{
		Node n = null;
		int policy = -1;
		int pcp = -1;
		int all = this.mAllNodes.size();
		int co = this.mNodes.size();
		// One pass finds pid's index in the full list and in the visible list, stopping once both
		// are known.
		for (int i = 0; i < all; i++)
		{
			Node node = this.mAllNodes.get(i);
			if (node.getId() == pid)
			{
				n = this.mAllNodes.get(i);
				policy = i;
			}
			if (i < co)
			{
				Node nodes = this.mNodes.get(i);
				if (nodes.getId() == pid)
				{
					pcp = i;
				}	
			}
			if(policy!=-1 && pcp!=-1){
				break;
			}
		}

		if (n != null)
		{
			// Children go right after the parent in both lists, in order, and are linked to it.
			// For example, a parent at full index 2 and visible index 1 with two children puts
			// them at full 3, 4 and visible 2, 3. When pid is absent nothing is inserted, but the
			// view is still refreshed.
			for (int i = 0; i < list.size(); i++)
			{
				pcp++;
				policy++;
				Node nodes = list.get(i);
				nodes.setParent(n);
				n.getChildren().add(nodes);
				this.mNodes.add(pcp, nodes);
				this.mAllNodes.add(policy, nodes);
			}
		}
		notifyDataSetChanged();
	}

	public abstract View getConvertView(Node node, int position,
			View convertView, ViewGroup parent);

}
