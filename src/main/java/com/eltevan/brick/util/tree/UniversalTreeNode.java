/*
 * Holds one tree node's id, parent id, order number, level, index and payload, with links usable
 * both as an N-ary node (parent, child list, left and right siblings) and as a binary node (left
 * and right child). The right sibling and the right child share one field, so setting either
 * changes both views. The child list is created on the first addChildNode and stays null until
 * then.
 */
package com.eltevan.brick.util.tree;

import com.eltevan.commons.IPublished;

import java.util.LinkedList;
import java.util.List;

public class UniversalTreeNode<T> implements IPublished, ILinkedNaryTreeNode<T>, IBTreeNode<T> {
	private String nodeid;
	private String parentNodeid;
	private ITreeNode<T> parentNode;
	private Integer nodeLevel;
	private Integer nodeOrderno;
	private Integer nodeIndex;
	private T data;
	private List<ILinkedNaryTreeNode<T>> childrenNodes;
	private ILinkedNaryTreeNode<T> leftBrotherNode;// LeftNodeBR
	private IBTreeNode<T> leftChildNode;// LeftNodeBT
	/**
	 * Also serves as the binary right child through setRightChildNode and getRightChildNode.
	 */
	private ITreeNode<T> rightBrotherNode;// RightNodeBR

	/**
	 * Level and index stay null here and are only set through their setters.
	 */
	public UniversalTreeNode(String nodeid, String pnodeid, Integer order, T data){
		this.nodeid = nodeid;
		this.parentNodeid=pnodeid;
		this.nodeOrderno=order;
		this.data=data;
	}

	public UniversalTreeNode() {
	}

	/**
	 * Appends in call order; ordering by order number is left to whoever sorts the list
	 * afterwards, such as the tree builder.
	 */
	public void addChildNode(ILinkedNaryTreeNode<T> childNode) {
		if (this.childrenNodes == null) {
			this.childrenNodes = new LinkedList<ILinkedNaryTreeNode<T>>();
		}
		this.childrenNodes.add(childNode);
	}

	
	/**
	 * Returns the live list, or null before any child was added or a list was set.
	 */
	public List<ILinkedNaryTreeNode<T>> getChildrenNodes() {
		return this.childrenNodes;
	}

	
	public ITreeNode<T> getFirstBrotherNode() {
		return this.rightBrotherNode;
	}

	
	/**
	 * Prefers the N-ary child list over the binary left child. Example: a node with children [X,
	 * Y] and left child Z returns X.
	 */
	public ITreeNode<T> getFirstChildNode() {
		if(childrenNodes!=null){
			return this.childrenNodes.get(0);
		}else if(leftChildNode!=null){
			return this.leftChildNode;
		}
		return null;
	}

	
	public ILinkedNaryTreeNode<T> getLeftBrotherNode() {
		return this.leftBrotherNode;
	}

	public IBTreeNode<T> getLeftChildNode() {
		return this.leftChildNode;
	}

	
	public String getNodeid() {
		return this.nodeid;
	}

	public Integer getNodeIndex() {
		return this.nodeIndex;
	}

	public Integer getNodeLevel() {
		return this.nodeLevel;
	}

	
	public Integer getNodeOrderno() {
		return this.nodeOrderno;
	}

	
	public T getData() {
		return this.data;
	}

	
	public ITreeNode<T> getParentNode() {
		return this.parentNode;
	}

	
	public String getParentNodeid() {
		return this.parentNodeid;
	}

	
	public ILinkedNaryTreeNode<T> getRightBrotherNode() {
		// The cast fails at run time if the field was filled through setRightChildNode with a node
		// that is not an ILinkedNaryTreeNode.
		return (ILinkedNaryTreeNode) this.rightBrotherNode;
	}

	public IBTreeNode<T> getRightChildNode() {
		return (IBTreeNode) this.rightBrotherNode;
	}

	
	public boolean hasBrotherNode() {
		if (this.rightBrotherNode == null) {
			return false;
		}
		return true;
	}

	
	/**
	 * True when the child list exists, even if empty, or when a binary left child is set.
	 */
	public boolean hasChildNode() {
		if (getChildrenNodes() == null && getLeftChildNode() == null) {
			return false;
		}
		return true;
	}

	
	/**
	 * Stores the given list without copying, so later changes by the caller show through.
	 */
	public void setChildrenNodes(List<ILinkedNaryTreeNode<T>> childrenNodes) {
		this.childrenNodes = childrenNodes;
	}

	
	public void setLeftBrotherNode(ILinkedNaryTreeNode<T> brotherNode) {
		this.leftBrotherNode = brotherNode;
	}

	public void setLeftChildNode(IBTreeNode<T> childNode) {
		this.leftChildNode = childNode;
	}

	
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public void setNodeIndex(Integer nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	public void setNodeLevel(Integer nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	
	public void setNodeOrderno(Integer nodeOrderno) {
		this.nodeOrderno = nodeOrderno;
	}

	
	public void setData(T data) {
		this.data = data;
	}

	
	public void setParentNode(ITreeNode<T> parentNode) {
		this.parentNode = parentNode;
	}

	
	public void setParentNodeid(String parentNodeid) {
		this.parentNodeid = parentNodeid;
	}

	
	public void setRightBrotherNode(ILinkedNaryTreeNode<T> brotherNode) {
		this.rightBrotherNode = brotherNode;
	}

	/**
	 * Overwrites the right sibling too, since both share rightBrotherNode.
	 */
	public void setRightChildNode(IBTreeNode<T> childNode) {
		this.rightBrotherNode = childNode;
	}

	/**
	 * Prints only ids and scalar fields, so the linked parent, child and sibling nodes are not
	 * walked.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UniversalTreeNode [");
		sb.append("nodeid=").append(this.nodeid);
		sb.append(", parentNodeid=").append(this.parentNodeid);
		sb.append(", nodeLevel=").append(this.nodeLevel);
		sb.append(", nodeOrderno=").append(this.nodeOrderno);
		sb.append(", nodeIndex=").append(this.nodeIndex);
		sb.append(", data=").append(this.data);
		sb.append("]");

		return sb.toString();
	}
}
