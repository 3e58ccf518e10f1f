/*
 * Scores the separation of two clusters by building a centroid for each index set with
 * ClusterUtils.buildCentroid and returning the metric's distance between the two centroids.
 * isSimilarity reports false, so smaller results mean closer clusters.
 */
package ucd.mlg.metrics.cluster;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Distance between two centroids (centroid-based linkage)
 *
 **/
public class InterCentroidDistance implements InterClusterMetric {
	protected Dataset dataset;
	/**
	 * Can be swapped through setMetric, and the next evaluate call uses the new metric.
	 */
	protected SimilarityMetric metric;
	
	public InterCentroidDistance(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		DenseVector centroid1, centroid2;
		
		centroid1 = ClusterUtils.buildCentroid(dataset, indexSet1);
		// A null centroid makes the pair score Double.MAX_VALUE, the farthest possible, and the
		// second centroid is never built.
		if (centroid1 == null) return Double.MAX_VALUE;
		
		centroid2 = ClusterUtils.buildCentroid(dataset, indexSet2);
		if (centroid2 == null) return Double.MAX_VALUE;
		
		return metric.distance(centroid1, centroid2);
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
