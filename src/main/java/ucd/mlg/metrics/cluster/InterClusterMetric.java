package ucd.mlg.metrics.cluster;

/**
 * Common interface for all inter-cluster metrics
 **/

public interface InterClusterMetric
{
	/**
	 * Score between two clusters, given as indices of their objects.
	 */
	double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2);

	
	/**
	 * True when a higher score means the clusters are closer.
	 */
	boolean isSimilarity();
}
