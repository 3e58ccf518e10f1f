package ucd.mlg.clustering.spectral;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.clustering.kernel.KernelKMeans;
import ucd.mlg.clustering.kernel.NCutKernelKMeans;
import ucd.mlg.clustering.util.AbstractIterativeClusterer;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Implementation of Spectral Kernel K-Means. Computes the N-Cut Kernel k-Means clustering (or plain kernel k-means)
 * after initialising using the results of a Normalized Cut spectral clustering.
 */
public class SpectralKernelKMeans extends AbstractIterativeClusterer implements KernelClusterer {

	/** Default: use the ncut kernel version */
	static final boolean DEFAULT_APPLY_WEIGHTED = true;

	/** Whether to use the ncut kernel version */
	protected boolean applyWeighted;
	
	/** The fixed cluster algorithm used to initialise this algorithm */
	public NJWClusterer initClusterer;
	
	/**
	 * Constructs a new SpectralKernelKMeans algorithm using the given kernel, k and weighting flag.
	 * @param kernel Kernel to use to compute K.
	 * @param k Number of expected clusters.
	 * @param applyWeighted Whether to apply NCut weighting.
	 */
	public SpectralKernelKMeans(KernelFunction kernel, int k, boolean applyWeighted) {
		// The superclass stores k, and the same k is passed to the NJW stage.
		super(k);
		this.applyWeighted = applyWeighted;
		// The kernel is held only by initClusterer; getKernel and setKernel delegate to it.
		initClusterer = new NJWClusterer(kernel, k);
		// Replaces NJW's default random seeding with orthogonal seeding.
		initClusterer.getClusterer().setInitStrategy(new InitOrthogonal());
	}

	/**
	 * Constructs a new instance of SpectralKernelKMeans using the given kernel and number of clusters k.
	 * @param kernel Kernel to use to compute K.
	 * @param k Number of expected clusters.
	 */
	public SpectralKernelKMeans(KernelFunction kernel, int k) {
		this(kernel, k, DEFAULT_APPLY_WEIGHTED);
	}

	/**
	 * Constructs a new instance of SpectralKernelKMeans using the given kernel and two clusters.
	 * @param kernel Kernel to use to compute K.
	 */
	public SpectralKernelKMeans(KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}
	
	/** @see ucd.mlg.clustering.Clusterer#findClusters(ucd.mlg.core.data.Dataset) */
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		// Test data correct size
		int n = dataset.size();
		// k is the superclass field, possibly changed by setK since construction.
		if (k > n) {
			throw new ClusteringException(
				"Unable to cluster. Number of clusters k=" + k + " is greater than number of instances n=" + n);
		}

		// Initialise how the clusters are to be determined (generic initialisation if unavailable)
		ClusterInitialization initStrategy = getInitStrategy();
		if (initStrategy == null) {
			initStrategy = new InitRandomClusters();
		}

		// Initialise using njw clustering
		initClusterer.setK(k);
		// Converts the NJW result so it can serve as a fixed starting partition.
		HardClustering initClustering = ClusterUtils.toHardClustering(initClusterer.findClusters(dataset));
		
		// Weight the output according to the NCut procedure
		KernelKMeans finalClusterer;
		if (applyWeighted) {
			finalClusterer = new NCutKernelKMeans(getKernel(), k, true);
		}
		else {
			finalClusterer = new KernelKMeans(getKernel(), k);
		}

		// Set up and perform the final cluster
		finalClusterer.setK(k);
		// The iteration cap applies only to this final stage; the NJW k-means keeps its own.
		finalClusterer.setMaxIterations(getMaxIterations());
		// The final kernel k-means starts from the NJW partition instead of doing its own seeding.
		finalClusterer.setInitStrategy(new InitPrecomputed(initClustering));
		
		// A new final clusterer is built on every call, so changes to the kernel or k take effect
		// on the next run.
		return finalClusterer.findClusters(dataset);
	}

	/** @inheritDoc */
	public KernelFunction getKernel() {
		return initClusterer.getKernel();
	}

	/** @inheritDoc */
	public void setKernel(KernelFunction kernel) {
		initClusterer.setKernel(kernel);
	}
}
