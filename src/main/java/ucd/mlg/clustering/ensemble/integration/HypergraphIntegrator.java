/*
 * Turns every cluster of every base clustering into one hyperedge over the dataset's objects, then
 * partitions the accumulated hypergraph into k clusters with HMetis. init must be called first,
 * since it creates the graph that addClustering grows and findClusters reads.
 */
package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.util.HMetis;
import ucd.mlg.clustering.ensemble.util.HMetis.Hypergraph;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;

public class HypergraphIntegrator extends AbstractIntegrator
{
	/**
	 * @see HMetis
	 */
	protected Hypergraph				graph;

	/**
	 * Create a new hypergraph integrator.
	 * 
	 * @param k the number of clusters to generate
	 */
	public HypergraphIntegrator(final int k)
	{
		super(k);
	}

	/**
	 * Create a new 2 cluster integrator.
	 */
	public HypergraphIntegrator()
	{
		this(DEFAULT_K);
	}

	@Override
	public void init(final Dataset dataset)
	{
		super.init(dataset);
		// The graph is sized to the dataset's object count and stays null until init runs.
		graph = new Hypergraph(dataset.size());
	}

	@Override
	public void addClustering(final Clustering baseClustering) throws IntegrationException
	{
		final HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		// Each array lists the object indices of one cluster and is added as one hyperedge.
		final int[][] clusters = ClusterUtils.toArrays(hardClustering);

		for (final int[] clArray : clusters)
		{
			graph.add(clArray);
		}
	}

	@Override
	public HardClustering findClusters() throws IntegrationException
	{
		final HMetis hmetis = new HMetis(graph, k);

		try
		{
			return hmetis.findClusters(dataset);
		}

		catch (final ClusteringException e)
		{
			// The ClusteringException is rethrown as an IntegrationException carrying only its
			// message.
			throw new IntegrationException(e.getMessage());
		}
	}
}
