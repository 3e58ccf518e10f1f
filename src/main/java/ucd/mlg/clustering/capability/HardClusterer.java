/*
 * Marks a clusterer whose findClusters returns a HardClustering, narrowing the general Clusterer
 * result type for callers.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.Dataset;

public interface HardClusterer extends Clusterer {

	public HardClustering findClusters(Dataset dataset) 
			throws ClusteringException;
	
}
