package ucd.mlg.clustering.partitional.util;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.VectorUtils;
import ucd.mlg.util.DoubleArrays;

/**
 * A class to update the centroids of a hard clustering.
 */
public class HardCentroidCalculator extends CentroidCalculator {

	protected Dataset dataset;
	protected int[] membership;

	public HardCentroidCalculator(HardClustering clustering, DenseVector[] initialCentroids, double[] weights) {
		super(clustering, initialCentroids, weights);
		this.dataset = clustering.getDataset();
		// The membership array is captured once at construction.
		this.membership = clustering.getMembership();
	}

	public HardCentroidCalculator(HardClustering clustering, double[] weights) {
		this(clustering, null, weights);
	}

	public HardCentroidCalculator(HardClustering clustering, DenseVector[] initialCentroids) {
		this(clustering, initialCentroids, null);
	}

	public HardCentroidCalculator(HardClustering clustering) {
		this(clustering, null, null);
	}

	@Override
	public void updateAll() {
		// clear all callibrated coords.
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			Arrays.fill(centroidData[clusterIndex], 0);
		}

		// compute proportional weights for each cluster.
		double[] clusterWeights = new double[centroids.length];
		int n = dataset.size();
		for (int obIndex = 0; obIndex < n; obIndex++) {
			// Index -1 marks an unassigned object, which adds no weight.
			if (membership[obIndex] != -1) {
				clusterWeights[membership[obIndex]] += weights[obIndex];
			}
		}

		// for each element get its cluster
		for (DataEntry e : dataset) {
			int obIndex = e.objectIndex();
			int clusterIndex = membership[obIndex];
			if (clusterIndex == -1) {
				continue;
			}

			// update current coordinate sum
			centroidData[clusterIndex][e.featureIndex()] += weights[obIndex] * e.get();
		}

		// for each cluster
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			// Scaling to unit length removes any positive factor, so division by the cluster
			// weight is skipped.
			if (normalizeUnitSphere) {
				VectorUtils.normalizeL2(centroids[clusterIndex]);
			} else {
				// compute average
				if (clusterWeights[clusterIndex] > 0) {
					// An empty cluster keeps a zero centroid.
					DoubleArrays.scale(centroidData[clusterIndex], 1 / clusterWeights[clusterIndex]);
				}
			}
		}
	}

	/**
	 * Update the coordinates of the specified cluster.
	 * 
	 * @param index
	 *            the cluster to update.
	 */
	@Override
	public void update(int index) {
		// clear all callibrated coords.
		Arrays.fill(centroidData[index], 0);

		// for each element get its cluster
		for (DataEntry e : dataset) {
			int obIndex = e.objectIndex();
			if (membership[obIndex] == index) {
				// update current coordinate sum
				centroidData[index][e.featureIndex()] += weights[obIndex] * e.get();
			}
		}

		// Same rule as updateAll(): with unit-sphere scaling, the weighted sum is normalised
		// directly.
		if (normalizeUnitSphere) {
			VectorUtils.normalizeL2(centroids[index]);
		} else {
			// compute average
			// compute total weight for this cluster
			int n = dataset.size();
			double clusterWeight = 0;
			for (int obIndex = 0; obIndex < n; obIndex++) {
				if (membership[obIndex] == index) {
					clusterWeight += weights[obIndex];
				}
			}
			// A zero total weight leaves the centroid at zero rather than dividing by zero.
			if (clusterWeight > 0) {
				DoubleArrays.scale(centroidData[index], 1 / clusterWeight);
			}
		}
	}

}
