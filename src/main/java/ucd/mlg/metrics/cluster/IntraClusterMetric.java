package ucd.mlg.metrics.cluster;

/**
 * Common interface for all intra-cluster metrics
**/

public interface IntraClusterMetric {
	/**
	 * Executes the intra cluster metric
	 * @param indexSet indices of the objects in the cluster
	 * @return score of the cluster
	 */
	double evaluate(Iterable<Integer> indexSet);
	

	/**
	 * True when a higher score means a more cohesive cluster.
	 */
	boolean isSimilarity();
}
