/*
 * Marks a clusterer whose findClusters returns a SoftClustering, narrowing the general Clusterer
 * result type for callers.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.Dataset;

public interface SoftClusterer extends Clusterer {

	public SoftClustering findClusters(Dataset dataset)
			throws ClusteringException;
	
}
