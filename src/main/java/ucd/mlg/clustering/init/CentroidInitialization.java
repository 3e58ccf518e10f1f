package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.core.data.Dataset;

/**
 * Interface for cluster initializers that generate centroids but does not directly produce a clustering. This is
 * representative of techniques such as Forgy and MacQueen K-means.
 */
public interface CentroidInitialization extends ClusterInitialization
{
	/**
	 * Generates a set of centroids for initialization.
	 * 
	 * @param dataset
	 *                The data from which to generate the centroids.
	 * @param k
	 *                The number of clusters to generate.
	 * 
	 * @return Cluster centroids for use as seeds in a partitional clustering algorithm
	 */
	public DenseVector[] selectCentroids(Dataset dataset, int k);
}
