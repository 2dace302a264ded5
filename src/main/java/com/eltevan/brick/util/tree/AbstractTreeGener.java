/*
 * Base for tree builders: holds the options a subclass reads while nodes are added (whether
 * brothers are sorted, in which direction, and the order number given to nodes that have none),
 * and leaves adding nodes and returning the tree to the subclass.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

/**
 * 构造树的抽象类;可以是排序树也可以是无序树
 * 
 */
public abstract class AbstractTreeGener<T>
    implements IPublished {

	/**
	 * DEC and INC are static and not final, so a change affects every builder; BTreeGener tests
	 * orderType only against INC, so any other value sorts descending.
	 */
	public static int DEC = 1; // descend降序

	public static int INC = 0; // increase 升序

	public static int getDEC()
	{
	    return DEC;
	}

	public static int getINC()
	{
	    return INC;
	}

	/**
	 * 兄弟节点是否排序，默认不排序
	 */
	protected boolean sortBrothers = false;

	/**
	 * 兄弟节点排序类型，默认升序
	 */
	protected int orderType = INC;

	/**
	 * 指定兄弟节点排序时，若节点的序号为空时其默认序号值，默认为int的最大值
	 */
	protected Integer nullOrdernoValue = new Integer(Integer.MAX_VALUE);

	/**
	 * 加入一个节点；由于树的特殊性，节点的加入顺序可能直接影响树的生成（如二叉树）。
	 * 
	 * @param node
	 */
	public abstract void addNode(T node);

	public Integer getNullOrdernoValue()
	{
	    return nullOrdernoValue;
	}

	public int getOrderType()
	{
	    return orderType;
	}

	/**
	 * 获得构造的实际树结构
	 * @return 返回具体的节点对象
	 */
	public abstract Object getTree();

	public boolean getSortBrothers()
	{
	    return sortBrothers;
	}

	public void setNullOrdernoValue(Integer nullOrdernoValue)
	{
	    this.nullOrdernoValue = nullOrdernoValue;
	}

	public void setOrderType(int orderType)
	{
	    this.orderType = orderType;
	}

	/**
	 * 设置是否将兄弟节点排序
	 * @param sortBrothers
	 */
	public void setSortBrothers(boolean sortBrothers)
	{
	    this.sortBrothers = sortBrothers;
	}
}
