package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

/**
 * 描述:二叉树节点接口
 */
public interface IBTreeNode<T>
    extends
        ITreeNode<T>,
        IPublished {

	/**
	 * 获得孩子节点
	 * 
	 * @return
	 */
	public IBTreeNode<T> getLeftChildNode();

	/**
	 * 获得右侧兄弟节点
	 * 
	 * @return
	 */
	public IBTreeNode<T> getRightChildNode();

	/**
	 * 设置孩子节点
	 * 
	 * @param node
	 */
	public void setLeftChildNode(IBTreeNode<T> node);

	/**
	 * 将当前节点的右兄弟设置为新增的节点
	 * 
	 * @param node
	 */
	public void setRightChildNode(IBTreeNode<T> node);

}
