package ucd.mlg.metrics.kernel;

import ucd.mlg.matrix.PairwiseMatrix;

/**
 * A kernel over the objects of a dataset.
 */
public interface KernelFunction {

	/**
	 * @return the object x object kernel (similarity) matrix
	 */
	PairwiseMatrix getMatrix();
}
