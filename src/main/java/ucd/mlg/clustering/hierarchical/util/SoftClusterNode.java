/*
 * Soft cluster node whose membership is a weight vector indexed by object, with frequency, score
 * and split factor held as plain values that start at 0.0. The child setters also set the child's
 * parent link, and setParent accepts only SoftClusterNode parents. The minimum split factor of a
 * branch and a thresholded hard cluster are both derived from these values.
 */
package ucd.mlg.clustering.hierarchical.util;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.ClusterSet;

public class SoftClusterNode extends AbstractBinaryTreeNode {

	private SoftClusterNode leftChild;
	private SoftClusterNode rightChild;

	private double frequency;

	private Vector weights;

	private double score;

	private double splitFactor;

	/**
	 * Stores the children without setting their parent links, unlike setLeftChild and
	 * setRightChild.
	 */
	public SoftClusterNode(String id, Vector weights, SoftClusterNode parent, SoftClusterNode leftChild, SoftClusterNode rightChild) {
		super(id, parent);
		this.weights = weights;
		this.leftChild = leftChild;
		this.rightChild = rightChild;
	}

	public SoftClusterNode(String id, Vector weights, SoftClusterNode leftChild, SoftClusterNode rightChild) {
		this(id, weights, null, leftChild, rightChild);
	}

	public SoftClusterNode(String id, Vector weights, SoftClusterNode parent) {
		this(id, weights, parent, null, null);
	}

	public SoftClusterNode(String id, Vector weights) {
		this(id, weights, null);
	}

	@Override
	public SoftClusterNode getParent() {
		return (SoftClusterNode)parent;
	}

	void setLeftChild(SoftClusterNode node) {
		leftChild = node;
		// The node must be non-null, since its parent is set here.
		node.setParent(this);
	}

	public SoftClusterNode getLeftChild() {
		return leftChild;
	}

	public SoftClusterNode getRightChild() {
		return rightChild;
	}

	void setRightChild(SoftClusterNode node) {
		rightChild = node;
		node.setParent(this);
	}

	@Override
	public boolean isLeaf() {
		if (leftChild == null && rightChild == null) {
			return true;
		}
		return false;
	}

	public void setParent(BinaryTreeNode parent) {
		if (!(parent instanceof SoftClusterNode)) {
			throw new IllegalArgumentException("Parent node must be instance of " + getClass());
		}
		this.parent = parent;
	}

	/**
	 * Minimum split factor over the subtree: with 0.8 here and leaf children at 0.5 and 0.9, the
	 * result is 0.5. A factor that was never set counts as 0.0.
	 */
	public double getBranchSplittingFactor() {
		boolean hasLeft = hasLeftChild();
		boolean hasRight = hasRightChild();
		if (!(hasLeft || hasRight)) {
			return splitFactor;
		}
		else {
			if (!hasRight) {
				return Math.min(getLeftChild().getBranchSplittingFactor(), splitFactor);
			}
			else if (!hasLeft) {
				return Math.min(getRightChild().getBranchSplittingFactor(), splitFactor);
			}
			else {
				return Math.min(Math.min(getLeftChild().getBranchSplittingFactor(), getRightChild().getBranchSplittingFactor()), splitFactor);
			}
		}
	}

	/**
	 * Keeps each object index whose weight reaches the threshold, inclusive: weights [0.2, 0.7,
	 * 0.5] with threshold 0.5 give {1, 2}.
	 */
	public ClusterSet toHardCluster(double weightThreshold) {
		ClusterSet cluster = new ClusterSet(getId());
		int n = weights.size() ;
		for (int obIndex = 0; obIndex < n; obIndex++) {
			if (weights.get(obIndex) >= weightThreshold) {
				cluster.add(obIndex);
			}
		}
		return cluster;
	}

	public Vector getWeights() {
		return weights;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getScore() {
		return score;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public double getSplitFactor() {
		return splitFactor;
	}

	public void setSplitFactor(double splitFactor) {
		this.splitFactor = splitFactor;
	}

}
