/*
 * Declares a clusterer capability whose findClusters narrows the result type to a Biclustering for
 * a given Dataset.
 */
package ucd.mlg.clustering.capability;

import ucd.mlg.clustering.Biclustering;
import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.core.data.Dataset;

public interface Biclusterer extends Clusterer {
	
	public Biclustering findClusters(Dataset dataset) throws ClusteringException;

}
