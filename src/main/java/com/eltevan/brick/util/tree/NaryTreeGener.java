/*
 * Builds an N-ary forest from nodes added one at a time in any order, each naming its own id and
 * its parent's id. addNode indexes every node in nodesById and either links it under a parent that
 * is already indexed or parks it in rootNodes, rejecting empty ids, duplicates, self-parents and
 * parent chains that would loop. getNaryTree later moves parked roots under parents that have
 * since arrived and then sets sibling links, optionally sorted, across the whole forest. The dirty
 * flag makes that rebuild run only after additions.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 构造N叉树的类<BR>
 * 重载方法addNode(T node)用于构造N树，无需用户对树节点之间的
 * 关系进行额外的操作，只需提交普通的T类型的节点对象。
 * 父节点尚未添加的节点先放入root节点链表，已添加父节点的节点
 * 直接建立父子关系，然后在getTree()方法中重新调整树结构
 * 和树节点之间的兄弟关系，返回根节点链表
 */
public class NaryTreeGener<T extends ILinkedNaryTreeNode<?>> extends
        AbstractTreeGener<T> implements IPublished {

	private static final Logger logger = Logger.getLogger(NaryTreeGener.class);
	
	/**
	 * Every accepted node keyed by id; serves parent lookups, the duplicate check and the cycle
	 * walk.
	 */
	private final Map<String, T> nodesById = new HashMap<String, T>();

	/**
	 * Nodes whose parent was absent when they were added; until getNaryTree runs, some of them may
	 * still be waiting for a late parent.
	 */
	private final List<T> rootNodes = new LinkedList<T>();
	
	/**
	 * Set by each successful addNode and cleared after a rebuild, so repeated getNaryTree calls
	 * with no new nodes skip the work.
	 */
	private boolean dirty = false;

	@Override
	public Object getTree() {
		return getNaryTree();
	}
	public List<T> getNaryTree() {
		if (dirty) {
			// Example: C with parent P is added before P, so C lands here, and P is then added as
			// a root. This pass finds P in nodesById, drops C from the roots and re-adds it under
			// P.
			for (int i = 0; i < rootNodes.size(); i++) {
				T node = rootNodes.get(i);
				String nodeid = node.getNodeid();
				String parentNodeid = node.getParentNodeid();
				
				if(parentNodeid==null || "".equals(parentNodeid) || nodesById.get(parentNodeid)==null){// 根节点
				}else{
					logger.debug(new StringBuilder("重构N叉树--删除根节点 NodeID:").append(
							nodeid).toString());
					// Stepping i back keeps the element after the removed one from being skipped,
					// and the id is unindexed first so addNode's duplicate check lets the node
					// back in.
					rootNodes.remove(i);
					i--;
					nodesById.remove(nodeid);
					addNode(node);
				}
			}
			
			// Sibling links are set only after the structure is final. Earlier links are
			// overwritten, and the first and last node of each list lose theirs.
			linkSiblings(rootNodes);
			
			dirty = false;
		}
		// The internal list itself is returned, not a copy.
		return rootNodes;
	}
	
	/**
	 * 构造树中的节点间兄弟关系，并递归所有子树兄弟节点
	 * 
	 * @param nodes
	 */
	private void linkSiblings(List<T> nodes) {
		if(nodes == null)
			return;
		
		// sortBrothers, orderType, DEC and nullOrdernoValue are inherited; sorting comes before
		// linking so the links follow the sorted order.
		if (this.sortBrothers) {
			Collections.sort(nodes, new NodeOrderComparator());
		}
		
		for (int i = 0; i < nodes.size(); i++) {
			ILinkedNaryTreeNode child = nodes.get(i);
			child.setLeftBrotherNode(i != 0 ? nodes.get(i-1) : null);
			child.setRightBrotherNode(i != nodes.size()-1 ? nodes.get(i+1) : null);
			List childrenNodes = child.getChildrenNodes();
			// A node with no children may return null, which ends the recursion for that branch.
			if (childrenNodes != null) {
				 linkSiblings(childrenNodes);
			}
		}
	}

	@Override
	public void addNode(T node) {
		if (node != null) {
			String parentNodeid = node.getParentNodeid();
			String nodeid = node.getNodeid();
			// 判断本次要添加的节点id是否合法
			if(nodeid==null || "".equals(nodeid)){
				logger.error("构造N叉树时添加的节点ID不能为空！");
				throw new AppException("构造N叉树时添加的节点ID不能为空！");
			}
			// 判断本次要添加的节点id在已添加的节点中是否唯一
			if(this.nodesById.get(nodeid) != null){
				String errorMsg = new StringBuilder("构造N叉树时ID为").append(nodeid).append("的节点不能重复添加！").toString();
				logger.error(errorMsg);
				throw new AppException(errorMsg);
			}
			
			
			if(parentNodeid!=null && parentNodeid.equals(nodeid)){
				String errorMsg = new StringBuilder("构造N叉树时ID为").append(nodeid).append("的节点其父节点是节点本身，不允许添加！").toString();
				logger.error(errorMsg);
				throw new AppException(errorMsg);
			}
			
			// A missing or blank parent id, or a parent not yet added, makes the node a root for
			// now; getNaryTree moves it if the parent turns up later.
			if (parentNodeid == null || "".equals(parentNodeid) || null==this.nodesById.get(parentNodeid)) {
				logger.trace(new StringBuilder("构造N叉树--添加根节点 NodeID:")
					.append(nodeid).toString());
				this.rootNodes.add(node);
				this.nodesById.put(nodeid, node);
				this.dirty = true;

			} else {
				
				// The cycle check runs only on this branch; parked roots get it when getNaryTree
				// re-adds them.
				if(this.wouldCreateCycle(node)){
					String errorMsg = new StringBuilder("构造N叉树时若添加ID为").append(nodeid).append("的节点到树中将会够成环形树，不允许添加该节点！").toString();
					logger.error(errorMsg);
					throw new AppException(errorMsg);
				}
				ILinkedNaryTreeNode parent = nodesById.get(parentNodeid);
				node.setParentNode(parent);
				parent.addChildNode(node);

				logger.trace(new StringBuilder("构造N叉树--添加节点 NodeID:")
						.append(nodeid).append("\tParentNodeID:").append(
								parentNodeid).toString());
				this.nodesById.put(nodeid, node);
				this.dirty = true;
			}
		}
	}
	
	
	private class NodeOrderComparator implements Comparator<ILinkedNaryTreeNode<?>> {
		@Override
		public int compare(ILinkedNaryTreeNode<?> o1, ILinkedNaryTreeNode<?> o2) {
			int result = 0;
			if (o1 == null) {
				// Null entries sort before any node, and the DEC check below reverses this as
				// well.
				result = o2 == null ? 0 : -1;
			} else if (o2 == null) {
				result = 1;
			} else {
				Integer o1No = o1.getNodeOrderno();
				Integer o2No = o2.getNodeOrderno();
				// A missing order number is replaced by nullOrdernoValue, so all such nodes sort
				// together at that value's position.
				o1No = o1No == null ? nullOrdernoValue : o1No;
				o2No = o2No == null ? nullOrdernoValue : o2No;
				result = o1No.compareTo(o2No);
			}
			// Example: order numbers 2 and 5 give -1, so 2 comes first; with DEC the sign flips
			// and 5 comes first.
			if (orderType == DEC) {
				result = -result;
			}
			return result;
		}

	}

	/**
	 * 判断当前添加的节点是否会构成环形树
	 * @param node
	 * @return boolean
	 */
	private boolean wouldCreateCycle(T node)
    {
		
		// Walks up from the intended parent by parent ids; if any ancestor names the new node as
		// its parent, linking would close a loop. Example: A is parked with parent B; adding B
		// with parent A finds A's parent id equal to B and returns true.
		ILinkedNaryTreeNode<?> parentNode = nodesById.get(node.getParentNodeid());
        while(parentNode != null)
        {
            if(node.getNodeid().equals(parentNode.getParentNodeid()))
            {
                return true;
            }
            parentNode = this.nodesById.get(parentNode.getParentNodeid());
        }
        return false;
    }
}
