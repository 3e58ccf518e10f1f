package ucd.mlg.clustering.init;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.util.BoolArrays;

/**
 * Base implementation for cluster initializers using the "Furthest-first" heuristic. Requires a pairwise similarity
 * matrix to base calculations on. Subclasses should create the similarity matrix using any desired metric.
 */
public abstract class BaseInitFurthestFirst implements ClusterInitialization
{
	/** Furthest first initialization options for selecting the first seed */
	public enum FirstSeedType {
		/** Object is selected at random. */
		RANDOM,
		/** Object has the highest norm (or similarity score) */
		MAX_NORM,
		/** Object is the geometric median */
		MEDIAN
	};
	
	// Default options
	protected static final FirstSeedType DEFAULT_FIRST_CENTROID = FirstSeedType.RANDOM;
	protected static final boolean DEFAULT_APPLY_SAMPLING = false;
	protected static final double DEFAULT_SAMPLING_RATIO = 0.7;

	// Configuration options

	protected FirstSeedType firstSeedType;
	protected boolean applySampling;

	// Constructors

	/** Constructor. */
	public BaseInitFurthestFirst(FirstSeedType firstSeedType, boolean applySampling)
	{
		this.firstSeedType = firstSeedType;
		this.applySampling = applySampling;
	}

	/** Constructor. */
	public BaseInitFurthestFirst(FirstSeedType firstSeedType)
	{
		this(firstSeedType, DEFAULT_APPLY_SAMPLING);
	}

	/** Default constructor. */
	public BaseInitFurthestFirst()
	{
		this(DEFAULT_FIRST_CENTROID);
	}



	// Operations

	
	/**
	 * Applies the Furthest-First seed selection heuristic to the data.
	 * 
	 * @param dataset
	 *               The dataset from which to select seeds.
	 * @param S
	 *               Objects matrix of pairwise similarities for the dataset. Must be symmetric.
	 * @param k
	 *               The number of seeds to select.
	 *               
	 * @return The set of selected seeds.
	 */
	protected int[] selectSeeds(Dataset dataset, PairwiseMatrix S, int k)
	{
		int n = dataset.size();
		int[] seedIndices = new int[k];
		boolean[] unavailable = new boolean[n];
		// When sampling is on, objects outside the sample are marked unavailable, so only sampled
		// objects are chosen as seeds, and the first seed is picked only after this.
		if (applySampling)
		{
			boolean[] sample = BoolArrays.sample(n, DEFAULT_SAMPLING_RATIO);
			for (int i = 0; i < n; i++)
			{
				unavailable[i] = !sample[i];
			}
		}

		// Select first seed index according to selected heuristic
		seedIndices[0] = getFirstSeedIndex(dataset, S, unavailable);
		// Marked at once so the loops below can never pick the first seed again.
		unavailable[seedIndices[0]] = true;

		// Iterively find next seed as point furthest from its most similar existing seed
		for (int s = 1; s < k; s++)
		{
			double simMin = Double.MAX_VALUE;
			seedIndices[s] = 0;
			for (int i = 0; i < n; i++)
			{
				// Skip objects already selected
				if (unavailable[i])
				{
					continue;
				}

				// Get similarity of objects to most similar seed
				double simElMax = -Double.MAX_VALUE;
				// A candidate's score is its highest similarity to any chosen seed. This loop
				// always runs, since s starts at 1. Example: similarities 0.2 and 0.6 to two seeds
				// give a score of 0.6.
				for (int p = 0; p < s; p++)
				{
					if (S.get(i, seedIndices[p]) > simElMax)
					{
						simElMax = S.get(i, seedIndices[p]);
					}
				}
				// The object with the lowest score, the one least like every seed, becomes the
				// next seed. The strict comparison keeps the lowest index on ties.
				if (simElMax < simMin)
				{
					simMin = simElMax;
					seedIndices[s] = i;
				}
			}
			unavailable[seedIndices[s]] = true;
		}

		return seedIndices;
	}

	protected abstract int getFirstSeedIndex(Dataset dataset, PairwiseMatrix S, boolean[] unavailable);


	// Configuration

	public FirstSeedType getFirstSeedType()
	{
		return firstSeedType;
	}

	public void setFirstSeedType(FirstSeedType firstSeedType)
	{
		this.firstSeedType = firstSeedType;
	}
	
	public boolean isApplySampling()
	{
		return applySampling;
	}

	public void setApplySampling(boolean applySampling)
	{
		this.applySampling = applySampling;
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append(getClass().getSimpleName())
			.append("(sampling=").append(applySampling)
			.append(" first=").append(firstSeedType.toString().toLowerCase())
			.append(")").toString();
	}
}
