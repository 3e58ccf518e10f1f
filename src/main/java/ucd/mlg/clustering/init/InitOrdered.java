package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;

/**
 * Naive cluster initialization that assigns each object to an ordered sequence of clusters.
 * 
 * Arguably, this class reflects little more than an example of the abstraction provided.
 */
public class InitOrdered implements CentroidInitialization
{
	public HardClustering selectClusters(Dataset dataset, int k)
	{
		// Assign objects in order to the available clusters
		HardClustering clustering = new HardClustering(dataset, k);
		int n = dataset.size();
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			// Objects are assigned round-robin: with n = 5 and k = 2 they go to clusters 0, 1, 0,
			// 1, 0. A k above n leaves clusters empty, and k = 0 throws ArithmeticException.
			clustering.assign(obIndex, obIndex % k);
		}
		return clustering;
	}

	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		return ClusterUtils.buildCentroids(selectClusters(dataset, k));
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}
}
