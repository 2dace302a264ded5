package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

import java.util.List;

/**
 * 描述: 使用T描述树节点的数据生成了多叉树节点
 */

public interface ILinkedNaryTreeNode<T>
    extends
        ITreeNode<T>,
        IPublished {
	/**
	 * 新增并连接孩子节点
	 * 
	 * @param node
	 */
	public void addChildNode(ILinkedNaryTreeNode<T> node);

	/**
	 * 获取当前节点的所有孩子节点
	 * 
	 * @return
	 */
	public List<ILinkedNaryTreeNode<T>> getChildrenNodes();

	/**
	 * 获取当前节点的左侧兄弟节点
	 * 
	 * @return
	 */
	public ILinkedNaryTreeNode<T> getLeftBrotherNode();

	/**
	 * 获取当前节点的右侧兄弟节点
	 * 
	 * @return
	 */
	public ILinkedNaryTreeNode<T> getRightBrotherNode();

	/**
	 * 设置孩子节点集合
	 * @param nodes
	 */
	public void setChildrenNodes(List<ILinkedNaryTreeNode<T>> nodes);

	/**
	 * 设置左侧兄弟节点
	 * 
	 * @param node
	 */
	public void setLeftBrotherNode(ILinkedNaryTreeNode<T> node);

	/**
	 * 设置右侧兄弟节点
	 * 
	 * @param node
	 */
	public void setRightBrotherNode(ILinkedNaryTreeNode<T> node);

}
