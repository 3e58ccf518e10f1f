package ucd.mlg.clustering.ensemble.integration;

import java.util.ArrayList;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.util.IntArrays;

/**
 * {@link WeightedGraphIntegrator} that clusters the base clusters themselves and
 * assigns objects to meta-clusters by vote frequency.
 */
public class MetaClusteringIntegrator extends WeightedGraphIntegrator
{
	/** Default value for outlier treatment. */
	public static final double	DEFAULT_OUTLIER_FRACTION	= 0.0;

	/** Base clusters. */
	protected ArrayList<int[]>	clusters;

	/** Number of base clusterings added. */
	protected int				numClusterings;

	/** Fraction of discarded outliers. */
	protected double			outlierFraction;

	/**
	 * Create a new cluster and object based ensemble combination method.
	 * 
	 * @param algorithm the algorithm to cluster the cluster similarity graph
	 * @param k the number of meta-clusters to generate
	 * @param outlierFraction the fraction of outlier clusters to remove
	 */
	public MetaClusteringIntegrator(final GraphClusteringAlgorithm algorithm, final int k,
		final double outlierFraction)
	{
		super(algorithm, k);
		// The setter rejects fractions outside [0, 1), so at least one cluster always survives.
		setOutlierFraction(outlierFraction);
	}

	/**
	 * Create a new meta-clustering integrator without outlier removal.
	 * 
	 * @param algorithm the algorithm to cluster the cluster similarity graph
	 * @param k the number of meta-clusters to generate
	 */
	public MetaClusteringIntegrator(final GraphClusteringAlgorithm algorithm, final int k)
	{
		this(algorithm, k, DEFAULT_OUTLIER_FRACTION);
	}

	/**
	 * Create a new meta-clustering integrator using the default graph algorithm.
	 * 
	 * @param k the number of meta-clusters to generate
	 */
	public MetaClusteringIntegrator(final int k)
	{
		this(DEFAULT_CONSENSUS_ALGORITHM, k);
	}

	/**
	 * Create a new meta-clustering integrator, using 2 meta-clusters by default.
	 */
	public MetaClusteringIntegrator()
	{
		this(DEFAULT_K);
	}

	@Override
	public void init(final Dataset dataset)
	{
		super.init(dataset);
		// Base clusters from every clustering share one list, so a cluster's position is its node
		// index in the graph.
		clusters = new ArrayList<int[]>(100);
		numClusterings = 0;
	}

	@Override
	public void addClustering(final Clustering baseClustering) throws IntegrationException
	{
		final HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		final int[][] clArrays = ClusterUtils.toArrays(hardClustering);
		numClusterings++;

		for (int i = 0; i < clArrays.length; i++)
			if (clArrays[i].length > 0)
				clusters.add(clArrays[i]);
	}

