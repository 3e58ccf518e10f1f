package ucd.mlg.clustering.spectral;

import ucd.mlg.clustering.Clusterer;
import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.capability.FixedKClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.core.data.prep.extraction.FeatureExtractor;

/**
 * Spectral clustering algorithm that performs the following:
 * 1. An embedding of the dataset
 * 2. Runs an algorithm to find a partition of these instances
 */
abstract class SpectralClusterer implements Clusterer {

	/** The proxy'd fixed cluster instance used to cluster the embedded dataset */
	protected FixedKClusterer clusterer;
	
	/** The results of the intermediate embedding */
	protected Embedding embedding;

	/**
	 * Constructs a new SpectralClusterer that takes another clusterer to perform clustering on the embedded dataset
	 * @param clusterer The instance clusterer used to cluster the embedded dataset.
	 */
	public SpectralClusterer(FixedKClusterer clusterer) {
		// This clusterer also holds k; getK() and setK() delegate to it.
		this.clusterer = clusterer;
	}

	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public Clustering findClusters(Dataset dataset)  throws ClusteringException {
		// Check clustering proxy specified
		if (clusterer == null) {
			// Checked before decomposing so that no embedding is computed without a clusterer to
			// use it.
			throw new ClusteringException("No clustering method specified");
		}
		
		// Compute the decomposition of the dataset (if not already available)
		if (embedding == null || embedding.getOriginalDataset() != dataset) {
			// The cache is keyed on object identity. An equal but distinct Dataset is embedded
			// again, while changes to the same Dataset object reuse the old embedding until
			// reset().
			try {
				// Only the message of the EmbeddingException is kept in the ClusteringException.
				embedding = getDecomposition().apply(dataset);
			}
			catch (EmbeddingException e) {
				throw new ClusteringException("Unable to perform decomposition: " + e.getMessage());
			}
		}
		
		// Run the clustering algorithm on the embedded decomposition
		Clustering embeddedClustering = clusterer.findClusters(embedding);		
		// The clustering of embedded instances is mapped back onto the original dataset.
		return ClusterUtils.transformEmbeddedClustering(embeddedClustering);
	}
	
	/**
	 * The decomposition of the instances for use with this clustering algorithm.
	 * @return {@link FeatureExtractor}
	 */
	protected abstract FeatureExtractor getDecomposition();
	
	/** @return {@link ucd.mlg.clustering.capability.FixedKClusterer} */
	public FixedKClusterer getClusterer() {
		return clusterer;
	}

	/** @see {@link FixedKClusterer#getK()} */
	public int getK() {
		// A NullPointerException is thrown if no clusterer is set.
		return getClusterer().getK();
	}
	
	/** @see {@link ucd.mlg.clustering.capability.FixedKClusterer#setK(int)} */
	public void setK(int k) {
		// Does not clear the cached embedding; decompositions take k when they are built, so call
		// reset() to re-embed the same dataset with the new k.
		getClusterer().setK(k);
	}
	
	/** Resets the cached embedding */
	public void reset() {
		this.embedding = null;
	}

	/** @return {@link Embedding} */
	public Embedding getEmbedding() {
		return embedding;
	}

	/** @see java.lang.Object#toString() */
	public String toString() {
		return getClass().getSimpleName() + " (" + clusterer.toString() + ")";
	}
}
