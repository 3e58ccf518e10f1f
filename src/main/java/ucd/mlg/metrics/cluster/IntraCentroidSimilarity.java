/*
 * Measures how cohesive one cluster is by building its centroid with ClusterUtils.buildCentroid
 * and averaging the metric's similarity between that centroid and each member object fetched from
 * the dataset. isSimilarity reports true, so higher values mean a tighter cluster.
 */
package ucd.mlg.metrics.cluster;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Similarity between a cluster centroid and its objects (average similarity)
 **/
public class IntraCentroidSimilarity implements IntraClusterMetric {
	protected Dataset dataset;
	protected SimilarityMetric metric;
	
	public IntraCentroidSimilarity(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	
	/**
	 * Mean similarity between each member and the centroid.
	 */
	public double evaluate(Iterable<Integer> indexSet) {
		DenseVector centroid;
		int clusterSize;
		double similarity;

		centroid = ClusterUtils.buildCentroid(dataset, indexSet);
		// A null centroid scores -Double.MAX_VALUE, the lowest possible cohesion.
		if (centroid == null) return -Double.MAX_VALUE;
		
		similarity = 0;
		clusterSize = 0;
		// indexSet is traversed a second time here after buildCentroid received it, so it must be
		// re-iterable, as a Collection is.
		for (int obIndex : indexSet) {
			clusterSize++;
			similarity += metric.similarity(centroid, dataset.getObject(obIndex));
		}

		// Example: member similarities 0.9, 0.6 and 0.3 give 1.8/3 = 0.6.
		return similarity / clusterSize;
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
