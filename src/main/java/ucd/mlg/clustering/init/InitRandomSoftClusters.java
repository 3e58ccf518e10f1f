package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.Matrices;

import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.Dataset;

/**
 * An implementation of a simple cluster initialization heuristic that randomly
 * assign weights for each object.
 * 
 */
public class InitRandomSoftClusters implements ClusterInitialization {
	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitRandomSoftClusters</tt> object.
	 */
	public InitRandomSoftClusters() {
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
	public SoftClustering selectClusters(Dataset dataset, int k) {
		SoftClustering clustering = new SoftClustering(dataset, k);
		// The weights are filled in place with random values and no normalisation. The seeded
		// generator of InitRandomClusters is not used.
		Matrices.random(clustering.getWeights());
		return clustering;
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
