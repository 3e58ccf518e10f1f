/*
 * Generic store for a tree built bottom-up by pairwise merges. mergedList holds each parent in the
 * order merges created it, so its last entry is the root, and nodeList holds every registered
 * node. merge appends to both lists, while the list-based constructor rebuilds nodeList from a
 * finished merge list. cutOff walks the merges backwards from the root to pick k subtrees, and
 * print draws the tree as text. Subclasses decide how a parent is made through createParent.
 */
package ucd.mlg.clustering.hierarchical.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import ucd.mlg.util.StringUtils;

public abstract class BinaryTree<T extends BinaryTreeNode> {

	protected ArrayList<T> mergedList;
	protected ArrayList<T> nodeList;

	public BinaryTree(ArrayList<T> mergedList, ArrayList<T> nodeList) {
		this.mergedList = mergedList;
		this.nodeList = nodeList;
	}

	/**
	 * Seeds nodeList with the root, then adds each merge's children once; every non-root parent is
	 * reached as a child of a later merge. Reversing the list puts the root last.
	 */
	public BinaryTree(ArrayList<T> mergedList) {
		this.mergedList = mergedList;
		this.nodeList = new ArrayList<T>();
		T rootNode = getRootNode();
		nodeList.add(rootNode);
		BinaryTreeNode parent, left, right;
		for (T obj : mergedList) {
			parent = obj;
			left = parent.getLeftChild();
			right = parent.getRightChild();
			if (!nodeList.contains(left)) {
				nodeList.add((T) left);
			}
			if (!nodeList.contains(right)) {
				nodeList.add((T) right);
			}
		}
		Collections.reverse(nodeList);
	}

	public BinaryTree() {
		this(new ArrayList<T>(), new ArrayList<T>());
	}

	@SuppressWarnings({"unchecked"})
	public T getRootNode() {
		if (mergedList.isEmpty()) {
			return null;
		}
		return mergedList.get(mergedList.size() - 1);
	}

	public int getHeight() {
		return getRootNode().getHeight();
	}

	/**
	 * Rejects null children, registers them if new, then links both to the new parent before
	 * appending it. createParent runs before the append, so it sees the merge count without this
	 * merge.
	 */
	public T merge(T left, T right) {
		if (left == null) {
			throw new NullPointerException("Cannot merge NULL left node");
		}
		if (right == null) {
			throw new NullPointerException("Cannot merge NULL right node");
		}
		if (!nodeList.contains(left)) {
			nodeList.add(left);
		}
		if (!nodeList.contains(right)) {
			nodeList.add(right);
		}
		T parent = createParent(left, right);
		left.setParent(parent);
		right.setParent(parent);
		mergedList.add(parent);
		nodeList.add(parent);
		return parent;
	}

	/**
	 * Splits top-down: starting from [root], each merge from newest to oldest is replaced by its
	 * children until k nodes remain. With merges X1(a,b), X2(c,d), X3(X1,X2) and k=3, [X3] becomes
	 * [X1,X2], then [X1,c,d]. With no more than k leaves, all leaves are returned, possibly fewer
	 * than k.
	 */
	public ArrayList<T> cutOff(int k) {
		if (getLeafCount() <= k) {
			return getLeafNodes();
		}
		ArrayList<T> clusterNodes = new ArrayList<T>();
		clusterNodes.add(getRootNode());
		for (int i = mergedList.size() - 1; i >= 0 && clusterNodes.size() < k; i--) {
			T parent = mergedList.get(i);
			if (clusterNodes.contains(parent)) {
				clusterNodes.remove(parent);
			}
			T left = (T) parent.getLeftChild();
			if (left != null) {
				clusterNodes.add(left);
			}
			T right = (T) parent.getRightChild();
			if (right != null) {
				clusterNodes.add(right);
			}
			if (clusterNodes.size() >= k) {
				break;
			}
		}
		System.out.printf("Cutoff=%d Nodes=%d Leaves=%d MergeList=%d clusterNodes=%d\n", k, getNodeCount(), getLeafCount(), mergedList.size(), clusterNodes.size());

		return clusterNodes;
	}

	public ArrayList<T> getMergeList() {
		return mergedList;
	}

	public ArrayList<T> getNodeList() {
		return nodeList;
	}

	public int getNodeCount() {
		return nodeList.size();
	}

	public ArrayList<T> getLeafNodes() {
		ArrayList<T> list = new ArrayList<T>();
		for (T node : getNodeList()) {
			if (node.isLeaf()) {
				list.add(node);
			}
		}
		return list;
	}

	public int getLeafCount() {
		int count = 0;
		for (T node : getNodeList()) {
			if (node.isLeaf()) {
				count++;
			}
		}
		return count;
	}

	public T getNode(String id) {
		Iterator<T> iterator = getNodeList().iterator();
		while (iterator.hasNext()) {
			T node = iterator.next();
			if (node.getId().equalsIgnoreCase(id)) {
				return node;
			}
		}
		return null;
	}

	protected abstract T createParent(T left, T right);

	/**
	 * Columns each tree level adds in the printed layout.
	 */
	static int sep = 3;

	public void print() {
		T node = getRootNode();
		HashMap<Integer,Integer> activeLevels = new HashMap<Integer,Integer>();
		traverse(node, maxHeight(node), -1, activeLevels);
	}

	/**
	 * Leaf label length plus sep, with each level above adding sep to its wider child; leaves a
	 * and bb under one parent give 4, 5 and 8. Non-leaf nodes must have both children.
	 */
	private int maxHeight(BinaryTreeNode node) {
		int h;
		if (!node.isLeaf()) {
			h = Math.max(maxHeight(node.getLeftChild()), maxHeight(node.getRightChild()));
		}
		else {
			h = node.toString().length();
		}
		return h + sep;
	}

	/**
	 * Prints in order: the left subtree above, the node line, then the right subtree below.
	 * isFirst is 1 for a left child, 0 for a right child and -1 for the root, which gets no '+'.
	 */
	private void traverse(BinaryTreeNode binaryTreeNode, int h, int isFirst, HashMap<Integer,Integer> activeLevels) {
		String s = "";
		if (!binaryTreeNode.isLeaf()) {
			traverse(binaryTreeNode.getLeftChild(), h - sep, 1, activeLevels);
			// This '|' sits at column h - sep, where the children's lines end in their '+' marks.
			s = StringUtils.create(' ', h - sep) + "|";
		}
		else {
			s = binaryTreeNode.toString() + " ";
		}
		while (s.length() < h) {
			s += "-";
		}
		// A left child opens column h, so the lines that follow carry a '|' there until its right
		// sibling closes it.
		if (isFirst >= 0) {
			s += "+";
			if (isFirst == 1) {
				activeLevels.put(h, 1);
			}
			else {
				if (activeLevels.containsKey(h)) {
					activeLevels.remove(h);
				}
			}
		}
		Set<Integer> keySet = activeLevels.keySet();
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		for (int i : keySet) {
			keyList.add(i);
		}
		// Ascending order lets the padding to each active column build on the one before.
		Collections.sort(keyList);
		for (int l : keyList) {
			if (s.length() < l) {
				while (s.length() < l) {
					s += " ";
				}
				s += "|";
			}
		}
		System.out.println(s);
		if (!binaryTreeNode.isLeaf()) {
			traverse(binaryTreeNode.getRightChild(), h - sep, 0, activeLevels);
		}
	}
}
