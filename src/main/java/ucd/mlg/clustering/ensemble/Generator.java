/*
 * Produces base clusterings for a dataset: call init, then nextClustering while hasNext returns
 * true.
 */
package ucd.mlg.clustering.ensemble;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.core.data.Dataset;

public interface Generator {

	public void init(Dataset dataset);
	
	public boolean hasNext();
	
	public Clustering nextClustering() throws ClusteringException;
}
