package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.util.IntArrays;

/**
 * Build a <i>meta-clustering</i> from the set of centroids associated with each base clustering.
 */
public class MetaCentroidIntegrator extends WeightedGraphIntegrator
{
	/**
	 * The default assignment strategy for transforming the meta-clustering of
	 * centroids back into instance cluster assignments.
	 */
	protected static final boolean			DEFAULT_USE_META_ASSIGNMENT	= true;

	/**
	 * Similarity metric used to build centroid graph
	 */
	protected SimilarityMetric				metric;

	/**
	 * Whether to assign a vector to a meta-cluster based on the centroid that it
	 * is a member of, <b>or</b> assign it to the meta-cluster whose centroid is
	 * most similar.
	 */
	protected boolean						useMetaAssignment;

	/**
	 * Set of centroids from each base clustering.
	 */
	protected ArrayList<DenseVector>	centroids;

	/**
	 * Create a new meta-clustering.
	 * 
	 * @param metric the similarity measure to use
	 * @param algorithm the algorithm to cluster the centroid similarity graph
	 * @param k the number of clusters to generate
	 */
	public MetaCentroidIntegrator(final SimilarityMetric metric, final GraphClusteringAlgorithm algorithm,
		final int k)
	{
		super(algorithm, k);
		this.metric = metric;
		useMetaAssignment = DEFAULT_USE_META_ASSIGNMENT;
	}

	/**
	 * Create a new meta-clustering with the default graph clustering
	 * algorithm.
	 * 
	 * @param metric the similarity measure to use
	 * @param k the number of meta-clusters to generate
	 */
	public MetaCentroidIntegrator(final SimilarityMetric metric, final int k)
	{
		super(k);
		this.metric = metric;
		useMetaAssignment = DEFAULT_USE_META_ASSIGNMENT;
	}

	/**
	 * Create a new meta-clustering.
	 * 
	 * @param metric the similarity measure to use to assess cluster similarity
	 */
	public MetaCentroidIntegrator(final SimilarityMetric metric)
	{
		this.metric = metric;
		useMetaAssignment = DEFAULT_USE_META_ASSIGNMENT;
	}

	@Override
	public void init(final Dataset dataset)
	{
		super.init(dataset);
		centroids = new ArrayList<DenseVector>();
	}

	@Override
	public void addClustering(final Clustering baseClustering) throws IntegrationException
	{
		// Centroids are appended in the order they are added, and that position is the node index
		// used in the graph and in metaClustering.
		final DenseVector[] baseCentroids = ClusterUtils.buildCentroids(baseClustering);
		final int[] clusterSizes = ClusterUtils.toHardClustering(baseClustering).getClusterSizes();

		// Empty clusters are skipped, so their zero centroids never become graph nodes.
		for (int i = 0; i < baseCentroids.length; i++)
			if (clusterSizes[i] > 0)
				centroids.add(baseCentroids[i]);
	}

