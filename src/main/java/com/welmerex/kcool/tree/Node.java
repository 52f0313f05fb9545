/*
 * Holds one entry of an adjacency-list tree: its id, its parent's id, a label, the source object,
 * and live links to its parent and children. Root, leaf, level and parent-expanded status are
 * derived from those links rather than stored.
 */
package com.welmerex.kcool.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的节点：id、父节点id、名称，obj 存放节点对应的数据
 */
public class Node
{
	private int id;
	/**
	 * 根节点的pId为0
	 */
	private int pId = 0;
	private String name;
	/**
	 * 是否展开
	 */
	private boolean isExpand = false;
	private int icon = -1;
	private List<Node> children = new ArrayList<Node>();
	private Node parent;
	private Object obj;

	public Node()
	{
	}

	public Node(int id, int pId, String name)
	{
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public int getpId()
	{
		return pId;
	}

	public String getName()
	{
		return name;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public Object getObj()
	{
		return obj;
	}

	public void setObj(Object obj)
	{
		this.obj = obj;
	}

	/**
	 * Returns the live list, so adding to it changes the tree directly; the child's parent link is
	 * set separately.
	 */
	public List<Node> getChildren()
	{
		return children;
	}

	public Node getParent()
	{
		return parent;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	/**
	 * 父节点是否展开
	 */
	public boolean isParentExpand()
	{
		return parent != null && parent.isExpand();
	}

	public boolean isLeaf()
	{
		return children.size() == 0;
	}

	/**
	 * 层级，根节点为0
	 */
	public int getLevel()
	{
		// Walks up the parent chain recursively: a root gives 0, its child 1, a grandchild 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/**
	 * 收起时同时收起所有子节点
	 */
	public void setExpand(boolean isExpand)
	{
		// Collapsing cascades to every descendant, but expanding changes only this node.
		this.isExpand = isExpand;
		if (!isExpand)
		{
			for (Node node : children)
			{
				node.setExpand(false);
			}
		}
	}
}
