/*
 * Walks a tree held as first-child and next-brother links, calling traverseNode on each node while
 * keeping a running visit index and depth that subclasses read through getCurNodeIndex and
 * getCurNodeLevel. traverse resets both counters, takes the start node from getRootNode and picks
 * one of three recursive walks by travType. travNodeAfterTravChildren is an empty hook called once
 * a node's children are done.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

import org.apache.log4j.Logger;

/**
 * 树遍历器的抽象类，该类包含子类必须实现的获得树根节点的方法和遍历节点处理的方法；<br>
 * 另外可选的实现在在遍历完所有的子节点后获取当前遍历节点的相关信息的travNodeAfterTravChildren方法
 * 
 * 
 */
public abstract class AbstractTreeTraversaler<T extends ITreeNode<?>>
    implements IPublished {
	protected final static Logger logger = Logger.getLogger(AbstractTreeTraversaler.class);

	/**
	 * 树遍历方式：前序、中序、后序<br>
	 * 默认采用中序遍历树
	 */
	private int travType = TravOrder.INORDER;

	/**
	 * 当前遍历的节点层级
	 */
	private int curNodeLevel = 0;

	/**
	 * 当前遍历的节点顺序
	 */
	private int curNodeIndex = 0;

	protected int getCurNodeIndex()
	{
		return curNodeIndex;
	}

	protected int getCurNodeLevel()
	{
		return curNodeLevel;
	}

	/**
	 * 获得待遍历的树的根节点
	 * 
	 * @return
	 */
	abstract protected T getRootNode();

	public int getTravType()
	{
		return travType;
	}

	public void setTravType(int travType)
	{
		this.travType = travType;
	}

	/**
	 * 调用此函数进行节点遍历
	 */
	public void traverse()
	{
		// The counters are instance state, so each call starts numbering again from 0; without
		// this a reused traverser would continue from the last walk.
		this.curNodeLevel = 0;
		this.curNodeIndex = 0;

		T root = getRootNode();
		if (null == root)
		{
			logger.error("遍历树时getRootNode()方法获得的根节点为空，无法遍历！");
			return;
		}
		// Only PREORDER and POSTORDER are tested; INORDER or any other int falls through to the
		// in-order walk.
		if (TravOrder.PREORDER == travType)
		{
			logger.trace("前序遍历树...");
			traversePreOrder(root);
		}
		else if (TravOrder.POSTORDER == travType)
		{
			logger.trace("后序遍历树...");
			traversePostOrder(root);
		}
		else
		{
			logger.trace("中序遍历树...");
			traverseInOrder(root);
		}
	}

	/**
	 * 遍历节点并可序列化该节点的相关信息<br>
	 * 其中实现的功能有：填充节点的顺序、层级值
	 * 
	 * @param node 待遍历的树的节点
	 */
	abstract protected void traverseNode(ITreeNode<?> node);

	/**
	 * Root R with children A and B gives R index 0 level 0, A 1, B 2, both at level 1.
	 */
	private void traversePreOrder(ITreeNode<?> node)
	{
		logger.trace(new StringBuilder().append("遍历节点--Level:").append(
					this.getCurNodeLevel()).append(
					"\tID:").append(node.getNodeid()).append("\tParentNodeID:").append(
					node.getParentNodeid()).append("\tNodeIndex:").append(this.getCurNodeIndex()).toString());
		traverseNode(node);
		
		// The index is taken before the children are walked, so a parent gets a lower index than
		// its descendants.
		curNodeIndex++;

		if (node.hasChildNode())
		{
			curNodeLevel++;
			traversePreOrder(node.getFirstChildNode());
			curNodeLevel--;
		}
		
		travNodeAfterTravChildren(node);

		// Brothers recurse at the same level, so the start node's own brothers (other roots
		// chained by right links) are walked too; call depth grows with the number of brothers as
		// well as with tree depth.
		if (node.hasBrotherNode())
			traversePreOrder(node.getFirstBrotherNode());
	}

	/**
	 * In preorder the node already has its index here; in the other two walks it does not yet.
	 */
	protected void travNodeAfterTravChildren(ITreeNode<?> node)
	{
		/**
		 * 若要获取在遍历完所有节点后，当前所遍历的节点的相关信息，则在此处可获取相应信息；<br>
		 * 若不是特殊需求，则没必要进行处理
		 */
	}

	/**
	 * The node is visited only after its later brothers return, so brothers come out last first:
	 * leaf brothers A, B, C get indexes 2, 1, 0.
	 */
	private void traversePostOrder(ITreeNode<?> node)
	{
		if (node.hasChildNode())
		{
			curNodeLevel++;
			traversePostOrder(node.getFirstChildNode());
			curNodeLevel--;
		}
		
		travNodeAfterTravChildren(node);
		
		if (node.hasBrotherNode())
			traversePostOrder(node.getFirstBrotherNode());

		logger.trace(new StringBuilder().append("遍历节点--Level:").append(
					this.getCurNodeLevel()).append(
					"\tID:").append(node.getNodeid()).append("\tParentNodeID:").append(
					node.getParentNodeid()).append("\tNodeIndex:").append(this.getCurNodeIndex()).toString());
		traverseNode(node);

		curNodeIndex++;
	}

	/**
	 * A node is visited after its children and before its later brothers: root R with children A
	 * and B gives A 0, B 1, R 2.
	 */
	private void traverseInOrder(ITreeNode<?> node)
	{
		if (node.hasChildNode())
		{
			curNodeLevel++;
			traverseInOrder(node.getFirstChildNode());
			curNodeLevel--;
		}

		logger.trace(new StringBuilder().append("遍历节点--Level:").append(
					this.getCurNodeLevel()).append(
					"\tID:").append(node.getNodeid()).append("\tParentNodeID:").append(
					node.getParentNodeid()).append("\tNodeIndex:").append(this.getCurNodeIndex()).toString());
		traverseNode(node);

		curNodeIndex++;

		if (node.hasBrotherNode())
			traverseInOrder(node.getFirstBrotherNode());
	}

	/**
	 * Only the values matter to traverse, which compares travType with PREORDER and POSTORDER.
	 */
	public interface TravOrder
	    extends
	        IPublished {
		/**
		 * 前序遍历方式
		 */
		int PREORDER = -1;

		/**
		 * 中序遍历方式
		 */
		int INORDER = 0;

		/**
		 * 后序遍历方式
		 */
		int POSTORDER = 1;

	}
}
