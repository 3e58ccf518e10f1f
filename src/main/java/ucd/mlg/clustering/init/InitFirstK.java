/*
 * Picks the first k objects of the dataset, in index order, as seed centroids, so the same dataset
 * order always gives the same seeds. selectClusters passes these centroids and the stored
 * similarity metric to ClusterUtils.buildHardClustering to turn them into a hard clustering.
 */
package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.metrics.similarity.SimilarityMetric;

/**
 * Cluster initializer that selects the first k objects as centroids.
 */
public class InitFirstK implements CentroidInitialization
{
	// Private data

	protected SimilarityMetric metric;

	// Constructor

	public InitFirstK(SimilarityMetric metric)
	{
		this.metric = metric;
	}

	public InitFirstK()
	{
		this(DataUtils.getDefaultSimilarityMetric());
	}

	// Operations

	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		int n = dataset.size();

		// Select first k objects
		if (n < k)
		{
			// Rejects k larger than n so that every index 0 to k-1 names an object.
			throw new IllegalArgumentException("Insufficient dataset size " + n + " for " + k + " clusters");
		}
		DenseVector[] medoids = new DenseVector[k];
		for (int c = 0; c < k; c++)
		{
			// Seed c is built from object c. For example, k = 3 uses objects 0, 1 and 2.
			medoids[c] = new DenseVector(dataset.getObject(c));
		}

		return medoids;
	}

	public HardClustering selectClusters(Dataset dataset, int k)
	{
		Vector[] centroids = selectCentroids(dataset, k);
		// The metric is used only here, to assign objects to the selected centroids.
		return ClusterUtils.buildHardClustering(dataset, centroids, metric);
	}

	// Configuration

	public void setMetric(SimilarityMetric metric)
	{
		this.metric = metric;
	}

	public SimilarityMetric getMetric()
	{
		return metric;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}
}
