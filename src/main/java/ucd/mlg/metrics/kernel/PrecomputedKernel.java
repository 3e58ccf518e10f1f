package ucd.mlg.metrics.kernel;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;

/**
 * A kernel whose matrix has already been computed for a dataset.
 */
public class PrecomputedKernel implements KernelFunction {

	protected Dataset dataset;

	protected PairwiseMatrix K;

	public PrecomputedKernel(Dataset dataset, PairwiseMatrix K) {
		this.dataset = dataset;
		this.K = K;
	}

	public PairwiseMatrix getMatrix() {
		return K;
	}

	@Override
	public String toString() {
		return String.format("PrecomputedKernel(%s)", dataset.getId());
	}
}
