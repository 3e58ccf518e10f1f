package ucd.mlg.clustering.ensemble.integration;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.IntegrationException;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.validation.agreement.ContingencyAgreement;
import ucd.mlg.validation.agreement.ContingencyAgreement.ContingencyStatistic;

/**
 * Correspondence-based ensemble integrator that produces a hard consensus clustering,
 * using a contingency statistic to assess agreement.
 */
public class HardCorrespondenceIntegrator extends CorrespondenceIntegrator
{
	/**
	 * Used only by the no-argument constructor, which also enables dynamic computation.
	 */
	protected static final ContingencyStatistic DEFAULT_STATISTIC = ContingencyStatistic.Error;

	/**
	 * Create a new ensemble integrator using the contingency statistic for the agreement measure.
	 * 
	 * @param statistic
	 * @param computeDynamic whether to use dynamic computation
	 */
	public HardCorrespondenceIntegrator(final ContingencyStatistic statistic, final boolean computeDynamic)
	{
		// The constructors always hand a ContingencyAgreement to the superclass, and the cast in
		// getAgreementMeasure relies on that.
		super(new ContingencyAgreement(statistic), computeDynamic);
	}

	/**
	 * Create a new ensemble integrator using the contingency statistic for the agreement measure.
	 * 
	 * @param statistic
	 */
	public HardCorrespondenceIntegrator(final ContingencyStatistic statistic)
	{
		this(statistic, true);
	}

	/**
	 * Create a new integrator using the Error coefficient (error rate).
	 */
	public HardCorrespondenceIntegrator()
	{
		this(DEFAULT_STATISTIC);
	}

	/**
	 * Converts whatever the superclass builds into a hard clustering, so callers always receive
	 * hard labels.
	 */
	@Override
	protected HardClustering updateConsensusClustering()
	{
		return ClusterUtils.toHardClustering(super.updateConsensusClustering());
	}

	/**
	 * Recomputes the consensus on every call rather than returning a cached result.
	 */
	@Override
	public HardClustering findClusters() throws IntegrationException
	{
		return updateConsensusClustering();
	}

	/**
	 * @return the coefficient used to assess pair-wise agreement.
	 */
	public ContingencyStatistic getStatistic()
	{
		return getAgreementMeasure().getStatistic();
	}

	/**
	 * Change the contingency statistic.
	 * 
	 * @param statistic
	 */
	public void setStatistic(final ContingencyStatistic statistic)
	{
		// Changes the shared agreement measure in place, so it affects later consensus updates.
		getAgreementMeasure().setStatistic(statistic);
	}

	@Override
	public ContingencyAgreement getAgreementMeasure()
	{
		return (ContingencyAgreement) agreementMeasure;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append(" (stat=")
			.append(getStatistic().toString().toLowerCase()).append(" dynamic=")
			.append(isComputeDynamic()).append(")").toString();
	}
}
