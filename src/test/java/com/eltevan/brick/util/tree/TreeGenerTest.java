/*
 * Builds trees from flat UniversalTreeNode lists with BTreeGener, which links first children and
 * next brothers, and with NaryTreeGener, which keeps child lists and brother links.
 * FillNodeLevelIndexTraver walks the result and writes each node's visit index and depth back into
 * the same node objects. The tests check sibling sorting, nodes whose parent arrives late, and
 * rejection of duplicates, cycles and self-parents.
 */
package com.eltevan.brick.util.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeGenerTest {

	/** r has children a (order 2) and b (order 1); c under a is added before a. */
	static List<UniversalTreeNode<String>> nodes() {
		List<UniversalTreeNode<String>> nodes = new ArrayList<UniversalTreeNode<String>>();
		// The arguments are id, parent id, sibling order and data, and a null parent makes a root.
		nodes.add(new UniversalTreeNode<String>("r", null, 1, "root"));
		nodes.add(new UniversalTreeNode<String>("c", "a", 1, "c"));
		nodes.add(new UniversalTreeNode<String>("a", "r", 2, "a"));
		nodes.add(new UniversalTreeNode<String>("b", "r", 1, "b"));
		return nodes;
	}

	static String indexesAndLevels(List<UniversalTreeNode<String>> nodes) {
		StringBuilder sb = new StringBuilder();
		for (UniversalTreeNode<String> node : nodes) {
			// Writes each node as id, index, "/", level, in list order rather than visit order.
			sb.append(node.getNodeid()).append(node.getNodeIndex()).append('/').append(node.getNodeLevel()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void binaryTreeLinksLeftChildRightSiblingInOrder() {
		List<UniversalTreeNode<String>> nodes = nodes();
		BTreeGener<String> gener = new BTreeGener<String>();
		// Sorting brothers puts b (order 1) ahead of a (order 2).
		gener.setSortBrothers(true);
		for (UniversalTreeNode<String> node : nodes) {
			gener.addNode(node);
		}
		IBTreeNode<String> root = gener.getBTree();
		assertEquals("r", root.getNodeid());
		// The left link is the first child and the right link is the next brother, so a hangs to
		// the right of b.
		assertEquals("b", root.getLeftChildNode().getNodeid());
		assertEquals("a", root.getLeftChildNode().getRightChildNode().getNodeid());
		assertEquals("c", root.getLeftChildNode().getRightChildNode().getLeftChildNode().getNodeid());

		FillNodeLevelIndexTraver traver = new FillNodeLevelIndexTraver(root);
		traver.setTravType(AbstractTreeTraversaler.TravOrder.PREORDER);
		traver.traverse();
		// Pre-order visits r, b, a, c, giving indexes 0 to 3, while levels count tree depth, so c
		// is at level 2.
		assertEquals("r0/0 c3/2 a2/1 b1/1", indexesAndLevels(nodes));
		// Post-order walks a node's later brothers before the node itself.
		traver.setTravType(AbstractTreeTraversaler.TravOrder.POSTORDER);
		traver.traverse();
		// The visit order is c, a, b, r.
		assertEquals("r3/0 c0/2 a1/1 b2/1", indexesAndLevels(nodes));

		try {
			// An id already in the tree is refused, even with a different order.
			gener.addNode(new UniversalTreeNode<String>("a", "r", 3, "again"));
			fail();
		} catch (AppException e) {
			assertEquals("构造二叉树时ID为a的节点不能重复添加！", e.getMessage());
		}
		// Node x names a parent that is not present, so it waits at the root level.
		gener.addNode(new UniversalTreeNode<String>("x", "y", 1, "x"));
		try {
			// Adding y under x would close the loop x to y to x.
			gener.addNode(new UniversalTreeNode<String>("y", "x", 1, "y"));
			fail();
		} catch (AppException e) {
			assertEquals("构造二叉树时若添加ID为y的节点到树中将会够成环形树，不允许添加该节点！", e.getMessage());
		}
	}

	@Test
	public void parentsAddedAfterAFetchTakeTheirChildrenFromTheRoots() {
		BTreeGener<String> binary = new BTreeGener<String>();
		binary.addNode(new UniversalTreeNode<String>("a", "p", 1, "a"));
		binary.addNode(new UniversalTreeNode<String>("b", null, 1, "b"));
		// Before p exists, a sits among the roots, with b as its right brother.
		assertEquals("b", binary.getBTree().getRightChildNode().getNodeid());
		binary.addNode(new UniversalTreeNode<String>("p", null, 1, "p"));
		IBTreeNode<String> p = binary.getBTree().getRightChildNode();
		// Adding p moves a from the roots under it.
		assertEquals("a", p.getLeftChildNode().getNodeid());
		// Once under p, a no longer links to b.
		assertNull(p.getLeftChildNode().getRightChildNode());

		NaryTreeGener<UniversalTreeNode<String>> nary = new NaryTreeGener<UniversalTreeNode<String>>();
		nary.addNode(new UniversalTreeNode<String>("a", "p", 1, "a"));
		nary.addNode(new UniversalTreeNode<String>("b", null, 1, "b"));
		assertEquals("b", nary.getNaryTree().get(0).getRightBrotherNode().getNodeid());
		nary.addNode(new UniversalTreeNode<String>("p", null, 1, "p"));
		List<UniversalTreeNode<String>> roots = nary.getNaryTree();
		// With a gone from the roots, b comes first and has no left brother.
		assertNull(roots.get(0).getLeftBrotherNode());
		assertNull(roots.get(1).getChildrenNodes().get(0).getRightBrotherNode());
	}

	@Test
	public void naryTreeKeepsChildListsAndBrotherLinks() {
		List<UniversalTreeNode<String>> nodes = nodes();
		NaryTreeGener<UniversalTreeNode<String>> gener = new NaryTreeGener<UniversalTreeNode<String>>();
		gener.setSortBrothers(true);
		// DEC reverses the sort, so a (order 2) comes before b (order 1).
		gener.setOrderType(AbstractTreeGener.DEC);
		for (UniversalTreeNode<String> node : nodes) {
			gener.addNode(node);
		}
		List<UniversalTreeNode<String>> roots = gener.getNaryTree();
		assertEquals(1, roots.size());
		UniversalTreeNode<String> root = roots.get(0);
		assertEquals("a", root.getChildrenNodes().get(0).getNodeid());
		assertSame(root.getChildrenNodes().get(1), root.getChildrenNodes().get(0).getRightBrotherNode());
		assertSame(root.getChildrenNodes().get(0), root.getChildrenNodes().get(1).getLeftBrotherNode());
		// Parent links are set even though c was added before its parent a.
		assertSame(root, nodes.get(1).getParentNode().getParentNode());

		new FillNodeLevelIndexTraver(new ArrayList<ILinkedNaryTreeNode<?>>(roots)).traverse();
		// Without setTravType, children are numbered before their parent: c0, a1, b2, r3, with a
		// ahead of b as DEC ordered them.
		assertEquals("r3/0 c0/2 a1/1 b2/1", indexesAndLevels(nodes));
		try {
			// A node that names itself as parent is refused.
			gener.addNode(new UniversalTreeNode<String>("s", "s", 1, "self"));
			fail();
		} catch (AppException e) {
			assertEquals("构造N叉树时ID为s的节点其父节点是节点本身，不允许添加！", e.getMessage());
		}
	}
}
