package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.ensemble.Integrator;
import ucd.mlg.clustering.ensemble.util.ClusteringMatrix;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.external.ExternalValidationIndex;
import ucd.mlg.validation.external.NMIMeasure;

/**
 * Choose the most representative base partition.
 */
public class MedoidPartitionIntegrator implements Integrator
{
	/**
	 * Validation criterion used for comparisons.
	 * 
	 * @see ExternalValidationIndex
	 */
	protected ExternalValidationIndex	index;

	protected Dataset					dataset;

	/**
	 * Used to compute the pairwise agreement matrix.
	 */
	protected ClusteringMatrix			intermediate;

	/**
	 * Create a new ensemble integrator.
	 * 
	 * @param criterion the criterion used to compute the similarity matrix
	 */
	public MedoidPartitionIntegrator(final ExternalValidationIndex criterion)
	{
		index = criterion;
	}

	/**
	 * Create a new ensemble integrator using the normalised Mutual Information
	 * as an index.
	 */
	public MedoidPartitionIntegrator()
	{
		this(new NMIMeasure());
	}

	@Override
	public void init(final Dataset dataset)
	{
		this.dataset = dataset;
		// A fresh matrix drops clusterings added before this call. It captures the index as it is
		// now, so a later setIndex only takes effect after the next init.
		intermediate = new ClusteringMatrix(index);
	}

	@Override
	public void addClustering(final Clustering baseClustering) throws IntegrationException
	{
		intermediate.add(baseClustering);
	}

	@Override
	public HardClustering findClusters() throws IntegrationException
	{
		DensePairwiseMatrix S;

		try
		{
			// Entry (i, j) is the agreement between base clusterings i and j under the current
			// index.
			S = intermediate.buildMatrix();
		}

		catch (final ValidationException e)
		{
			throw new IntegrationException("Failed to assess base clustering stability: " + e.getMessage());
		}

		final double[] rmeans = MatrixStats.rowMeans(S);
		// The medoid is the partition with the highest mean agreement with the others, the
		// diagonal included. For example, row means 0.6, 0.8 and 0.7 select partition 1.
		final int medoidIndex = DoubleArrays.maxIndex(rmeans);
		return new HardClustering(dataset, intermediate.getClusteringSize(medoidIndex), intermediate
			.getClusteringMembership(medoidIndex));
	}

	/**
	 * @return the current validation index.
	 */
	public ExternalValidationIndex getIndex()
	{
		return index;
	}

	/**
	 * Change the validation index being used for comparisons.
	 * 
	 * @param index the new validation index.
	 */
	public void setIndex(final ExternalValidationIndex index)
	{
		this.index = index;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append("(")
			.append(index.getClass().getSimpleName()).append(")").toString();
	}
}
