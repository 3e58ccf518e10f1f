package ucd.mlg.clustering.init;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.core.data.Dataset;

/**
 * Interface common to all cluster initialization algorithms. Initializers are used generate selections of initial seeds
 * for clustering algorithms which require a priori specification of seed values. Subinterfaces provide mechanisms for
 * generating different types of seeds depending on the need.
 */
public interface ClusterInitialization
{
	/**
	 * Generates a selection of initial seeds for clustering.
	 * 
	 * @param dataset
	 *                The data from which to generate the seeds.
	 * @param k
	 *                The number of clusters to generate seeds for.
	 * 
	 * @return Cluster seeds for use in a clustering algorithm
	 */
	public Clustering selectClusters(Dataset dataset, int k);
}
