package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.math.MathUtils;

/**
 * A {@link IterativeGenerator} that uses a given {@link FixedKClusterer}
 * to generate an ensemble of {@link Clustering}s. For each base clustering,
 * the value parameter k for the fixed k clusterer is selected randomly from
 * a given interval.  
 *  
 *
 */
public class RandomKGenerator extends IterativeGenerator {
	
	/**
	 * Lower bound on values of k to to use
	 */
	protected int kMin;
	
	/**
	 * Upper bound on values of k to to use
	 */
	protected int kMax;
	
	/**
	 * @param baseClusterer clusterer used to generate the base clusterings
	 * @param members number of base clusterings for the ensemble
	 * @param kMin lower bound on values of k
	 * @param kMax upper bound on values of k
	 */
	public RandomKGenerator(FixedKClusterer baseClusterer, int members, int kMin,
			int kMax) {
		super(baseClusterer, members);
		// Each setter rejects values below 2. Their relative order is checked later, in init().
		setKMin(kMin);
		setKMax(kMax);
	}

	
	public void init(Dataset dataset)	{
		// kMin and kMax are set separately and may pass through an inverted pair, so the range is
		// checked only when generation starts.
		if (kMax<kMin) {
			throw new IllegalArgumentException("Invalid range for values of K: ["+kMin+","+kMax+"]");
		}
		super.init(dataset);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();

		// The argument is the size of the inclusive range: kMin=2, kMax=5 gives randomInt(4) + 2.
		int k = MathUtils.randomInt(kMax-kMin+1) + kMin;
		FixedKClusterer clusterer = getBaseClusterer();
		// This changes the shared base clusterer. The last k chosen stays set after the call.
		clusterer.setK(k);
		Clustering clustering = clusterer.findClusters(dataset);

		// Advanced only after findClusters returns, so a failing clustering does not use up a
		// slot.
		currentMemberIndex++;

		return clustering;
	}
	
	@Override
	public FixedKClusterer getBaseClusterer() {
		return (FixedKClusterer)baseClusterer;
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

	@Override
	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer+
		" members="+members+" kMin="+kMin+" kMax="+kMax+")";
	}

}
