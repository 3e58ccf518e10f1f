package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.SamplingClusterer;
import ucd.mlg.util.BoolArrays;

/**
 * A {@link Generator} that uses a random sampling of the dataset to
 * generate a new clustering for a {@link SamplingClusterer}. 
 *
 */
public class SamplingGenerator extends IterativeGenerator {
	/**
	 * The default ratio of n to use in picking random samples from the dataset
	 */
	public static final double DEFAULT_SAMPLING_RATIO = 0.8;
	
	/**
	 * The ratio of n to use in picking random samples from the dataset
	 */
	protected double samplingRatio;

	/**
	 * Create a new SamplingGenerator for the given base clusterer,
	 * ensemble size, and sampling ratio.
	 * @param baseClusterer SamplingClusterer used to generate the base
	 * clusterings
	 * @param members Number of base clusterings for the ensemble
	 * @param samplingRatio Ratio of n to use in picking random sample from dataset
	 */
	public SamplingGenerator(SamplingClusterer baseClusterer, int members,
			double samplingRatio) {
		super(baseClusterer, members);
		// Validated through the setter, so an out-of-range ratio fails at construction.
		setSamplingRatio(samplingRatio);
	}

	/**
	 * Create a new SamplingGenerator for the given base clusterer and 
	 * ensemble size. The sampling ratio is set to {@link #DEFAULT_SAMPLING_RATIO}.
	 * 
	 * @param baseClusterer used to generate individual ensemble base clusterings
	 * @param members the number of clusterings to produce for each ensemble
	 */
	public SamplingGenerator(SamplingClusterer baseClusterer, int members) {
		this(baseClusterer, members, DEFAULT_SAMPLING_RATIO);
	}

	/**
	 * Create a new SamplingGenerator for the given base clusterer. The number
	 * of ensemble members is set to {@link #DEFAULT_MEMBERS}, and the sampling 
	 * ratio is set to {@link #DEFAULT_SAMPLING_RATIO}.
	 * 
	 * @param baseClusterer used to generate individual ensemble base clusterings
	 */
	public SamplingGenerator(SamplingClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();
		
		SamplingClusterer clusterer = getBaseClusterer();
		// The mask is set on the shared clusterer and stays set after this call returns.
		clusterer.setMask(nextSample());
		Clustering clustering = clusterer.findClusters(dataset);
		// Advanced only after findClusters returns, so a failing clustering does not use up a
		// slot.
		currentMemberIndex++;
		return clustering;
	}
	
	/**
	 * Returns the next mask to use for selecting objects to include in 
	 * the next base clustering.
	 * 
	 */
	protected boolean[] nextSample() {
		// A fresh mask is built per call, with one entry per object in the dataset. Subclasses
		// override this to change the sampling scheme.
		return BoolArrays.sample(dataset.size(), samplingRatio);
	}

	@Override
	public SamplingClusterer getBaseClusterer() {
		// The constructors accept only a SamplingClusterer, so this cast matches what was
		// supplied.
		return (SamplingClusterer)baseClusterer;
	}
	
	public double getSamplingRatio() {
		return samplingRatio;
	}

	public void setSamplingRatio(double samplingRatio) {
		// Accepted range is (0,1]. A ratio of 1 selects every object.
		if (samplingRatio<=0 || samplingRatio>1) {
			throw new IllegalArgumentException("Invalid sampling ratio "+samplingRatio+
			". Ratio should be in the range (0,1]");
		}
		
		this.samplingRatio = samplingRatio;
	}
	
	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer.getClass().getSimpleName()+
		" members="+members+" sampling="+samplingRatio+")";
	}
}