	@Override
	public HardClustering findClusters() throws IntegrationException
	{
		HardClustering metaClustering;

		try
		{
			/* Build graph from centroids. */
			final DensePairwiseMatrix G = buildCentroidSimilarityMatrix();
			// The similarity graph is also used as the dataset, so node i is centroid i.
			final MatrixDataset graphDataset = new MatrixDataset(G, true);

			/* Recluster graph. */
			metaClustering = ClusterUtils.toHardClustering(clusterGraph(graphDataset, G,
				consensusAlgorithm, k));
		}

		catch (final ClusteringException e)
		{
			throw new IntegrationException("Consensus clustering failed:" + e.getMessage());
		}

		/*
		 * Assign each pattern to a meta-cluster based on the similarity of the
		 * centroids.
		 */
		if (useMetaAssignment)
		{
			/* Create a clustering based on the meta-clusters. */
			final DenseVector[] metaCentroids = new DenseVector[k];
			// Meta-centroids live in the original feature space, so they can be compared with the
			// data objects.
			final int m = dataset.numFeatures();

			for (int i = 0; i < k; i++)
			{
				metaCentroids[i] = new DenseVector(m);
			}

			/*
			 * Update meta-cluster prototypes by computing the centroid of each bins
			 * member centroids.
			 */
			final int numCentroids = centroids.size();

			for (int i = 0; i < numCentroids; i++)
			{
				/* Get label at position 'i' */
				final int metaLabel = metaClustering.getClusterIndex(i);

				/* Skip if not assigned to any cluster. */
				if (metaLabel == -1)
					continue;

				// Labels are assumed to lie in [0, k), the size of metaCentroids.
				metaCentroids[metaLabel].add(centroids.get(i));
			}

			/* Divide centroids by number of members in each bin. */
			final int[] binMemberships = metaClustering.getClusterSizes();

			/* Scale centroids. */
			for (int i = 0; i < k; i++)
			{
				/* Skip empty clusters. */
				if (binMemberships[i] <= 0)
					continue;

				metaCentroids[i].scale(1d / binMemberships[i]);
			}

			/* Build clustering from centroids. */
			return ClusterUtils.buildHardClustering(dataset, metaCentroids, metric);
		}

		/*
		 * Label datapoint the same as the centroid that it is most similar to.
		 */
		else
		{
			/* Number of base centroids. */
			final int numCentroids = centroids.size();

			/* Label for each object. */
			final int n = dataset.size();
			// Objects that never beat the initial similarity keep the label -1.
			final int[] membership = IntArrays.create(n, -1);

			/* Highest similarity found for each observation. */
			final double[] maxSim = DoubleArrays.create(n, -Double.MAX_VALUE);

			/* Find cluster that each object is most similar to. */
			for (int centroidIndex = 0; centroidIndex < numCentroids; centroidIndex++)
			{
				/* Skip if meta-cluster not used. */
				final int metaLabel = metaClustering.getClusterIndex(centroidIndex);

				if (metaLabel == -1)
					continue;

				/* Compute similarity scores for 'k'-th centroid. */
				final double[] scores = metric.similarity(dataset, centroids.get(centroidIndex));

				/* Check for increased similarities. */
				for (int obIndex = 0; obIndex < n; obIndex++)
				{
					// The strict comparison keeps the earlier centroid on ties, and a NaN score
					// never replaces the current best.
					if (!(scores[obIndex] > maxSim[obIndex]))
						continue;

					membership[obIndex] = metaLabel;
					maxSim[obIndex] = scores[obIndex];
				}
			}

			return new HardClustering(dataset, k, membership);
		}
	}

	/**
	 * Compute the entire centroid similarity matrix.
	 * 
	 * @return the matrix of centroid similarities
	 * @throws IntegrationException
	 */
	protected DensePairwiseMatrix buildCentroidSimilarityMatrix() throws IntegrationException
	{
		/* Initialise the similarity matrix. */
		final int numCentroids = centroids.size();

		final DensePairwiseMatrix S = new DensePairwiseMatrix(numCentroids);

		/* Compute the similarity of each pair of centroids. */
		for (int i = 0; i < numCentroids; i++)
		{
			/* Get 'i'-th centroid. */
			final DenseVector ki = centroids.get(i);

			// Starting j at i computes each unordered pair once, the diagonal included.
			for (int j = i; j < numCentroids; j++)
			{
				/* Compare with 'j'-th centroid. */
				final double sim = metric.similarity(ki, centroids.get(j));
				S.set(i, j, sim);
			}
		}

		return S;
	}

	/**
	 * @return the similarity metric used.
	 */
	public SimilarityMetric getMetric()
	{
		return metric;
	}

	/**
	 * @param metric the new similarity metric to use
	 */
	public void setMetric(final SimilarityMetric metric)
	{
		this.metric = metric;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append(" (consensus=")
			.append(consensusAlgorithm.toString().toLowerCase()).append(" k=").append(k)
			.append(" metric=").append(metric.getClass().getSimpleName()).append(" metaAssign=")
			.append(useMetaAssignment).append(")").toString();
	}
}
