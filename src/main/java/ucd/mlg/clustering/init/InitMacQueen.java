/*
 * Builds on the random seeds from InitForgy. Objects are visited in index order, and each is
 * assigned to the currently most similar centroid. That cluster's centroid is then recomputed
 * straight away, so later objects are compared against centroids that already reflect earlier
 * assignments. The result therefore depends on the dataset order as well as on the random seeds.
 */
package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.partitional.util.CentroidCalculator;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.similarity.SimilarityMetric;

public class InitMacQueen extends InitForgy
{
	public InitMacQueen(SimilarityMetric metric)
	{
		super(metric);
	}

	/**
	 * Implicitly calls InitForgy(), which uses the default similarity metric.
	 */
	public InitMacQueen()
	{
	}

	@Override
	public HardClustering selectClusters(Dataset dataset, int k)
	{
		Vector[] centroids = selectCentroids(dataset, k);
		HardClustering clustering = new HardClustering(dataset, k);
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);

		// Add items to clusters as they are "discovered"
		int n = dataset.size();
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			Vector obj = dataset.getObject(obIndex);

			// Find most similar cluster to the object
			int bestClusterIndex = 0;
			// Starting at -Double.MAX_VALUE lets cluster 0 win unless another cluster is strictly
			// more similar. On a tie, the lower index is kept.
			double maxSim = -Double.MAX_VALUE;
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++)
			{
				double sim = metric.similarity(obj, centroids[clusterIndex]);
				if (sim > maxSim)
				{
					maxSim = sim;
					bestClusterIndex = clusterIndex;
				}
			}

			// Update clustering (and temporary centroid calculator)
			clustering.assignQuick(obIndex, bestClusterIndex);
			// The calculator is updated only after the assignment. Its centroid then replaces the
			// seed for that cluster in the comparisons that follow.
			calc.update(bestClusterIndex);
			centroids[bestClusterIndex] = calc.getCentroid(bestClusterIndex);
		}

		return clustering;
	}
}
