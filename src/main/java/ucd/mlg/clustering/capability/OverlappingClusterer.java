/*
 * Marks a clusterer whose findClusters narrows its result to an OverlappingClustering, so callers
 * can use it without casting.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.core.data.Dataset;

public interface OverlappingClusterer extends Clusterer {

	public OverlappingClustering findClusters(Dataset dataset)
			throws ClusteringException;
	
	
}
