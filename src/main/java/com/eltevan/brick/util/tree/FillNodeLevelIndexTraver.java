/*
 * Stamps each node with its visit index and depth: the inherited walk runs, and traverseNode
 * writes both counters onto the node. The tree comes either from a binary root or from a list of
 * n-ary nodes, of which only the first is used as the start; the walk then reaches the rest
 * through child and brother links.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

import java.util.List;

/**
 * 遍历树并为每个节点填充遍历顺序和层级的遍历器
 * 
 * 
 */
public class FillNodeLevelIndexTraver
    extends
        AbstractTreeTraversaler<ITreeNode<?>>
    implements
        IPublished {
	private List<ILinkedNaryTreeNode<?>> nodeList; // 对多叉树进行排序遍历；
	private IBTreeNode<?> binaryRoot; // 对二叉树进行排序遍历

	/**
	 * 设置被遍历的二叉树
	 * 
	 * @param binaryRoot
	 */
	public FillNodeLevelIndexTraver(IBTreeNode<?> binaryRoot) {
		this.binaryRoot = binaryRoot;
	}

	/**
	 * 设置被遍历的多叉树
	 * 
	 * @param nodeList
	 */
	public FillNodeLevelIndexTraver(List<ILinkedNaryTreeNode<?>> nodeList) {
		this.nodeList = nodeList;
	}

	@Override
	protected ITreeNode<?> getRootNode()
	{
		// Each constructor sets only one field, so the binary root is used whenever it was given.
		if (null != binaryRoot) {
			return binaryRoot;
		}
		
		// An empty list or a null first element gives null, and traverse then logs an error and
		// visits nothing.
		if (null != nodeList && 0 != nodeList.size() && null != nodeList.get(0)) {
			return nodeList.get(0);
		}
		return null;
	}

	@Override
	protected void traverseNode(ITreeNode<?> node) {
		// The index counts visits from 0 in walk order, and the level is 0 for the start node and
		// its brothers.
		node.setNodeIndex(this.getCurNodeIndex());
		node.setNodeLevel(this.getCurNodeLevel());
	}
}
