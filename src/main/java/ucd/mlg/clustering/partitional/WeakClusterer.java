package ucd.mlg.clustering.partitional;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.CentroidClusterer;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.util.AbstractFixedKClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.clustering.util.PredictiveSamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.MathUtils;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.IntArrays;

/**
 * An implementation of the weak clusterer.
 */
public class WeakClusterer extends AbstractFixedKClusterer
		implements PredictiveSamplingClusterer, CentroidClusterer {

	/** handles the mask and predicted membership of held out data */
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();

	/** the metric to use */
	protected SimilarityMetric metric;

	protected DenseVector[] centroids;

	/**
	 * The metric is stored before any clustering runs and is used to place every object.
	 */
	public WeakClusterer(SimilarityMetric metric, int k) {
		super(k);
		setMetric(metric);
	}

	/**
	 * Defaults to two clusters.
	 */
	public WeakClusterer(SimilarityMetric metric) {
		this(metric, DEFAULT_K);
	}

	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		int n = dataset.size();
		boolean[] mask = getMask();
		// Seeds must be k distinct objects, so at least k objects are needed.
		if (n < k) {
			throw new IllegalArgumentException("Insufficient dataset size " + n + " for " + k + " clusters");
		}

		// find cluster seeds by random selection where mask allows
		DenseVector[] seeds = new DenseVector[k];
		// Marks objects already used as seeds so no object seeds two clusters.
		boolean[] selected = new boolean[n];
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			int obIndex = 0;
			// Draws repeat until the object is unused and in-sample.
			do {
				obIndex = MathUtils.randomInt(n);
			} while (selected[obIndex] || (mask != null && !mask[obIndex]));

			// The seed is a copy, so the dataset object is not shared with the clustering.
			seeds[clusterIndex] = new DenseVector(dataset.getObject(obIndex));
			selected[obIndex] = true;
		}
		centroids = seeds;

		// build a weak hard clustering using these centroids
		HardClustering clustering = ClusterUtils.buildHardClustering(dataset, seeds, metric);

		// if predicting compute class membership using computed centroids.
		if (getPredict() == true && mask != null) {
			// predict cluster membership for held out validation data.
			int[] predictedMembership = IntArrays.create(n, -1);

			// check if mask is used and if so remove masked items
			if (mask != null) {
				// The cluster index is read before remove(), which takes the object out of the
				// clustering.
				for (int obIndex = 0; obIndex < n; obIndex++) {
					if (!mask[obIndex]) {
						predictedMembership[obIndex] = clustering.getClusterIndex(obIndex);
						clustering.remove(obIndex);
					}
				}
			}
			dSampling.setPredictedMembership(predictedMembership);

		} else {
			// predictions not carried out
			dSampling.reset();
		}
		return clustering;
	}

	public SimilarityMetric getMetric() {
		return metric;
	}

	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	@Override
	public DenseVector[] getCentroids() {
		return centroids;
	}

	public void setMask(boolean[] mask) {
		dSampling.setMask(mask);
	}

	public boolean[] getMask() {
		return dSampling.getMask();
	}

	public int[] getPredictedMembership() {
		return dSampling.getPredictedMembership();
	}

	public boolean getPredict() {
		return dSampling.getPredict();
	}

	public void setPredict(boolean predict) {
		dSampling.setPredict(predict);
	}

	@Override
	public String toString() {
		return String.format("%s (k=%d metric=%s)", getClass().getSimpleName(), getK(), getMetric().toString());
	}
}
