package ucd.mlg.clustering;

import ucd.mlg.core.data.Dataset;

/**
 * An object that finds a clustering on a dataset. 
 */
public interface Clusterer
{
	/**
	 * Finds the requested clustering on a given dataset.
	 * 
	 * @param dataset
	 * 
	 * @return clustering of dataset
	 * 
	 * @throws ClusteringException 
	 */
	public abstract Clustering findClusters(Dataset dataset) 
	throws ClusteringException;
}
