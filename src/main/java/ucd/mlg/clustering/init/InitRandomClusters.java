package ucd.mlg.clustering.init;

import java.util.Random;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.IntArrays;

/**
 * An implementation of a simple cluster initialization heuristic that randomly
 * assign each object to a cluster.
 * 
 */
public class InitRandomClusters implements CentroidInitialization {
	/***************************************************************************
	 * MEMBER VARIABLES
	 **************************************************************************/

	/** Random number generator. */
	protected static Random random = null;

	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitRandomClusters</tt> object.
	 */
	public InitRandomClusters() {

		// Construct the random number generated (if not already constructed)
		if (random == null) {
			// The generator is static, so every instance and subclass shares it. It is seeded from
			// the clock once, on the first construction, so runs are not reproducible.
			random = new Random(System.currentTimeMillis());
		}
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.init.ClusterInitialization#selectClusters(ucd.mlg.
	 * core.data.Dataset, int)
	 */
	@Override
	public HardClustering selectClusters(Dataset dataset, int k) {

		HardClustering clustering = new HardClustering(dataset, k);
		int n = dataset.size();

		for (int obIndex = 0; obIndex < n; obIndex++) {
			// k must be positive, or nextInt(k) throws.
			clustering.assignQuick(obIndex, random.nextInt(k));
		}

		/*
		 * Some clusters may be empty at this point. However, we will (iteratively)
		 * randomly assign an object to each empty cluster until all clusters have one
		 * or more members.
		 */
		while (IntArrays.min(clustering.getClusterSizes()) == 0) {
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				if (clustering.isEmpty(clusterIndex)) {
					// A moved object can leave another cluster empty, so the outer loop repeats
					// until none is. This needs n >= k to terminate; with n = 0, nextInt throws.
					clustering.assignQuick(random.nextInt(n), clusterIndex);
				}
			}
		}

		return clustering;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ucd.mlg.clustering.init.CentroidInitialization#selectCentroids(ucd.mlg.
	 * core.data.Dataset, int)
	 */
	@Override
	public DenseVector[] selectCentroids(Dataset dataset, int k) {

		// Every call builds a new random clustering, so repeated calls give different centroids.
		return ClusterUtils.buildCentroids(selectClusters(dataset, k));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
