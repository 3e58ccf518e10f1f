package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.clustering.util.ClusterUtils;

/**
 * A {@link Generator} that uses a sampling {@link Clusterer} to
 * generate ensemble members by clustering random samples of the dataset.
 * 
 * Only {@link SamplingClusterer}s that generate hard clusterings are supported.
 * 
 * If the base clusterer is also a {@link PredictiveSamplingClusterer}, 
 * and it is set to predict cluster membership, objects not included when 
 * a particular cluster is generated will be assigned to a cluster using 
 * that clusterer's predictive model.
 * 
 *
 */
public class HardSamplingGenerator extends SamplingGenerator {
	/**
	 * Create a new HardSamplingGenerator for the given base clusterer,
	 * ensemble size, and sampling ratio.
	 * @param baseClusterer SamplingClusterer used to generate the base
	 * clusterings
	 * @param members Number of base clusterings for the ensemble
	 * @param samplingRatio Ratio of n to use in picking random sample from dataset
	 */
	public HardSamplingGenerator(SamplingClusterer baseClusterer, int members,
			double samplingRatio) {
		super(baseClusterer, members, samplingRatio);
	}

	/**
	 * Create a new HardSamplingGenerator for the given base clusterer and 
	 * ensemble size, using a default sampling ratio of 80%.
	 */
	public HardSamplingGenerator(SamplingClusterer baseClusterer, int members) {
		this(baseClusterer, members, DEFAULT_SAMPLING_RATIO);
	}

	/**
	 * Create a new HardSamplingGenerator for the given base clusterer, using
	 * a default ensemble size of 100 and sampling ratio of 80%.
	 */
	public HardSamplingGenerator(SamplingClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public HardClustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();
		
		SamplingClusterer clusterer = getBaseClusterer();
		// The mask comes from nextSample(), so a subclass changes which objects are clustered by
		// overriding that method. StrataSamplingGenerator does this.
		clusterer.setMask(nextSample());
		HardClustering clustering = ClusterUtils.toHardClustering(clusterer.findClusters(dataset));
	
		// getBackfit() is true only when the base clusterer is a PredictiveSamplingClusterer, so
		// the cast below cannot fail.
		if (getBackfit()) {
			int[] predictedMembership = ((PredictiveSamplingClusterer)clusterer).getPredictedMembership();
			if (predictedMembership != null) {
				// assign non-sampled objects based on predicted cluster membership
				for (int obIndex = 0; obIndex < predictedMembership.length; obIndex++) {
					// Objects predicted as -1 keep whatever assignment the sampled clustering gave
					// them.
					if (predictedMembership[obIndex] != -1)
						clustering.assignQuick(obIndex, predictedMembership[obIndex]);
				}
			}
		}
		
		// The index advances only after clustering succeeds. If findClusters throws, the same
		// member slot is tried again on the next call.
		currentMemberIndex++;
		return clustering;
	}
	
	@Override
	public SamplingClusterer getBaseClusterer() {
		return (SamplingClusterer)baseClusterer;
	}
	
	/**
	 * Check whether non-sampled objects are assigned using the base
	 * clusterer's predicted cluster membership.
	 * @return true if the base clusterer is a {@link PredictiveSamplingClusterer}
	 * set to predict membership, false otherwise
	 */
	public boolean getBackfit() {
		// Any other kind of clusterer means no backfitting, whatever its other settings.
		if (!(baseClusterer instanceof PredictiveSamplingClusterer))
			return false;
		return ((PredictiveSamplingClusterer)baseClusterer).getPredict();
	}
	
	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer.getClass().getSimpleName()+
		" members="+members+" sampling="+samplingRatio+")";
	}
}
