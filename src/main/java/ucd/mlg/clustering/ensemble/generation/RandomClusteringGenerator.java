package ucd.mlg.clustering.ensemble.generation;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Random;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.ensemble.Generator;
import ucd.mlg.core.data.Dataset;

/**
 * A simple {@link Generator}  that generates randomized base clusterings 
 * for ensemble {@link Consenser}  methods.
 * The given number of clusterings are created by randomly assigning objects from the 
 * {@link Dataset} to one of a given number of clusters.
 * The generated clusterings are therefore {@link HardClustering}
 *  
 *
 */
public class RandomClusteringGenerator implements Generator {
	/**
	 * Ratio of n objects in the dataset to include when generating each sample.
	 * The default is 1, meaning all objects in the dataset are used.
	 */
	static final double DEFAULT_SAMPLING_RATIO = 1;
	
	/**
	 * Random number generator shared by all instances of this class. 
	 */
	protected static Random random;

	/**
	 * Number of clusters in each base clustering
	 */
	protected int k;

	/**
	 * Ratio of n to use in picking random samples from the dataset
	 */
	protected double samplingRatio;
	
	/**
	 * Number of ensemble members in the ensemble.
	 */
	protected int members;

	/**
	 * Index of the next base clustering to generate. For many implementations,
	 * this corresponds to the number of members generated so far (index of 
	 * the last one calculated +1).
	 */
	protected int currentMemberIndex;

	/**
	 * The dataset to be clustered
	 */
	protected Dataset dataset;

	/**
	 * Create a new RandomClusteringGenerator with the given number of clusters,
	 * number of ensemble members, and sampling ratio
	 * 
	 * @param k number of clusters in each
	 * @param members number of ensemble members
	 * @param samplingRatio ratio of n objects to assign in each clustering
	 */
	public RandomClusteringGenerator(int k, int members, double samplingRatio) {
		this.k = k;
		this.members = members;
		this.samplingRatio = samplingRatio;
		
		// The Random is static. It is seeded from the clock only by the first instance, and later
		// instances draw from the same sequence.
		if (random==null) {
			random = new Random(System.currentTimeMillis());
		}
	}

	/**
	 * Create a new RandomClusteringGenerator with the given number of clusters,
	 * and number of ensemble members
	 * 
	 * @param k number of clusters in each
	 * @param members number of ensemble members
	 */
	public RandomClusteringGenerator(int k, int members) {
		this(k, members, DEFAULT_SAMPLING_RATIO);
	}

	public void init(Dataset dataset) {
		this.dataset = dataset;
		// This class has no reset(). Re-calling init() is the only way to rewind.
		this.currentMemberIndex = 0;
	}

	public boolean hasNext() {
		if (currentMemberIndex >= 0 && currentMemberIndex < members)
			return true;
		else
			return false;
	}

	public HardClustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();

		// for each object, randomly assign to one of k clusters
		int n = dataset.size();
		
		int[] membership = new int[n];

		// A ratio of exactly 1 assigns every object, so no entry stays -1.
		if (samplingRatio==1) {
			for (int obIndex=0; obIndex<n; obIndex++) {
				membership[obIndex] = random.nextInt(k);
			}
		} else {
			// sample randomly
			int req = (int)(samplingRatio*n);
			
			// -1 marks unassigned objects. Any left at the end are passed unchanged into the
			// HardClustering.
			Arrays.fill(membership, -1);
			int assigned = 0;
			// Redraws until req distinct objects are assigned. This needs req ≤ n, which holds for
			// ratios up to 1. Draws slow down as fewer unassigned objects remain.
			while (assigned<req) {
				int obIndex = random.nextInt(n);
				if (membership[obIndex]==-1) {
					// Labels fall in 0..k-1. Random.nextInt throws IllegalArgumentException if k
					// is not positive.
					membership[obIndex] = random.nextInt(k);
					assigned++;
				}
			}
		}
		
		currentMemberIndex++;

		return new HardClustering(dataset, k, membership);
	}

	/**
	 * 
	 * @return The ratio of n objects assigned in each base clustering.
	 */
	public double getSamplingRatio() {
		return samplingRatio;
	}

	/**
	 * Set the ratio of n objects assigned in each base clustering.
	 */
	public void setSamplingRatio(double samplingRatio) {
		// Accepted range is (0,1]. Zero would leave every object unassigned.
		if (samplingRatio<=0 || samplingRatio>1) {
			throw new IllegalArgumentException("Invalid sampling ratio "+samplingRatio+
					". Ratio should be in the range (0,1]");
		}
		
		this.samplingRatio = samplingRatio;
	}

	/**
	 * 
	 * @return The number of clusters in each base clustering
	 */
	public int getK() {
		return k;
	}

	/**
	 * Set the number of clusters in each base clustering
	 */
	public void setK(int k) {
		// At least two clusters are required.
		if (k<2) {
			throw new IllegalArgumentException("Invalid value for k: "+k+
			". Number of clusters should be greater than one.");
		}

		this.k = k;
	}
}
