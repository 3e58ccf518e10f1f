package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.ensemble.util.PMetis;
import ucd.mlg.clustering.hierarchical.AgglomerativeClusterer;
import ucd.mlg.clustering.spectral.SpectralKernelKMeans;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.cluster.InterClusterMinMax;
import ucd.mlg.metrics.cluster.InterClusterSimilarity;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.kernel.PrecomputedKernel;

/**
 * Builds a consensus partition by forming a graph out of a weighted combination
 * of the objects in the clusterings.
 * 
 */
public abstract class WeightedGraphIntegrator extends AbstractIntegrator
{
	/**
	 * SL, AL and CL map to agglomerative clustering with single, average and complete linkage.
	 * MINMAX uses min-max linkage, METIS uses PMetis and SKKM uses spectral kernel k-means.
	 */
	public static enum GraphClusteringAlgorithm { SL, AL, CL, MINMAX, METIS, SKKM };
	protected static final GraphClusteringAlgorithm DEFAULT_CONSENSUS_ALGORITHM =  GraphClusteringAlgorithm.SKKM;
	
	protected GraphClusteringAlgorithm consensusAlgorithm;
	
	/**
	 * Construct a new integrator over a weighted graph that separates the
	 * given number of clusters, using the given graph clustering algorithm
	 * to build the consensus partition.
	 * @param consensusAlgorithm algorithm for grouping objects on the weighted
	 * 		graph.
	 * @param k number of clusters to find.
	 */
	public WeightedGraphIntegrator(GraphClusteringAlgorithm consensusAlgorithm, int k)
	{
		super(k);
		this.consensusAlgorithm = consensusAlgorithm;
	}
	/**
	 * Construct a new integrator over a weighted graph that separates the
	 * given number of clusters, using <code>DEFAULT_CONSENSUS_ALGORITHM</code>
	 * to build the consensus partition.
	 * @param k number of clusters to find.
	 */
	public WeightedGraphIntegrator(int k)
	{
		this(DEFAULT_CONSENSUS_ALGORITHM, k);
	}
	public WeightedGraphIntegrator()
	{
		// With no arguments, two clusters are found with the default algorithm.
		this(DEFAULT_CONSENSUS_ALGORITHM, DEFAULT_K);
	}
	/**
	 * Form a clustering for the objects in a dataset by grouping the graph nodes.
	 * @param ds dataset containing the objects to cluster
	 * @param G graph for clustering
	 * @param algorithm graph clustering algorithm
	 * @param k number of groups to form
	 * @return clustering based on graph of objects
	 * @throws ClusteringException if an error occurs finding groups on the graph.
	 */
	public static Clustering clusterGraph(Dataset ds, PairwiseMatrix G, GraphClusteringAlgorithm algorithm, int k)
			throws ClusteringException
	{
		// Each case builds a new clusterer over the same graph G and the same k. The clusterer is
		// used for one findClusters call and then dropped.
		Clusterer clusterer;
		switch(algorithm)
		{
			case SL:
				clusterer = new AgglomerativeClusterer(new InterClusterSimilarity(G, Linkage.SINGLE), k);
				break;
			case AL:
				clusterer = new AgglomerativeClusterer(new InterClusterSimilarity(G, Linkage.AVERAGE), k);
				break;
			case CL:
				clusterer = new AgglomerativeClusterer(new InterClusterSimilarity(G, Linkage.COMPLETE), k);
				break;
			case MINMAX:
				clusterer = new AgglomerativeClusterer(new InterClusterMinMax(G), k);
				break;
			case METIS:
				clusterer = new PMetis(G, k);
				break;
			// SKKM and any other value fall through to here. A null algorithm throws
			// NullPointerException at the switch.
			default:
				// G is used directly as a precomputed kernel over the dataset's objects.
				clusterer = new SpectralKernelKMeans(new PrecomputedKernel(ds, G), k, true);
		}
		return clusterer.findClusters(ds);
	}
	/**
	 * @return algorithm used to create the consensus partition
	 */
	public GraphClusteringAlgorithm getConsensusAlgorithm()
	{
		return consensusAlgorithm;
	}
	/**
	 * @param consensusAlgorithm algorithm to use for consensus clustering
	 */
	public void setConsensusAlgorithm(GraphClusteringAlgorithm consensusAlgorithm)
	{
		this.consensusAlgorithm = consensusAlgorithm;
	}
	
	@Override
	public String toString()
	{
		// The algorithm name is lower-cased, e.g. "skkm".
		return this.getClass().getSimpleName() + " (consensus=" + consensusAlgorithm.toString().toLowerCase() + " k=" + k + ")";
	}
}
