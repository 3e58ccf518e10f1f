package ucd.mlg.clustering.spectral;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.clustering.partitional.KMeans;
import ucd.mlg.clustering.spectral.extraction.NCutAffinityDecomposition;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.prep.extraction.FeatureExtractor;
import ucd.mlg.metrics.kernel.KernelFunction;
import ucd.mlg.metrics.similarity.CosineSimilarity;

/**
 * Spectral clustering algorithm based on NJW.
 * 
 * The kernel matrix is embedded using a normalised cut affinity decomposition, and the embedded
 * data is then clustered with k-means using cosine similarity.
 */
public class NJWClusterer extends SpectralClusterer implements KernelClusterer {

	/** Kernel function to use for similarity functions */
	protected KernelFunction kernel;

	/**
	 * Constructs a new NJWClusterer using the given kernel, number of clusters and initialisation strategy.
	 * @param kernel Kernel to use.
	 * @param k Number of clusters.
	 * @param initStrategy Initialisation strategy for the k-means step.
	 */
	public NJWClusterer(KernelFunction kernel, int k, ClusterInitialization initStrategy) {
		// Embedded rows are compared by angle; the init strategy can only be set after super() has
		// stored the clusterer.
		super(new KMeans(new CosineSimilarity(), k)); // default uses angular similarity
		setKernel(kernel);
		getClusterer().setInitStrategy(initStrategy);
	}

	/**
	 * Defaults to random cluster seeding, unlike the orthogonal seeding used by the co-clustering
	 * classes.
	 */
	public NJWClusterer(KernelFunction kernel, int k) {
		this(kernel, k, new InitRandomClusters());
	}

	public NJWClusterer(KernelFunction kernel) {
		this(kernel, 2);
	}
	
	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public HardClustering findClusters(Dataset dataset) throws ClusteringException { 
		// Narrows the base result; a ClassCastException is thrown if the transformed clustering is
		// not a HardClustering.
		return (HardClustering) super.findClusters(dataset);
	}
	
	/**
	 * The decomposition method used to reduce the array of pairwise similarities to n-dim representation.
	 * @return NCutAffinityDecomposition.
	 */
	protected FeatureExtractor getDecomposition() {
		// Checked here rather than in the constructor, so a kernel may be set later. The check
		// runs only when a new embedding is needed.
		if (kernel == null) {
			throw new NullPointerException("No kernel specified");
		}
		return new NCutAffinityDecomposition(kernel.getMatrix(), getK());
	}
	
	/** {@inheritDoc} */
	public KernelFunction getKernel() {
		return kernel;
	}

	/** {@inheritDoc} */
	public void setKernel(KernelFunction kernel) {
		// Does not clear the cached embedding; call reset() so a new kernel affects a dataset that
		// was already embedded.
		this.kernel = kernel;
	}

	/** @return {@link KMeans} */
	public KMeans getClusterer() {
		return (KMeans)clusterer;
	}
}
