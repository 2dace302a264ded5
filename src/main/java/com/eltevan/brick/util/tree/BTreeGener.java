/*
 * Builds a first-child, next-sibling binary tree from nodes that carry their own id and parent id.
 * addNode rejects empty ids, duplicates, self-parents and parent chains that loop back. It links a
 * node under its parent when that parent is already registered, and otherwise queues it as a root;
 * nodesById and rootNodes keep this state between calls. getBTree then relinks queued roots whose
 * parent has since arrived, sorts the remaining roots if asked, chains them by right links and
 * returns the first. With sortBrothers on, brothers are kept in order on insertion by orderType,
 * with nullOrdernoValue used for null order numbers.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <b>描述: 构造二叉树</b><br>
 * <b>功能: 实现了IBTreeNode类型的二叉树创建过程</b><br>
 * <b>组件: </b>IBTreeNode
 */
public class BTreeGener<T>
    extends
        AbstractTreeGener<IBTreeNode<T>>
    implements
        IPublished {

	private static final Logger log = Logger.getLogger(BTreeGener.class);

	/**
	 * Set whenever a node is queued as a root, so getBTree knows some root may now have its parent
	 * present.
	 */
	private boolean rootsPendingReattach = false;

	/**
	 * 装载所构造树中所有节点 key为所装载的节点ID,value为所装载的节点
	 */
	private final Map<String, IBTreeNode<T>> nodesById = new HashMap<String, IBTreeNode<T>>();

	/**
	 * 装载所构造树中的根节点
	 */
	private final List<IBTreeNode<T>> rootNodes = new LinkedList<IBTreeNode<T>>();

	
	/**
	 * <code>addNode</code>将已重置过的节点加入到二叉树中；<br>
	 * 将此节点挂在所对应的父节点下，即遵循“右链二叉树”原理；<br>
	 * 若有指定兄弟节点排序，则将新增的节点即按指定的顺序插入，<br>
	 * 从而在新增节点时就已构造出“右链二叉树”，从而不用再进行处理；<BR>
	 * 若没有指定兄弟节点排序，则将新增的节点追加到同一父节点的子节点尾部， <br>
	 * 生成相应的“右链二叉树”供外部访问；<br>
	 * 
	 * @param newNode
	 *            待新增的节点
	 */
	@Override
	public void addNode(IBTreeNode<T> newNode) {
		// A null node is ignored without error.
		if (null == newNode)
			return;

		String newNodeid = newNode.getNodeid();
		String parentNodeid = newNode.getParentNodeid();

		// Only the node id must be non-empty; a null or empty parent id makes the node a root.
		if (null == newNodeid || "".equals(newNodeid)) {
			log.error("构造二叉树时添加的节点ID不能为空！");
			throw new AppException("构造二叉树时添加的节点ID不能为空！");
		}
		
		else if (null != this.nodesById.get(newNodeid)) {
			String errMsg = new StringBuilder().append("构造二叉树时ID为").append(
					newNodeid).append("的节点不能重复添加！").toString();
			log.error(errMsg);
			throw new AppException(errMsg);
		}
		
		else if (null != parentNodeid && parentNodeid.equals(newNodeid)) {
			String errMsg = new StringBuilder().append("构造二叉树时ID为").append(
					newNodeid).append("的节点其父节点是节点本身，不允许添加！").toString();
			log.error(errMsg);
			throw new AppException(errMsg);
		}
		
		else if (null != parentNodeid && !"".equals(parentNodeid)
				&& null != this.nodesById.get(parentNodeid)) {
			// Checked before linking, because once linked the loop could not be undone.
			if (wouldCreateCycle(newNode)) {
				String errMsg = new StringBuilder().append("构造二叉树时若添加ID为").append(
						newNodeid).append("的节点到树中将会够成环形树，不允许添加该节点！").toString();
				log.error(errMsg);
				throw new AppException(errMsg);
			}
			IBTreeNode<T> parent = this.nodesById.get(parentNodeid);
			log.debug(new StringBuilder().append(
					"构造二叉树--添加节点 NodeID:").append(newNodeid).append(
					"\tParentNodeID:").append(parentNodeid).toString());

			if (this.sortBrothers) {
				addSortedChild(parent, newNode);
			}
			else {
				appendChild(parent, newNode);
			}
			// 该节点已经挂到相应父节点下了
		}
		
		else {// 父节点尚不存在，作为根节点添加
			// Roots get the default order number here because getBTree compares root order numbers
			// with compareTo when sorting.
			if (this.sortBrothers && null == newNode.getNodeOrderno())
				newNode.setNodeOrderno(this.nullOrdernoValue);
			log.debug(new StringBuilder().append(
					"构造二叉树--添加根节点 NodeID:").append(newNodeid).toString());
			// Unsorted roots keep arrival order; getBTree chains them in this list's order.
			this.rootNodes.add(newNode);
			this.rootsPendingReattach = true;
		}
		
		// Registered only after every check passes, so a rejected node leaves no trace, and later
		// duplicate and cycle checks see this node.
		this.nodesById.put(newNodeid, newNode);
	}

	/**
	 * <code>getBTree</code>获取所构造的“右链二叉树”;<br>
	 * 若有指定兄弟节点排序，则在前面新增节点时就已经遵循了排序；<br>
	 * getBTree操作的原理是将每一层的根节点分别作为独立的二叉树根，按照一般“右链二叉树”的原则，<br>
	 * 将各根节点即各独立的二叉树串联起来，尤其是确定这些独立二叉树各自的“叶子节点” ；<br>
	 * 若没有指定兄弟节点的排序，则就将每一层所构成的二叉树之间通过同一层中的每个根节点即可；
	 * 
	 * @return 根节点
	 */
	public IBTreeNode<T> getBTree() {
		// 若根节点的父节点在其后被加入，则将该根节点从根列表移除并重新加入到树中
		if (this.rootsPendingReattach) {
			// The node is removed from nodesById before addNode, so the duplicate check passes.
			// Its parent now exists, so it is linked as a child rather than queued again, without
			// the right link to other roots that an earlier getBTree gave it. The i-- keeps the
			// next root from being skipped after remove.
			for (int i = 0; i < this.rootNodes.size(); i++) {
				IBTreeNode<T> node = this.rootNodes.get(i);
				String nodeid = node.getNodeid();
				String parentNodeid = node.getParentNodeid();
				// Only roots whose parent is now registered move; a root whose parent never
				// arrives stays top level.
				if (null != parentNodeid && !"".equals(parentNodeid)
						&& null != this.nodesById.get(parentNodeid)) {

					log.debug(new StringBuilder().append(
							"重构二叉树--删除根节点 NodeID:").append(nodeid).toString());
					this.rootNodes.remove(i);
					i--;
					this.nodesById.remove(nodeid);
					node.setRightChildNode(null);
					// The node's left link is kept, so its whole subtree moves under the new
					// parent with it.
					this.addNode(node);
				}
			}
			// Relinked nodes now have a registered parent, so re-adding them never queues them
			// again, and one pass is enough.
			this.rootsPendingReattach = false;
		}

		/* 至此,rootNodes中装载了各相互独立的子树的根节点，将这些子树连接起来 */
		IBTreeNode<T>[] bnodes = new IBTreeNode[this.rootNodes.size()];
		this.rootNodes.toArray(bnodes);

		// Swaps happen only on strict comparison, so roots with equal order numbers keep arrival
		// order; ascending roots numbered 3, 1, 3 become 1, 3, 3.
		if (this.sortBrothers) {
			// 对根节点进行冒泡排序
			for (int i = 0; i < bnodes.length - 1; i++) {
				for (int j = 0; j < bnodes.length - i - 1; j++) {
					Integer curNodeOrderno = bnodes[j].getNodeOrderno();
					Integer afterNodeOrderno = bnodes[j + 1].getNodeOrderno();
					if (this.orderType == INC) { // 升序是从小到大
						if (curNodeOrderno.compareTo(afterNodeOrderno) > 0) {
							IBTreeNode<T> itmp = bnodes[j];
							bnodes[j] = bnodes[j + 1];
							bnodes[j + 1] = itmp;
						}
					}
					else if (curNodeOrderno.compareTo(afterNodeOrderno) < 0) {
						IBTreeNode<T> itmp = bnodes[j];
						bnodes[j] = bnodes[j + 1];
						bnodes[j + 1] = itmp;
					}
				}
			}
		}
		// 连接独立树
		for (int i = 0; i < bnodes.length; i++) {
			// Roots are chained through right links, like siblings. The last root's right link is
			// cleared, as an earlier getBTree may have linked it to another root.
			bnodes[i].setRightChildNode(i != bnodes.length - 1 ? bnodes[i + 1] : null);
		}
		// If no node was added, there is no tree.
		return bnodes.length == 0 ? null : bnodes[0];
	}

	/**
	 * <code>insertDescending</code> 将当前要添加的节点插入当前根节点之后, 以兄弟节点降序排列；
	 * 
	 * @param node
	 *            根节点
	 * @param newNode
	 *            当前要添加的节点对象
	 * @return 根节点
	 */
	private IBTreeNode<T> insertDescending(
			IBTreeNode<T> node,
			IBTreeNode<T> newNode) {

		// Walks the right-linked brother chain from the current first child and inserts before the
		// first brother with a strictly smaller number, so equal numbers go after existing ones:
		// chain 5, 3, 3 plus 4 gives 5, 4, 3, 3; plus 3 gives 5, 3, 3, 3.
		Integer curNodeOrderno = node.getNodeOrderno();
		Integer newNodeOrderno = newNode.getNodeOrderno();

		// A new largest number becomes the head, which is why the head is returned and the caller
		// resets the parent's left link.
		if (newNodeOrderno.compareTo(curNodeOrderno) > 0) {// 若当前节点的序号大于根节点的序号，作为根节点
			newNode.setRightChildNode(node);
			node = newNode;
		}
			
		else {
			if (node.getRightChildNode() != null) {
				IBTreeNode<T> parent = node;
				IBTreeNode<T> curNode = parent.getRightChildNode();

				while (curNode != null) {
					if (newNodeOrderno.compareTo(curNode.getNodeOrderno()) > 0) {
						newNode.setRightChildNode(curNode);
						parent.setRightChildNode(newNode);
						return node;
					}
					else {
						parent = curNode;
						curNode = parent.getRightChildNode();
						if (curNode == null) {
							// After appending at the tail, curNode is null and the loop ends,
							// falling through to return the unchanged head.
							parent.setRightChildNode(newNode);
						}
					}
				}
			}
			else {
				node.setRightChildNode(newNode);
			}
		}

		return node;
	}

	/**
	 * <code>insertAscending</code> 将当前要添加的节点插入当前根节点之后, 以兄弟节点递增排列；
	 * 
	 * @param node
	 *            根节点
	 * @param newNode
	 *            当前要添加的节点对象
	 * @return 根节点
	 */
	private IBTreeNode<T> insertAscending(
			IBTreeNode<T> node,
			IBTreeNode<T> newNode) {
		// Mirror of insertDescending: inserts before the first brother with a strictly larger
		// number, so chain 1, 4 plus 2 gives 1, 2, 4, plus 9 appends at the tail, and equal
		// numbers keep arrival order.
		Integer curNodeOrderno = node.getNodeOrderno();
		Integer newNodeOrderno = newNode.getNodeOrderno();

		// A new smallest number becomes the head of the chain.
		if (newNodeOrderno.compareTo(curNodeOrderno) < 0) {// 若当前节点的序号小于根节点的序号，作为根节点
			newNode.setRightChildNode(node);
			node = newNode;
		}
			
		else {
			if (null != node.getRightChildNode()) {
				IBTreeNode<T> parent = node;
				IBTreeNode<T> curNode = parent.getRightChildNode();
				while (curNode != null) {
					if (newNodeOrderno.compareTo(curNode.getNodeOrderno()) < 0) {
						newNode.setRightChildNode(curNode);
						parent.setRightChildNode(newNode);
						return node;
					}
					else {
						parent = curNode;
						curNode = parent.getRightChildNode();
						if (curNode == null) {
							parent.setRightChildNode(newNode);
						}
					}
				}
			}
			else {
				node.setRightChildNode(newNode);
			}
		}
		return node;
	}

	/**
	 * 将兄弟节点按序号进行排序后加入到父节点下
	 * 
	 * @param parent
	 *            加入节点的父节点
	 * @param child
	 *            加入子节点
	 * 
	 * @return void
	 */
	private void addSortedChild(IBTreeNode<T> parent, IBTreeNode<T> child) {
		child.setParentNode(parent);

		// Gives null order numbers the default before any compareTo runs, so a node without a
		// number sorts as nullOrdernoValue (largest int by default, so last when ascending).
		if (this.sortBrothers && child.getNodeOrderno() == null)
			child.setNodeOrderno(this.nullOrdernoValue);

		// The parent's left link holds the first child; the other children hang off it by right
		// links.
		IBTreeNode<T> childNode = parent.getLeftChildNode();

		// 若该父节点下还没有子节点，则当前要添入的节点直接作为其唯一的子节点
		if (childNode == null) {
			parent.setLeftChildNode(child);
		}
			
		// 若该父节点下已有子节点，则将当前要添入的节点插入到已有的子节点中，并将该子节点设置为父节点的子节点
		else {
			// Both helpers return the head of the chain, which may now be the new child, so the
			// left link is always rewritten.
			if (this.orderType == INC) {
				parent.setLeftChildNode(insertAscending(childNode, child));
			}

			else {
				parent.setLeftChildNode(insertDescending(childNode, child));
			}
		}
	}

	/**
	 * 将节点挂在最后一个子节点下
	 * 
	 * @param parent
	 *            加入节点的父节点
	 * @param child
	 *            加入子节点
	 * 
	 * @return void
	 */
	private void appendChild(IBTreeNode<T> parent, IBTreeNode<T> child) {
		child.setParentNode(parent);
		// Without sorting, children keep arrival order; reaching the tail walks every existing
		// brother on each add.
		IBTreeNode<T> childNode = parent.getLeftChildNode();
		if (childNode != null) {
			// 已有子节点
			while (null != childNode.getRightChildNode())
				childNode = childNode.getRightChildNode();
			childNode.setRightChildNode(child);
		}
		else {
			parent.setLeftChildNode(child);
		}
	}

	/**
	 * <code>wouldCreateCycle</code> 判断向树中添加当前节点，是否会形成环形树
	 * 
	 * @return 是否会形成环
	 */
	private boolean wouldCreateCycle(IBTreeNode<T> node) {
		// Climbs from the intended parent through registered ancestors; if any ancestor names the
		// new node as its parent, linking would close a loop. A queued with parent C, B added
		// under A, then C with parent B: B's parent is A, A's parent is C, so true. The climb
		// stops at the first parent id not in nodesById.
		IBTreeNode<T> currentNode = this.nodesById.get(node.getParentNodeid());
		while (currentNode != null) {
			if (node.getNodeid().equals(currentNode.getParentNodeid()))
				return true;
			else
				currentNode = this.nodesById.get(currentNode.getParentNodeid());
		}
		return false;
	}

	/**
	 * Same result as getBTree, including relinking and sorting of roots.
	 */
	@Override
	public Object getTree() {
		return getBTree();
	}
}
