package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.Matrices;

import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.core.data.Dataset;

/**
 * An implementation of a simple cluster initialization heuristic that randomly
 * assign weights for each object and feature.
 * 
 */
public class InitRandomSoftBiclusters extends InitRandomSoftClusters {
	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Creates a new <tt>InitRandomSoftBiclusters</tt> object.
	 */
	public InitRandomSoftBiclusters() {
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
	public SoftBiclustering selectClusters(Dataset dataset, int k) {
		SoftBiclustering clustering = new SoftBiclustering(dataset, k);
		// Both weight matrices are filled in place with random values. Rows are not normalised
		// here.
		Matrices.random(clustering.getWeights());
		Matrices.random(clustering.getFeatureWeights());
		return clustering;
	}
}
