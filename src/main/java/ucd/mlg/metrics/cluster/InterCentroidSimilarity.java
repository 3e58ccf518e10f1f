/*
 * Scores how alike two clusters are by building a centroid for each index set with
 * ClusterUtils.buildCentroid and returning the metric's similarity between the two centroids.
 * isSimilarity reports true, so larger results mean closer clusters.
 */
package ucd.mlg.metrics.cluster;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Similarity between two centroids (centroid-based linkage)
 *
 **/
public class InterCentroidSimilarity implements InterClusterMetric {
	protected Dataset dataset;
	/**
	 * Can be swapped through setMetric, and the next evaluate call uses the new metric.
	 */
	protected SimilarityMetric metric;
	
	public InterCentroidSimilarity(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	
	public double evaluate(Iterable<Integer> indexSet1, Iterable<Integer> indexSet2) {
		DenseVector centroid1, centroid2;
		
		centroid1 = ClusterUtils.buildCentroid(dataset, indexSet1);
		// A null centroid returns -Double.MAX_VALUE, the lowest possible similarity, so the pair
		// ranks last under a larger-is-closer ordering.
		if (centroid1 == null) return -Double.MAX_VALUE;
		
		centroid2 = ClusterUtils.buildCentroid(dataset, indexSet2);
		if (centroid2 == null) return -Double.MAX_VALUE;
		
		return metric.similarity(centroid1, centroid2);
	}

	
	public boolean isSimilarity() {
		return true;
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
