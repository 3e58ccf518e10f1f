/*
 * Tree node whose cluster is a hard set of object indices given by contents(); size counts them,
 * and the score stays 0.0 until it is set.
 */
package ucd.mlg.clustering.hierarchical.util;

import ucd.mlg.util.CollectionUtils;

public abstract class HardClusterNode extends AbstractBinaryTreeNode {

	private double score;

	public HardClusterNode(String id, HardClusterNode parent) {
		super(id, parent);
	}

	public HardClusterNode(String id) {
		super(id);
	}

	
	@SuppressWarnings("unchecked")
    @Override
	public HardClusterNode getParent() {
		return (HardClusterNode)parent;
	}

    @Override
    public abstract HardClusterNode getLeftChild();

    @Override
    public abstract HardClusterNode getRightChild();

	public abstract Iterable<Integer> contents();

	public int size() {
		return CollectionUtils.count(contents());
	}

    /**
     * Arbitrary score that can be set on the node.
     * @param score
     */
    public void setScore(double score) {
		this.score = score;
	}

	/**
	 * Defaults to 0 unless set.
	 * @return score
	 */
	public double getScore() {
		return score;
	}

}
