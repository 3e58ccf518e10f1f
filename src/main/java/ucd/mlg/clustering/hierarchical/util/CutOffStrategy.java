package ucd.mlg.clustering.hierarchical.util;

/**
 * Determines cut off strategy for dendrogram building
 */
public enum CutOffStrategy {

	/**
	 * Full dendrogram building
	 */
	NONE,

	/**
	 * cut off when number of leaf nodes == k (number of clusters)
	 */
	LEAF_COUNT,

	/**
	 * Cut off based on the split factor
	 */
	SPLIT_FACTOR

}
