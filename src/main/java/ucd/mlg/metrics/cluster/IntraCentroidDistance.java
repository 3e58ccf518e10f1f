/*
 * Measures how spread out one cluster is by building its centroid with ClusterUtils.buildCentroid
 * and averaging the metric's distance from that centroid to each member object fetched from the
 * dataset. isSimilarity reports false, so lower values mean a tighter cluster.
 */
package ucd.mlg.metrics.cluster;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Distance between a cluster centroid and its objects (centroid-based linkage)
 **/

public class IntraCentroidDistance implements IntraClusterMetric {
	protected Dataset dataset;
	protected SimilarityMetric metric;
	
	public IntraCentroidDistance(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	
	public double evaluate(Iterable<Integer> indexSet) {
		DenseVector centroid;
		int clusterSize;
		double distance;

		centroid = ClusterUtils.buildCentroid(dataset, indexSet);
		// A null centroid scores Double.MAX_VALUE, the loosest possible value.
		if (centroid == null) return Double.MAX_VALUE;
		
		distance = 0;
		clusterSize = 0;
		// indexSet is iterated again here after being passed to buildCentroid, so it must support
		// repeated iteration.
		for (int obIndex : indexSet) {
			clusterSize++;
			distance += metric.distance(centroid, dataset.getObject(obIndex));
		}

		// Example: member distances 1, 2 and 3 give 6/3 = 2.
		return distance / clusterSize;
	}


	public boolean isSimilarity() {
		return false;
	}
	
	
	public SimilarityMetric getMetric() {
		return metric;
	}

	
	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	
	public String toString() {
		return new StringBuilder()
			.append(this.getClass().getSimpleName())
			.append("(metric=").append(metric.toString().toLowerCase()).append(")")
			.toString();
	}

}
