package ucd.mlg.clustering.ensemble.generation;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.math.MathUtils;

/**
 * A {@link Generator} that randomly selects the parameter k for 
 * a {@link FixedKClusterer} based on a given range, then generates hard
 * clustering(s) using a given {@link SamplingClusterer}, based on random samples
 * of a dataset.
 * 
 *
 */
public class RandomKSamplingGenerator extends HardSamplingGenerator {

	protected int kMin;
	protected int kMax;

	/**
	 * @param baseClusterer clusterer used to generate the base clusterings,
	 * which must also implement {@link FixedKClusterer}
	 * @param members number of base clusterings for the ensemble
	 * @param kMin lower bound on values of k
	 * @param kMax upper bound on values of k
	 */
	public RandomKSamplingGenerator(SamplingClusterer baseClusterer, int members, int kMin, int kMax) {
		super(baseClusterer, members);
		// Required because nextClustering() casts the base clusterer to FixedKClusterer on every
		// call.
		if (!(baseClusterer instanceof FixedKClusterer))
			throw new IllegalArgumentException("Specified base clusterer must implement interface FixedKClusterer");
		setKMin(kMin);
		setKMax(kMax);
	}

	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public HardClustering nextClustering() throws ClusteringException {
		// k is drawn and set before super.nextClustering() runs its hasNext() check. It is
		// therefore changed on the clusterer even when the call then throws
		// NoSuchElementException.
		int k = MathUtils.randomInt(kMax-kMin+1) + kMin;
		FixedKClusterer clusterer = (FixedKClusterer)getBaseClusterer();
		clusterer.setK(k);
		// The superclass does the sampling, the optional backfit and the index advance.
		return super.nextClustering();
	}


	public int getKMax() {
		return kMax;
	}

	public void setKMax(int max) {
		if (max<2)
			throw new IllegalArgumentException("Invalid value " + max + " for kMax");
		
		kMax = max;
	}

	public int getKMin() {
		return kMin;
	}

	public void setKMin(int min) {
		if (min<2)
			throw new IllegalArgumentException("Invalid value " + min + " for kMin");
		
		kMin = min;
	}

	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer.getClass().getSimpleName()+
		" members="+members+" sampling="+samplingRatio+" backfit="+getBackfit()+" kMin="+kMin+" kMax="+kMax+")";
	}

}
