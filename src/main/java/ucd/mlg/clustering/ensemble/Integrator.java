/*
 * Combines base clusterings into one: call init with the dataset, add each base clustering, then
 * call findClusters.
 */
package ucd.mlg.clustering.ensemble;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.core.data.Dataset;

public interface Integrator {

	public void init(Dataset dataset);
	
	public void addClustering(Clustering clustering) 
			throws IntegrationException;
	
	public Clustering findClusters() throws IntegrationException;
	
}