	@Override
	public SoftClustering findClusters() throws IntegrationException
	{
		HardClustering metaClustering;

		try
		{
			/* Build graph from base clusters. */
			final DensePairwiseMatrix G = buildClusterSimilarityMatrix();

			/* Check for outliers. */
			if (outlierFraction > 0d)
			{
				final int M = G.numRows();

				/* Find each clusters maximum similarity. */
				final double[] maxSims = DoubleArrays.create(M, -Double.MAX_VALUE);

				for (int i = 0; i < M; i++)
					for (int j = 0; j < M; j++)
					{
						// The diagonal is ignored, so each entry is the cluster's strongest link
						// to any other cluster.
						if (i == j)
							continue;

						final double val = G.get(i, j);
						if (val > maxSims[i])
							maxSims[i] = val;
					}

				// Truncation keeps the larger share. For example, M = 10 and fraction 0.25 remove
				// 2 clusters and keep 8.
				final int numClusters = M - (int) (outlierFraction * M);

				/* Sort similarities. */
				final int[] order = DoubleArrays.sortIndices(maxSims, true);

				/* Create sub-graph. */
				final DensePairwiseMatrix GO = new DensePairwiseMatrix(numClusters);

				// Row i of the sub-graph is cluster order[i], so sub-graph labels map back through
				// order.
				for (int i = 0; i < numClusters; i++)
					for (int j = i; j < numClusters; j++)
						GO.set(i, j, G.get(order[i], order[j]));

				/* Recluster sub-graph. */
				final MatrixDataset subGraphDataset = new MatrixDataset(GO, true);
				final HardClustering mapClustering = ClusterUtils.toHardClustering(clusterGraph(
					subGraphDataset, GO, consensusAlgorithm, k));

				/* Map consensus clustering back to full set, leaving outlier clusters unassigned. */
				final MatrixDataset graphDataset = new MatrixDataset(G, true);
				// Clusters beyond the first numClusters in order are never assigned and stay
				// unlabelled.
				metaClustering = new HardClustering(graphDataset, mapClustering.size());

				for (int i = 0; i < numClusters; i++)
					metaClustering.assign(order[i], mapClustering.getClusterIndex(i));
			}

			else
			{
				/* Build graph dataset. */
				final MatrixDataset graphDataset = new MatrixDataset(G, true);

				/* Recluster graph. */
				metaClustering = ClusterUtils.toHardClustering(clusterGraph(graphDataset, G,
					consensusAlgorithm, k));
			}
		}

		catch (final ClusteringException e)
		{
			throw new IntegrationException("Consensus clustering failed:" + e.getMessage());
		}

		/*
		 * Build a fuzzy labelling based on the frequency that each object is
		 * associated with each cluster.
		 */

		final int n = dataset.size();
		final int clCount = clusters.size();

		final DenseMatrix V = new DenseMatrix(n, k);

		/* Tally votes for each object. */
		for (int i = 0; i < clCount; i++)
		{
			final int metaLabel = metaClustering.getClusterIndex(i);

			/* Skip unassigned clusters. */
			if (metaLabel == -1)
				continue;

			for (final int obIndex : clusters.get(i))
				V.add(obIndex, metaLabel, 1d);
		}

		/* Normalise. */
		V.scale(1d / numClusterings);
		return new SoftClustering(dataset, V);
	}

	/**
	 * Compute the entire cluster similarity matrix.
	 * 
	 * @return the similarity matrix
	 * @throws IntegrationException
	 */
	protected DensePairwiseMatrix buildClusterSimilarityMatrix() throws IntegrationException
	{
		final int numClusters = clusters.size();

		/* Initialise the similarity matrix. */
		final DensePairwiseMatrix S = new DensePairwiseMatrix(numClusters);

		/* Compute the similarity of each pair of clusters. */
		for (int i = 0; i < numClusters; i++)
		{
			/* Get i'th cluster. */
			final int[] clusterI = clusters.get(i);

			for (int j = i; j < numClusters; j++)
			{
				/* Get j'th cluster. */
				final int[] clusterJ = clusters.get(j);

				/* Total size of both clusters. */
				final double tot = clusterI.length + clusterJ.length;

				// Empty clusters are filtered out on add, so this is only reached by a zero-size
				// pair.
				if (tot == 0d)
					continue;

				/* Count common objects. */
				double intersection = 0d;

				for (int idx = 0; idx < clusterI.length; idx++)
					if (IntArrays.contains(clusterJ, clusterI[idx]))
						intersection++;

				/* Jaccard similarity: intersection over union. */
				final double union = tot - intersection;
				S.set(i, j, intersection / union);
			}
		}

		return S;
	}

	/**
	 * @return the fraction of discarded outliers.
	 */
	public double getOutlierFraction()
	{
		return outlierFraction;
	}

	/**
	 * Change the fraction of outliers to discard.
	 * 
	 * @param outlierFraction the fraction of outlier clusters to ignore
	 */
	public void setOutlierFraction(final double outlierFraction)
	{
		if (outlierFraction < 0d || outlierFraction >= 1d)
			throw new IllegalArgumentException("Invalid outlier fraction: " + outlierFraction);

		this.outlierFraction = outlierFraction;
	}

	@Override
	public String toString()
	{
		return String.format("%s (consensus=%s k=%d outlierFraction=%.2f)", getClass()
			.getSimpleName(), consensusAlgorithm.toString().toLowerCase(), k, outlierFraction);
	}
}
