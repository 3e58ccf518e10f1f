package ucd.mlg.clustering.partitional.util;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.Dataset;

/**
 * A class to update the centroids of a fuzzy clustering
 */
public class FuzzyCentroidCalculator extends CentroidCalculator {

	/** The default fuzzification level */
	public static final double DEFAULT_FUZZIFICATION = 2.0;

	protected Dataset dataset;
	protected Matrix V;
	protected double fuzzificationLevel;

	/**
	 * Create a FuzzyCentroidCalculator, with custom centroids and fuzzification. If initialCentroids is null, centroids
	 * are automatically created. The membership matrix V is taken from the weights of the soft clustering.
	 * 
	 * @param clustering
	 *            the clustering for which to calculate the centroids.
	 * @param initialCentroids
	 *            initial centroid positions, or null for automatic creation.
	 * @param fuzzificationLevel
	 *            a value >= 1 determining the dampening level.
	 */
	public FuzzyCentroidCalculator(SoftClustering clustering, DenseVector[] initialCentroids,
			double fuzzificationLevel) {
		// Per-object weights default to 1.0 and are not used by this class. Memberships alone
		// weight each object.
		super(clustering, initialCentroids);
		this.dataset = clustering.getDataset();
		this.V = clustering.getWeights();
		this.fuzzificationLevel = fuzzificationLevel;
	}

	/**
	 * Create a FuzzyCentroidCalculator with custom centroids and default fuzzification level. If initialCentroids is
	 * null, centroids are automatically created. The membership matrix V is taken from the weights of the soft
	 * clustering.
	 * 
	 * @param clustering
	 *            the clustering for which to calculate the centroids.
	 * @param initialCentroids
	 *            initial centroid positions, or null for automatic creation.
	 */
	public FuzzyCentroidCalculator(SoftClustering clustering, DenseVector[] initialCentroids) {
		this(clustering, initialCentroids, DEFAULT_FUZZIFICATION);
	}

	/**
	 * Create a FuzzyCentroidCalculator with given fuzzification. Calculator will create a set of centroids to begin
	 * with. The membership matrix V is taken from the weights of the soft clustering.
	 * 
	 * @param clustering
	 *            the clustering for which to calculate the centroids.
	 * @param fuzzification
	 *            a value >= 1 determining the dampening level.
	 */
	public FuzzyCentroidCalculator(SoftClustering clustering, double fuzzification) {
		this(clustering, null, fuzzification);
	}

	/**
	 * Create a FuzzyCentroidCalculator with default fuzzification level. Calculator will create a set of centroids to
	 * begin with. The membership matrix V is taken from the weights of the soft clustering.
	 * 
	 * @param clustering
	 *            the clustering for which to calculate the centroids.
	 */
	public FuzzyCentroidCalculator(SoftClustering clustering) {
		this(clustering, null, DEFAULT_FUZZIFICATION);
	}

	/**
	 * Clear all previous centroid updates and create a zeroed centroid matrix.
	 */
	@Override
	public void clear() {
		// The base constructor calls this before this class's fields are set. It must rely only on
		// the inherited clustering field.
		super.clear();
		V = ((SoftClustering) clustering).getWeights();
	}

	/**
	 * Update the centroid coordinates quickly for all clusters without normalisation.
	 */
	@Override
	public void updateAll() {
		// clear all callibrated coords.
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			Arrays.fill(centroidData[clusterIndex], 0);
		}

		final int m = dataset.numFeatures();
		final int n = dataset.size();
		double u;
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			double totalClusterMembership = 0;
			centroids[clusterIndex].zero();

			// run over all data and update current cluster centroid coords
			for (int obIndex = 0; obIndex < n; obIndex++) {
				Vector obj = dataset.getObject(obIndex);
				// Membership is raised to the fuzzification level. Example: membership 0.5 at
				// level 2 contributes 0.25.
				u = Math.pow(V.get(obIndex, clusterIndex), fuzzificationLevel);
				totalClusterMembership += u;

				for (int featureIndex = 0; featureIndex < m; featureIndex++) {
					// Every feature is read, whether or not the object stores it.
					centroidData[clusterIndex][featureIndex] += u * obj.get(featureIndex);
				}
			}

			// divide by total membership
			if (totalClusterMembership > 0) {
				for (int featureIndex = 0; featureIndex < m; featureIndex++) {
					centroidData[clusterIndex][featureIndex] /= totalClusterMembership;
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
		Arrays.fill(centroidData[index], 0);

		final int m = dataset.numFeatures();
		final int n = dataset.size();
		double u;
		double totalClusterMembership = 0;
		centroids[index].zero();
		// run over all data and update current cluster centroid coords
		for (int obIndex = 0; obIndex < n; obIndex++) {
			Vector el = dataset.getObject(obIndex);
			u = Math.pow(V.get(obIndex, index), fuzzificationLevel);
			totalClusterMembership += u;

			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				centroidData[index][featureIndex] += u * el.get(featureIndex);
			}
		}

		// divide by total membership
		if (totalClusterMembership > 0) {
			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				centroidData[index][featureIndex] /= totalClusterMembership;
			}
		}
	}

	/**
	 * Return the level of fuzzification the calculator is using to update the fuzzy clustering prototypes (centroids).
	 * 
	 * @return the level of fuzzification.
	 */
	public double getFuzzificationLevel() {
		return fuzzificationLevel;
	}

	/**
	 * Set the fuzzification level. Values greater than 1 will dampen the influence of high confidence points in updates
	 * 
	 * @param level
	 *            the new level of fuzzification to use.
	 */
	public void setFuzzificationLevel(double level) {
		// Level 1 gives a plain membership-weighted mean. Higher levels shrink low memberships
		// faster.
		if (level < 1) {
			throw new IllegalArgumentException("Invalid fuzzification level " + level);
		}
		fuzzificationLevel = level;
	}
}
