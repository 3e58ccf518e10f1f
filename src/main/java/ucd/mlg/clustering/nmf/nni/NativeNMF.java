package ucd.mlg.clustering.nmf.nni;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.nmf.factor.FactorizationException;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.sparse.SparsePairwiseMatrix;

/**
 * JNI class to perform NMF
 *
 */
public final class NativeNMF { 

	/** Whether the native library was loaded */
	public static boolean isLoaded;
	static {
		// When the library cannot be loaded, isLoaded is false and calling a native method throws
		// UnsatisfiedLinkError. Callers should test isLoaded first.
		try {
			System.loadLibrary("nni_nmf");
			isLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			isLoaded = false;
		}
	}

	/**
	 * Calls symmetric NMF routine. See <a href="http://jmlr.csail.mit.edu/papers/volume6/ding05a/ding05a.pdf">
	 * Algorithm 1</a>.
	 * 
	 * @param K Matrix representing pairwise relationships between members to cluster
	 * @param H Factor matrix
	 * @param maxIters The maximum number of iterations to run for
	 * @param beta Constant controlling factorization stability
	 * @return The number of iterations ran 
	 * @throws FactorizationException
	 */
	public static int clusterNMFSymmetric(PairwiseMatrix K, DenseMatrix H,
			int maxIters, double beta) throws FactorizationException {
		// Only the row count is checked. Unlike SymmetricFactorization, K is not tested for
		// symmetry here.
		if(H.numRows() != K.numRows()) {
			throw new FactorizationException(String.format("Incorrect number of rows in factor: %d!=%d",
					H.numRows(), K.numRows()));
		}
		
		// Get arrays from matrices 
		if(K instanceof DensePairwiseMatrix) {
			// H.getData() is H's backing array, so any change the routine makes to it is seen in
			// H.
			return nmfSymArray(K.numRows(), H.numColumns(), 
					((DensePairwiseMatrix)K).getData(), H.getData(), maxIters, beta);
		} else if (K instanceof SparsePairwiseMatrix) {
			SparsePairwiseMatrix A = (SparsePairwiseMatrix)K;
			// Passes the three compressed-row arrays: values, row pointers and column indices.
			return nmfSymSparse(K.numRows(), H.numColumns(), A.getData(), 
					A.getRowPointers(), A.getColumnIndices(), 
					H.getData(), maxIters, beta);
		} else {
			// We do not support this matrix type
			throw new FactorizationException("Unable to handle matrix of type " + 
					K.getClass());
		}
	}

	/**
	 * Routine to perform native symmetric NMF on an array.
	 * @see #clusterNMFSymmetric(PairwiseMatrix, DenseMatrix, int, double)
	 */	
	private static native int nmfSymArray(int n, int l, double[] s, double[] u,
			int maxIters, double beta);
	
	
	/**
	 * Routine to perform native symmetric NMF on a sparse matrix specified in CRS format.
	 * @see #clusterNMFSymmetric(PairwiseMatrix, DenseMatrix, int, double)
	 */
	private static native int nmfSymSparse(int n, int l,
			double[] s, int[] irp, int[] jcp, double[] u, int maxIters, double beta);
}
