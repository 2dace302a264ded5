/*
 * Node contract the tree builders and traversers rely on: an id and parent id that a builder uses
 * to attach nodes, an order number for sorting brothers, index and level fields a traverser
 * writes, a data payload, and the first-child and next-brother accessors the walks follow.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

/**
 * 描述: 使用T描述树节点的数据生成了树节点
 */

public interface ITreeNode<T>
		extends IPublished {
	/**
	 * 获取当前节点的下一个兄弟节点
	 * 
	 * @return
	 */
	public ITreeNode<T> getFirstBrotherNode();

	/**
	 * 获取该节点的第一个子节点
	 * 
	 * @return
	 */
	public ITreeNode<T> getFirstChildNode();

	/**
	 * BTreeGener keys nodes by this id and rejects null, empty or repeated values.
	 */
	public String getNodeid();

	public Integer getNodeIndex();

	public Integer getNodeLevel();

	/**
	 * Compared with compareTo when brothers or roots are sorted; BTreeGener replaces null with its
	 * nullOrdernoValue first.
	 */
	public Integer getNodeOrderno();

	public T getData();

	public ITreeNode<T> getParentNode();

	/**
	 * In BTreeGener a null, empty or not yet added parent id makes the node a root until its
	 * parent arrives.
	 */
	public String getParentNodeid();

	/**
	 * 判断当前节点是否包含下一个兄弟节点
	 * 
	 * @return
	 */
	public boolean hasBrotherNode();

	/**
	 * 判断当前节点是否包含子节点
	 * 
	 * @return
	 */
	public boolean hasChildNode();

	public void setNodeid(String id);

	/**
	 * 设置该节点在整个遍历树中的顺序位置；<br>
	 * 从0开始<br>
	 * 
	 * @param index
	 */
	public void setNodeIndex(Integer index);

	/**
	 * 设置该节点在树中的层级；根节点为0<br>
	 * 
	 * @param level
	 */
	public void setNodeLevel(Integer level);

	public void setNodeOrderno(Integer orderno);
	
	/**
	 * 保存节点的实际数据
	 * 
	 * @param data
	 */
	public void setData(T data);

	public void setParentNode(ITreeNode<T> node);

	public void setParentNodeid(String pid);
}
