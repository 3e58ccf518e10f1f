package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.ensemble.Generator;
import ucd.mlg.core.data.Dataset;

/**
 * A basic {@link Generator} that generates an ensemble by simple iterating
 * over a given number of ensemble members.
 *
 * The current dataset is passed to each base clusterer's 
 * {@link Clusterer#findClusters(Dataset) findClusters} 
 * method, and the resulting clustering is used as the next ensemble member, 
 * with no sampling or other acquisition of diversity.
 *
 *
 */
public class IterativeGenerator implements Generator {
	/**
	 * Ensemble size used by the single-argument constructors of this class and its subclasses.
	 */
	protected static final int DEFAULT_MEMBERS = 100;
	
	/**
	 * {@link Clusterer} used to generate each ensemble member clustering
	 */
	protected Clusterer baseClusterer;
	
	/**
	 * Number of ensemble members to generate
	 */
	protected int members;
	
	/**
	 * Index of the next base clustering to generate. For many implementations,
	 * this corresponds to the number of members generated so far (index of 
	 * the last one calculated +1).
	 */
	protected int currentMemberIndex;
	
	/**
	 * The {@link Dataset} to be clustered
	 */
	protected Dataset dataset;
	
	/**
	 * Create a new IterativeGenerator with the given base clusterer
	 * and number of ensemble members.
	 *  
	 * @param baseClusterer clusterer used to generate the base clusterings
	 * @param members the ensemble members to produce for the new ensemble
	 */
	public IterativeGenerator(Clusterer baseClusterer, int members) {
		this.baseClusterer = baseClusterer;
		this.members = members;
		// With -1, hasNext() stays false until init() or reset() sets the index to 0. Calling
		// nextClustering() before init() therefore throws NoSuchElementException.
		currentMemberIndex = -1;
	}

	/**
	 * Create a new IterativeGenerator using the given base clusterer. 
	 * The number of ensemble members is set to a default value.
	 *  
	 * @param baseClusterer clusterer used to generate the base clusterings
	 */
	public IterativeGenerator(Clusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	/**
	 * Initialize the generation process to step through clusterings for the
	 * given input {@link Dataset}. 
	 * @param dataset {@link Dataset} to be clustered
	 */
	public void init(Dataset dataset) {
		this.dataset = dataset;
		// Every init() rewinds to the first member, even when the dataset is unchanged.
		reset();
	}
	
	/**
	 * Reset this generator to step through all clusterings for the 
	 * same {@link Dataset} that was used in the current round of generation.
	 * It may be called, for example, if the generator is used fist to generate
	 * a training ensemble, and later the same ensemble members need to be 
	 * revisited.
	 */
	public void reset() {
		// Only the index is rewound. The dataset and base clusterer are kept.
		currentMemberIndex = 0;
	}
	
	/**
	 * Check if there are any clusterings remaining in the current round of 
	 * generation.
	 * @return true if there are additional cluster members generated, 
	 * false otherwise. 
	 */
	public boolean hasNext() {
		// Valid indices are 0 to members-1. With members=100, exactly 100 calls to
		// nextClustering() succeed after init().
		if (currentMemberIndex >= 0 && currentMemberIndex < members)
			return true;
		else
			return false;
	}
	
	/**
	 * Return the next clustering. "Next" is understood as defined by the 
	 * particular implementation - for example, a specific trajectory within
	 * a solution space, or simply a random sample. 
	 * 
	 * @return the next clustering in the ensemble.
	 * 
	 * @throws ClusteringException if the clustering cannot be generated
	 * @throws NoSuchElementException if hasNext() returns false
	 */

	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();
			
		// The index advances before findClusters runs, so a clustering that throws still uses up
		// this member slot.
		currentMemberIndex++;
		return baseClusterer.findClusters(dataset);
	}

	/**
	 * 
	 * @return The number of ensemble members to produce for 
	 * the next ensemble.
	 */
	public int getMembers() {
		return members;
	}

	/**
	 * Set the number of ensemble members to produce for the next ensemble.
	 */
	public void setMembers(int members) {
		// members is re-read on every hasNext() call, so changing it mid-round changes how many
		// members remain.
		if (members < 1)
			throw new IllegalArgumentException("Invalid value for number of ensemble members: "+members);

		this.members = members;
	}

	/**
	 * Get the {@link Clusterer} used to generate base clusterings for
	 * the ensemble
	 */
	public Clusterer getBaseClusterer() {
		return baseClusterer;
	}
	
	/**
	 * Get the {@link Dataset} to be used by this generator for the 
	 * current round of generation.
	 */
	public Dataset getDataset() {
		return dataset;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" (clusterer="+baseClusterer.getClass().getSimpleName()+
		" members="+members+")";
	}
}
