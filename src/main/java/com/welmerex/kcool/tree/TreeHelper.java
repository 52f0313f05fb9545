/*
 * Turns a flat list of annotated data objects into Node trees, then flattens them depth-first with
 * each parent before its children. It then picks the entries to display and sets their arrow
 * icons. getSortedNodes must run first, because filterVisibleNode only reads the parent links and
 * expand flags it sets up. The two static flags change both steps for every caller.
 */
package com.welmerex.kcool.tree;

import com.welmerex.kcool.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把带 TreeNodeId/TreeNodePid/TreeNodeLabel 注解的数据转为排好序的 Node，并过滤出可见的 Node
 */
public class TreeHelper
{
	/**
	 * 是否按默认展开等级展开节点
	 */
	public static boolean IS_EXPAND = true;
	/**
	 * 是否显示节点图标（及按层级缩进）
	 */
	public static boolean IS_SHOW_NODEICON = true;

	/**
	 * 数据转为Node，按父子关系排序
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		List<Node> result = new ArrayList<Node>();
		List<Node> nodes = convertData2Node(datas);
		for (Node node : nodes)
		{
			// A node is a root when no item's id matched its pId, so an item whose parent is
			// absent also starts a tree.
			if (node.isRoot())
			{
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	/**
	 * 过滤出根节点及父节点已展开的节点
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes)
	{
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes)
		{
			// Only the direct parent is checked, which is enough because collapsing a node
			// collapses everything beneath it and so hides the whole subtree.
			if (node.isRoot() || node.isParentExpand())
			{
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private static <T> List<Node> convertData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException
	{
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas)
		{
			int id = -1;
			int pId = -1;
			String label = null;
			// getDeclaredFields sees only fields declared on the item's own class; id and pid
			// fields must be int and the label a String, or getInt or the cast throws.
			for (Field f : t.getClass().getDeclaredFields())
			{
				if (f.getAnnotation(TreeNodeId.class) != null)
				{
					f.setAccessible(true);
					id = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodePid.class) != null)
				{
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null)
				{
					f.setAccessible(true);
					label = (String) f.get(t);
				}
			}
			Node node = new Node(id, pId, label);
			node.setObj(t);
			nodes.add(node);
		}
		// 设置节点间的父子关系
		for (int i = 0; i < nodes.size(); i++)
		{
			Node n = nodes.get(i);
			// Each pair is compared once, so both directions are tested: m may be n's child or n's
			// parent.
			for (int j = i + 1; j < nodes.size(); j++)
			{
				Node m = nodes.get(j);
				if (m.getpId() == n.getId())
				{
					n.getChildren().add(m);
					m.setParent(n);
				} else if (m.getId() == n.getpId())
				{
					m.getChildren().add(n);
					n.setParent(m);
				}
			}
		}
		return nodes;
	}

	private static void addNode(List<Node> nodes, Node node,
			int defaultExpandLevel, int currentLevel)
	{
		nodes.add(node);
		// Roots are added at level 1, so a defaultExpandLevel of 1 expands roots only and 0
		// expands nothing.
		if (IS_EXPAND && defaultExpandLevel >= currentLevel)
		{
			node.setExpand(true);
		}
		for (Node child : node.getChildren())
		{
			addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private static void setNodeIcon(Node node)
	{
		if (!IS_SHOW_NODEICON || node.isLeaf())
		{
			node.setIcon(-1);
		} else if (node.isExpand())
		{
			node.setIcon(R.drawable.arrow_down);
		} else
		{
			node.setIcon(R.drawable.arrow_up);
		}
	}
}
