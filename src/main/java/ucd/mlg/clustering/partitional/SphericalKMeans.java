/*
 * Clusters a dataset by first L2-normalizing its objects, then alternating between recomputing
 * unit-length centroids and moving each unmasked object to the centroid at the smallest metric
 * distance, stopping when a pass moves no object or the iteration limit is reached. Objects whose
 * mask entry is false are removed from the clustering. When prediction is on and a mask is set,
 * each of them is given the nearest centroid from the last distance table. That array goes to the
 * sampling delegate, with -1 for every object that was clustered.
 */
package ucd.mlg.clustering.partitional;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.CentroidClusterer;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.partitional.util.CentroidCalculator;
import ucd.mlg.clustering.util.AbstractMetricIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.clustering.util.PredictiveSamplingDelegate;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.DataNormalization;
import ucd.mlg.core.data.prep.NormalizationProcedure;
import ucd.mlg.core.data.prep.PreprocessingException;
import ucd.mlg.metrics.similarity.DotProduct;

/**
 * An implementation of the Spherical K-Means hard clustering algorithm.
 */
public class SphericalKMeans extends AbstractMetricIterativeClusterer
		implements PredictiveSamplingClusterer, CentroidClusterer {

	/** handles the mask and predicted membership of held out data */
	protected PredictiveSamplingDelegate dSampling = new PredictiveSamplingDelegate();

	/** computed centroids */
	protected DenseVector[] centroids;

	public SphericalKMeans(int k) {
		// Assignment always takes the smallest value returned by this metric's distance.
		super(new DotProduct(), k);
	}

	public SphericalKMeans() {
		this(DEFAULT_K);
	}

	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		checkK(dataset);

		// fetch parameters
		int n = dataset.size();
		int maxIterations = getMaxIterations();
		boolean[] mask = getMask();

		// normalise the dataset
		DataNormalization normalizer = new DataNormalization(NormalizationProcedure.OBJECT_L2);
		try {
			// Any PreprocessingException is rethrown as a ClusteringException carrying only its
			// message.
			normalizer.apply(dataset);
		} catch (PreprocessingException e) {
			throw new ClusteringException("Failed to normalize the dataset: " + e.getMessage());
		}


		// create the initial assignment
		HardClustering clustering = ClusterUtils.toHardClustering(initalizeClustering(dataset, getK()));
		// k is read from the initial clustering rather than from getK, so every loop below matches
		// the clusters actually built.
		int k = clustering.size();
		ClusterUtils.removeMasked(mask, clustering);

		// get cluster sizes and centroids
		int[] clusterSizes = clustering.getClusterSizes();
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);
		calc.setNormalizeUnitSphere(true);
		// The field holds the array the calculator returns, so each calc.updateAll refreshes these
		// centroids without reassigning the field.
		centroids = calc.getCentroids();

		// main loop
		double[][] centroidDistanceValues = null;
		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {
			// recalculate centroids
			calc.updateAll();

			// calculate distance from each observation to each centroid
			centroidDistanceValues = new double[k][];
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				// Row clusterIndex holds the distance of every one of the n objects to that
				// centroid, masked ones included, so the prediction step can reuse it.
				centroidDistanceValues[clusterIndex] = metric.distance(dataset, centroids[clusterIndex]);
			}

			// assign each point to new closest centroid
			int reassignments = 0;
			for (int obIndex = 0; obIndex < n; obIndex++) {
				if (mask == null || mask[obIndex]) {
					int bestClusterIndex = 0;
					double minDistance = Double.MAX_VALUE;
					for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
						// clusterSizes is read once before the loop, so a cluster that started
						// empty is never chosen; with sizes [3,0] and distances 0.4 and 0.1, the
						// object goes to cluster 0.
						if (clusterSizes[clusterIndex] != 0
								&& centroidDistanceValues[clusterIndex][obIndex] < minDistance) {
							minDistance = centroidDistanceValues[clusterIndex][obIndex];
							bestClusterIndex = clusterIndex;
						}
					}

					// assign point to new cluster
					if (clustering.assignQuick(obIndex, bestClusterIndex)) {
						reassignments++;
					}
				}
			}

			if (reassignments == 0) {
				break;
			}
		}
		// Only a loop that ends without a break leaves iteration at maxIterations + 1.
		if (iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}

		// update common iterative clustering attributes
		dIterative.setLastIterationCount(iteration - 1);

		// if predicting compute class membership using computed centroids.
		if (getPredict() && (mask != null) && centroidDistanceValues != null) {
			// predict cluster membership for held out validation data.
			int[] predictedMembership = new int[n];
			// Distances come from the last pass, so they were measured before that pass's
			// reassignments; centroidDistanceValues stays null when maxIterations is below 1.
			for (int obIndex = 0; obIndex < n; obIndex++) {
				if (!mask[obIndex]) {
					double minDistance = Double.MAX_VALUE;
					for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
						if (clusterSizes[clusterIndex] != 0
								&& centroidDistanceValues[clusterIndex][obIndex] < minDistance) {
							minDistance = centroidDistanceValues[clusterIndex][obIndex];
							predictedMembership[obIndex] = clusterIndex;
						}
					}
				} else {
					// Clustered objects are marked -1 so only held-out objects carry a prediction.
					predictedMembership[obIndex] = -1;
				}
			}
			dSampling.setPredictedMembership(predictedMembership);
			return clustering;

		} else {
			// predictions not carried out
			dSampling.reset();
			return clustering;
		}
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
		String strInit = (getInitStrategy() == null) ? "default" : getInitStrategy().toString();
		return String.format("%s (k=%d maxIters=%d init=%s)", getClass().getSimpleName(), getK(),
				getMaxIterations(), strInit);
	}
}
