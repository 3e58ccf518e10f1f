package ucd.mlg.clustering.spectral;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.spectral.extraction.BipartiteDecomposition;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.FeatureExtractor;
import ucd.mlg.metrics.similarity.CosineSimilarity;

/**
 * 
 * Bipartite spectral clustering.
 * 
 * The dataset is embedded using a bipartite decomposition, and the embedded data is then
 * clustered with k-means using cosine similarity and an orthogonal initialisation.
 */
public class BipartiteSpectralClusterer extends SpectralClusterer {

	/** Whether the decomposition uses log(k) */
	protected boolean useLogK;
	
	/**
	 * Constructs a new BipartiteSpectralClusterer
	 * @param k The number of clusters to find
	 * @param useLogK Whether to use log(k).
	 */
	public BipartiteSpectralClusterer(int k, boolean useLogK) {
		// The k-means step compares embedded rows by angle, and k lives only in this KMeans;
		// getK() and setK() read and write it there.
		super(new KMeans(new CosineSimilarity(), k)); // bipartite algorithm uses cosine similarity
		this.useLogK = useLogK;
		// Orthogonal seeding has to be set after super() has stored the clusterer, since
		// getClusterer() reads that field.
		getClusterer().setInitStrategy(new InitOrthogonal());
	}

	/**
	 * Constructs a new BipartiteSpectralClusterer with default settings
	 * @param k The number of clusters to find
	 */
	public BipartiteSpectralClusterer(int k) {
		this(k, false);
	}
	
	/**
	 * Constructs a new BipartiteSpectralClusterer with default settings
	 */
	public BipartiteSpectralClusterer() {
		this(2);
	}

	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public HardBiclustering findClusters(Dataset dataset)  throws ClusteringException {
		// Narrows the base result; a ClassCastException is thrown if the transformed clustering is
		// not a HardBiclustering.
		return (HardBiclustering) super.findClusters(dataset);
	}
	
	/**
	 * The decomposition method used for this clustering algorithm
	 * @return BipartiteDecomposition.
	 */
	protected FeatureExtractor getDecomposition() {
		// A new decomposition is built with the current k and useLogK, but only when no embedding
		// is cached for this exact dataset object.
		return new BipartiteDecomposition(getK(), useLogK);
	}
	
	/** @return {@link KMeans} */
	public KMeans getClusterer() {
		return (KMeans)clusterer;
	}
	
	/** @return whether to compute using log k */
	public boolean isUseLogK() {
		return useLogK;
	}

	/** @param useLogK whether to use log k */
	public void setUseLogK(boolean useLogK) {
		// Does not clear the cached embedding; call reset() for the change to affect a dataset
		// that was already embedded.
		this.useLogK = useLogK;
	}
	
	/** @see java.lang.Object#toString() */
	public String toString() {
		return getClass().getSimpleName() + " (logk=" + useLogK + " " + clusterer.toString() + ")";
	}
}
