package ucd.mlg.clustering.hierarchical;

import ucd.mlg.clustering.capability.KernelClusterer;
import ucd.mlg.metrics.cluster.InterClusterMetric;
import ucd.mlg.metrics.cluster.InterClusterMinMax;
import ucd.mlg.metrics.kernel.KernelFunction;

/**
 * Agglomerative clusterer whose inter-cluster metric is an InterClusterMinMax built from the
 * kernel matrix. The metric can only change through setKernel.
 */
public class KernelAgglomerativeClusterer extends AgglomerativeClusterer implements KernelClusterer
{
	/** Kernel function. */
	protected KernelFunction kernel;
	
	/**
	 * Creates a new clusterer based on a kernel.
	 */
	public KernelAgglomerativeClusterer(final KernelFunction kernel, final int K) {
		super(new InterClusterMinMax(kernel.getMatrix()), K);
		this.kernel = kernel;
	}
	
	/**
	 * Creates a new clusterer based on a kernel.
	 */
	public KernelAgglomerativeClusterer(final KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}
	
	/**
	 * Retrieves the kernel function.
	 * @return Kernel function.
	 */
	public KernelFunction getKernel() {
		return kernel;
	}
	
	/**
	 * Sets the kernel function.
	 * @param kernel New kernel function.
	 */
	public void setKernel(final KernelFunction kernel) {
		this.kernel = kernel;
		// Keeps the metric's affinity matrix in step with the new kernel. Otherwise the metric
		// would keep scoring with the old kernel's matrix.
		getInterClusterMetric().setAffinityMatrix(kernel.getMatrix());
	}
	
	/**
	 * Retrieves the inter-cluster metric. Unlike most agglomerative clustering algorithms, this
	 * method returns a kernel-specific inter-cluster metric closely tied to the kernel represented.
	 * @return Inter-cluster function.
	 */
	@Override
	public InterClusterMinMax getInterClusterMetric() {
		// The cast relies on the constructor installing an InterClusterMinMax and on this class's
		// setter always throwing.
		return (InterClusterMinMax)interClusterMetric;
	}
	
	/**
	 * Sets the inter-cluster metric. This clustering algorithm cannot be used in this way.
	 * @param interClusterMetric New metric.
	 */
	@Override
	public void setInterClusterMetric(final InterClusterMetric interClusterMetric) {
		// Replacing the metric would detach it from the kernel matrix that setKernel updates.
		throw new IllegalArgumentException("Cannot set inter-cluster metric for "+getClass().getSimpleName());
	}
}
