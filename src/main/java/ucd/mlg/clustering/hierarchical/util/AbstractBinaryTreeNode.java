/*
 * Shared base for binary tree nodes. It stores an id and a parent link, and derives leaf status,
 * height, depth and the subtree listing from the child getters that subclasses supply; subclasses
 * also supply setParent. Height recurses down through the children and depth recurses up through
 * the parents. toString yields the id, which BinaryTree.print uses as the leaf label.
 */
package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;

public abstract class AbstractBinaryTreeNode implements BinaryTreeNode {
	protected BinaryTreeNode parent;
	protected String id;

	public AbstractBinaryTreeNode(String id, BinaryTreeNode parent) {
		this.id = id;
		this.parent = parent;
	}

	public AbstractBinaryTreeNode(String id) {
		this(id, null);
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SuppressWarnings("unchecked")
	public BinaryTreeNode getParent() {
		return parent;
	}

	public boolean hasParent() {
		if (getParent() != null) {
			return true;
		}
		return false;
	}

	public boolean isLeaf() {
		return !hasLeftChild() && !hasRightChild();
	}

	public boolean hasLeftChild() {
		if (getLeftChild() != null) {
			return true;
		}
		return false;
	}

	public boolean hasRightChild() {
		if (getRightChild() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Counts edges on the longest downward path: a leaf gives 0, a parent of two leaves gives 1,
	 * and a one-child node adds 1 to that child's height.
	 */
	public int getHeight() {
		boolean hasLeft = hasLeftChild();
		boolean hasRight = hasRightChild();
		if (!(hasLeft || hasRight)) {
			return 0;
		}
		else {
			if (!hasRight) {
				return getLeftChild().getHeight() + 1;
			}
			else if (!hasLeft) {
				return getRightChild().getHeight() + 1;
			}
			else {
				return Math.max(getLeftChild().getHeight(), getRightChild().getHeight()) + 1;
			}
		}
	}

	/**
	 * Counts parent links up to the root, so the root gives 0; it relies on links set beforehand,
	 * as BinaryTree.merge does.
	 */
	public int getDepth() {
		if (!hasParent()) {
			return 0;
		}
		else {
			return getParent().getDepth() + 1;
		}

	}

	/**
	 * Lists descendants in pre-order, left subtree first; a root over leaves a and b yields [a,
	 * b], and a lone leaf yields itself.
	 */
	public Iterable<BinaryTreeNode> subNodes() {
		ArrayList<BinaryTreeNode> nodes = new ArrayList<BinaryTreeNode>();
		// The node itself is listed only when it is a leaf.
		if (isLeaf()) {
			nodes.add(this);
		}
		traversetoLeaves(this, nodes);
		return nodes;
	}

	/**
	 * Each child is added before its own subtree is visited.
	 */
	private static void traversetoLeaves(BinaryTreeNode node,
										 ArrayList<BinaryTreeNode> nodes) {
		if (node.hasLeftChild()) {
			nodes.add(node.getLeftChild());
			traversetoLeaves(node.getLeftChild(), nodes);
		}
		if (node.hasRightChild()) {
			nodes.add(node.getRightChild());
			traversetoLeaves(node.getRightChild(), nodes);
		}
	}

    @Override
	public String toString() {
		return getId();
	}

}
