package ucd.mlg.clustering.ensemble.generation;

import java.util.NoSuchElementException;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.core.data.prep.extraction.RandomProjection;

/**
 * A {@link Generator} that applies a single {@link RandomProjection} extractor
 * to the input {@link Dataset} to generate an {@link Embedding} for iterative
 * ensemble generation with a given {@link Clusterer}.
 * 
 *
 */
public class RandomProjectionGenerator extends IterativeGenerator {
	/**
	 * Default number of dimensions in the embedding.
	 */
	public static final int DEFAULT_K = 5;

	protected RandomProjection extractor;

	/**
	 * Create a new RandomProjectionGenerator that uses the given {@link Clusterer}
	 * to cluster a low-dimensional Euclidean embedding generated using
	 * the given k and {@link RandomProjection.ProjectionType}.
	 * 
	 * @param clusterer Clusterer used to generate cluster assignments
	 * from the embedding
	 * @param members Number of clusterings to generate
	 * @param k Number of dimensions in generated embedding
	 * @param projectionType determines construction of the projection matrix
	 */
	public RandomProjectionGenerator(Clusterer clusterer, int members, int k,
			RandomProjection.ProjectionType projectionType) {
		super(clusterer, members);
		// One extractor is kept for the generator's lifetime and applied to the dataset for every
		// member.
		extractor = new RandomProjection(k, projectionType);
	}

	/**
	 * Create a new RandomProjectionGenerator that uses the given {@link Clusterer}
	 * to cluster a low-dimensional Euclidean embedding generated using
	 * the given k. 
	 * 
	 * @param clusterer Clusterer used to generate cluster assignments
	 * from the embedding
	 * @param members Number of clusterings to generate
	 * @param k Number of dimensions in generated embedding
	 */
	public RandomProjectionGenerator(Clusterer clusterer, int members, int k) {
		super(clusterer, members);
		extractor = new RandomProjection(k);
	}

	/**
	 * Create a new RandomProjectionGenerator that uses the given {@link Clusterer}
	 * to cluster a low-dimensional Euclidean embedding generated with a default value
	 * of k=5. 
	 * 
	 * @param clusterer Clusterer used to generate cluster assignments
	 * from the embedding
	 * @param members Number of clusterings to generate
	 */
	public RandomProjectionGenerator(Clusterer clusterer, int members) {
		this(clusterer, members, DEFAULT_K);
	}




	/* (non-Javadoc)
	 * @see ucd.mlg.clustering.ensemble.Generator#nextClustering()
	 */
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext())
			throw new NoSuchElementException();

		// project high-dimensional data to create embedding
		Embedding embedding;
		try {
			// The projection is recomputed for each member from the current dataset.
			embedding = extractor.apply(getDataset());
		} catch (EmbeddingException e) {
			// nextClustering only declares ClusteringException, so EmbeddingException is
			// converted. Only its message is carried over; the original is not attached as cause.
			throw new ClusteringException("Failed to generate random projection: "+e.getMessage());
		}
		// find clusters in embedded data
		Clustering clustering = baseClusterer.findClusters(embedding);

		// Reached only when both projection and clustering succeed. Otherwise the slot is retried.
		currentMemberIndex++;

		// The clustering refers to the embedding's objects and is converted by ClusterUtils before
		// being returned.
		return ClusterUtils.transformEmbeddedClustering(clustering);
	}	

	public int getK() {
		return extractor.getK();
	}
	
	public void setK(int k) {
		// Takes effect for the members generated after this call.
		extractor.setK(k);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" (projection="+extractor.getProjectionType().toString()+
		" k="+getK()+")";
	}
	
	
}
