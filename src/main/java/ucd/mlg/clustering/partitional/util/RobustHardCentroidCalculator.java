package ucd.mlg.clustering.partitional.util;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.DataEntry;
import ucd.mlg.matrix.VectorUtils;

/**
 * Method to calculate the centroids of data containing missing values.
 */
public class RobustHardCentroidCalculator extends HardCentroidCalculator {

	public RobustHardCentroidCalculator(HardClustering clustering, DenseVector[] centroids, double[] weights) {
		super(clustering, centroids, weights);
	}

	public RobustHardCentroidCalculator(HardClustering clustering, double[] weights) {
		super(clustering, weights);
	}

	public RobustHardCentroidCalculator(HardClustering clustering, DenseVector[] centroids) {
		super(clustering, centroids);
	}

	public RobustHardCentroidCalculator(HardClustering clustering) {
		super(clustering);
	}

	@Override
	public void updateAll() {
		// clear all callibrated coords.
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			Arrays.fill(centroidData[clusterIndex], 0);
		}

		// for each dimension and cluster compute the weight of the
		// coordinate.
		int m = dataset.numFeatures();
		// Weights are kept per cluster and per feature, because an object adds weight only to the
		// features it has a value for.
		double[][] clusterWeights = new double[centroids.length][m];

		// for each element get its cluster
		for (DataEntry e : dataset) {
			int obIndex = e.objectIndex();
			int clusterIndex = membership[obIndex];
			if (clusterIndex == -1) {
				continue;
			}

			final double value = e.get();
			// A NaN value is missing. It adds neither to the sum nor to that feature's weight.
			if (!Double.isNaN(value)) {
				int featureIndex = e.featureIndex();
				// update current coordinate sum
				centroidData[clusterIndex][featureIndex] += weights[obIndex] * value;
				clusterWeights[membership[obIndex]][featureIndex] += weights[obIndex];
			}
		}
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			if (normalizeUnitSphere == false) {
				for (int featureIndex = 0; featureIndex < dataset.numFeatures(); featureIndex++) {
					// Each coordinate is averaged only over members with a value. Example: members
					// (1, NaN) and (3, 4) at weight 1 give (2, 4).
					if (clusterWeights[clusterIndex][featureIndex] > 0) {
						centroidData[clusterIndex][featureIndex] /= clusterWeights[clusterIndex][featureIndex];
					}
				}
			} else {
				// Missing values take no part in the sums, so the length is computed from present
				// values only.
				VectorUtils.normalizeL2(centroids[clusterIndex]);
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

		// The feature count comes from the centroid row, which has one entry per dataset feature.
		int m = centroidData[index].length;
		double[] clusterWeight = new double[m];

		// for each element get its cluster
		for (DataEntry e : dataset) {
			int obIndex = e.objectIndex();
			if (membership[obIndex] == index) {
				final double value = e.get();
				if (!Double.isNaN(value)) {
					int featureIndex = e.featureIndex();

					// update current coordinate sum
					centroidData[index][featureIndex] += weights[obIndex] * value;
					clusterWeight[featureIndex] += weights[obIndex];
				}
			}
		}

		if (normalizeUnitSphere == false) {
			// compute average
			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				// A feature missing in every member stays at zero.
				if (clusterWeight[featureIndex] > 0) {
					centroidData[index][featureIndex] /= clusterWeight[featureIndex];
				}
			}
		} else {
			VectorUtils.normalizeL2(centroids[index]);
		}
	}
}
