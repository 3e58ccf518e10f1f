package ucd.mlg.clustering.init;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;

/**
 * Runs another fixed-k clusterer and uses its clustering as the initial one. The centroids of that
 * clustering serve as seeds.
 */
public class InitChain implements CentroidInitialization
{
	// Private data

	private FixedKClusterer priorClusterer;

	// Constructors

	public InitChain(FixedKClusterer priorClusterer)
	{
		this.priorClusterer = priorClusterer;
	}

	// Operations

	public Clustering selectClusters(Dataset dataset, int k)
	{
		// Set k to required value
		int origK = priorClusterer.getK();
		// This changes k on the shared clusterer. The old value is put back once
		// findClusters finishes, whether or not it succeeds.
		priorClusterer.setK(k);

		// Generate clusters
		Clustering clustering;
		try
		{
			clustering = priorClusterer.findClusters(dataset);
		}
		catch (ClusteringException e)
		{
			// The checked exception becomes an unchecked one that keeps only its message.
			throw new IllegalArgumentException("Unable to apply prior clustering algorithm: " + e.getMessage());
		}
		finally
		{
			// Return original k to "prior" clusterer
			priorClusterer.setK(origK);
		}

		return clustering;
	}

	public DenseVector[] selectCentroids(Dataset dataset, int k)
	{
		return ClusterUtils.buildCentroids(selectClusters(dataset, k));
	}

	// Configuration

	public FixedKClusterer getPriorClustering()
	{
		return priorClusterer;
	}

	public void setPriorClustering(FixedKClusterer priorClusterer)
	{
		this.priorClusterer = priorClusterer;
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append(getClass().getSimpleName())
			.append("(prior=").append(getPriorClustering()).append(")").toString();
	}
}
