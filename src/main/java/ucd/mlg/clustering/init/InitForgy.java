/*
 * Picks k distinct objects at random as seed centroids, and selectClusters then hands them with
 * the metric to ClusterUtils.buildHardClustering. The Random generator is static and shared by
 * every instance. Only the first construction creates it, seeded from the current time.
 */
package ucd.mlg.clustering.init;

import java.util.Random;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.metrics.similarity.SimilarityMetric;

public class InitForgy implements CentroidInitialization
{
	// Static data

	protected static Random random = null;

	// Private data

	protected SimilarityMetric metric;

	// Constructors

	public InitForgy(SimilarityMetric metric)
	{
		this.metric = metric;
		// Later instances reuse the existing generator, so their draws continue one shared
		// sequence.
		if (random == null)
		{
			random = new Random(System.currentTimeMillis());
		}
	}

	public InitForgy()
	{
		this(DataUtils.getDefaultSimilarityMetric());
	}

	// Operations

	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		int n = dataset.size();

		// Select seeds at random from the dataset
		if (n < k)
		{
			// Without this check, once all n indexes were selected, the do-while loop below would
			// never end.
			throw new IllegalArgumentException("Insufficient dataset size " + n + " for " + k + " clusters");
		}
		DenseVector[] seeds = new DenseVector[k];
		boolean[] selected = new boolean[n];
		for (int c = 0; c < k; c++)
		{
			// Ensure selected objects are unique
			int obIndex = 0;
			// Redraws until it finds an index not yet chosen. For example, with n = 5 and k = 3,
			// at most two indexes are marked, so a free one always remains. The number of redraws
			// grows as k approaches n.
			do
			{
				obIndex = random.nextInt(n);
			}
			while (selected[obIndex]);
			seeds[c] = new DenseVector(dataset.getObject(obIndex));
			selected[obIndex] = true;
		}

		return seeds;
	}

	public HardClustering selectClusters(Dataset dataset, int k)
	{
		Vector[] centroids = selectCentroids(dataset, k);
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
