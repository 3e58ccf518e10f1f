package ucd.mlg.clustering.init;

import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.util.IntArrays;

/**
 * An implementation of a simple cluster initialization heuristic that randomly
 * assign each object and feature to a cluster.
 * 
 */
public class InitRandomBiclusters extends InitRandomClusters {
	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitRandomBiclusters</tt> object.
	 */
	public InitRandomBiclusters() {
		super();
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
	public HardBiclustering selectClusters(Dataset dataset, int k) {

		// Objects and features draw from the static generator shared with InitRandomClusters.
		HardBiclustering clustering = new HardBiclustering(dataset, k);
		int n = dataset.size();
		int m = dataset.numFeatures();

		// Assign each object randomly
		for (int obIndex = 0; obIndex < n; obIndex++) {
			// k must be positive; Random.nextInt(0) throws IllegalArgumentException.
			clustering.assign(obIndex, random.nextInt(k));
		}

		// Assign each feature randomly
		for (int featureIndex = 0; featureIndex < m; featureIndex++) {
			clustering.assignFeature(featureIndex, random.nextInt(k));
		}

		/*
		 * Some clusters may be empty at this point. However, we will (iteratively)
		 * randomly assign an object to each empty cluster until all clusters have one
		 * or more members.
		 */
		while (IntArrays.min(clustering.getClusterSizes()) == 0) {
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				if (clustering.getClusterSize(clusterIndex) == 0) {
					// Moving a random object into an empty cluster can empty the cluster it left,
					// so the outer loop re-checks. It ends only if n >= k.
					clustering.assign(random.nextInt(n), clusterIndex);
				}
			}
		}

		/*
		 * Some clusters may be empty at this point. However, we will (iteratively)
		 * randomly assign an feature to each empty cluster until all clusters have one
		 * or more members.
		 */
		while (IntArrays.min(clustering.getFeatureClusterSizes()) == 0) {
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				if (clustering.getFeatureClusterSizes()[clusterIndex] == 0) {
					// The same repair is applied to features. It needs m >= k to end, and m = 0
					// makes nextInt throw.
					clustering.assignFeature(random.nextInt(m), clusterIndex);
				}
			}
		}

		return clustering;
	}
}
