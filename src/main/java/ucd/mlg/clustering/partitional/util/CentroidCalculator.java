package ucd.mlg.clustering.partitional.util;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.util.DoubleArrays;

/**
 * Abstract CentroidCalculator class that forms the basis for calculating the centroids of various types of clusterings.
 * The class can be used with existing clusterings, or to build a clustering with given centroids from scratch.
 */
public abstract class CentroidCalculator {

	/** Default apply unit sphere normalization */
	public static final boolean DEFAULT_APPLY_UNIT_SPHERE = false;

	/**
	 * Each centroidData row is the backing array of the matching centroid vector. Subclasses write
	 * the rows, and the vectors change with them.
	 */
	protected Clustering clustering;
	protected DenseVector[] centroids;
	protected double[][] centroidData;
	protected double[] weights;
	protected boolean normalizeUnitSphere = DEFAULT_APPLY_UNIT_SPHERE;

	/**
	 * Create a new CentroidCalculator for the given Clustering. If initialCentroids is not null use them as initial
	 * centroids. If weights is not null use them to weight each data object.
	 * 
	 * @param clustering
	 *            the clustering to use
	 * @param initialCentroids
	 *            the intial centroids or null
	 * @param weights
	 *            an array to weight each data object
	 */
	public CentroidCalculator(Clustering clustering, DenseVector[] initialCentroids, double[] weights) {
		this.clustering = clustering;

		// ================ centroids ================

		if (initialCentroids != null) {
			// convert to base centroid format
			int k = clustering.size();
			// One centroid is required per cluster.
			if (initialCentroids.length != k) {
				throw new IndexOutOfBoundsException("Number of centroids does not correspond to number of clusters");
			}
			// The caller's vectors are kept, not copied. Later updates overwrite them.
			this.centroids = initialCentroids;
			this.centroidData = new double[k][];
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				centroidData[clusterIndex] = centroids[clusterIndex].getData();
			}
		} else {
			// Without initial centroids, zero vectors of the dataset's feature count are created.
			clear();
		}

		// ================ data weights ================

		int n = clustering.getDataset().size();
		if (weights == null) {
			// With no weights given, every object counts equally with weight 1.0.
			this.weights = DoubleArrays.create(n, 1.0);
		} else {
			if (weights.length != n) {
				throw new IndexOutOfBoundsException(String.format(
						"Number of weights does not equal number of data objects: %d != %d", weights.length, n));
			}
			// The array is kept by reference, so later changes to it affect centroids.
			this.weights = weights;
		}
	}

	/**
	 * Create a new CentroidCalculator for the given Clustering and weight information.
	 * 
	 * @param clustering
	 *            the clustering to use
	 * @param weights
	 *            an array to weight each data object
	 */
	public CentroidCalculator(Clustering clustering, double[] weights) {
		this(clustering, null, weights);
	}

	/**
	 * Create a new CentroidCalculator for the given Clustering, using given initialCentroids as the initial centroids.
	 * 
	 * @param clustering
	 *            the clustering to use
	 * @param initialCentroids
	 *            the intial centroids or null
	 */
	public CentroidCalculator(Clustering clustering, DenseVector[] initialCentroids) {
		this(clustering, initialCentroids, null);
	}

	/**
	 * Create a new CentroidCalculator for a given Clustering.
	 * 
	 * @param clustering
	 *            the clustering to use
	 */
	public CentroidCalculator(Clustering clustering) {
		this(clustering, null, null);
	}

	/**
	 * Clear all previous centroid updates and create a zeroed centroid matrix.
	 */
	public void clear() {
		// New arrays replace the old ones. Vectors obtained earlier from getCentroids() are no
		// longer updated.
		int m = clustering.getDataset().numFeatures();
		int k = clustering.size();

		centroids = new DenseVector[k];
		centroidData = new double[k][];
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			centroids[clusterIndex] = new DenseVector(m);
			centroidData[clusterIndex] = centroids[clusterIndex].getData();
		}
	}

	/**
	 * Return the computed centroids.
	 * 
	 * @return computed centroids
	 */
	public DenseVector[] getCentroids() {
		return centroids;
	}

	/**
	 * Get the centroid of the specified cluster.
	 * 
	 * @param clusterIndex
	 *            the index of the cluster to return the centroid of.
	 * @return the computed centroid for the specified cluster.
	 */
	public DenseVector getCentroid(int clusterIndex) {
		// Valid indexes run from 0 to k - 1.
		if (clusterIndex < 0 || clusterIndex >= centroids.length) {
			throw new IllegalArgumentException("Invalid centroid index " + clusterIndex);
		}
		return centroids[clusterIndex];
	}

	/**
	 * Update the centroid for all clusters.
	 */
	public void updateAll() {
		// Runs update() once per cluster. Subclasses may override this with a single pass over the
		// data.
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++) {
			update(clusterIndex);
		}
	}

	/**
	 * Update the centroid for the specified cluster.
	 * 
	 * @param clusterIndex
	 *            the index of the cluster to update.
	 */
	public abstract void update(int clusterIndex);

	public boolean isNormalizeUnitSphere() {
		return normalizeUnitSphere;
	}

	/**
	 * Only read by subclasses. In the hard calculators it replaces division by cluster weight with
	 * scaling to unit length.
	 */
	public void setNormalizeUnitSphere(boolean normalizeUnitSphere) {
		this.normalizeUnitSphere = normalizeUnitSphere;
	}

	public Clustering getClustering() {
		return clustering;
	}

	public double[] getWeights() {
		return weights;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
