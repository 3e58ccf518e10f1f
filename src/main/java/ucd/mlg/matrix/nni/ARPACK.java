package ucd.mlg.matrix.nni;

import no.uib.cipr.matrix.Matrix;

import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;

/**
 * ARPACK is a library for constructing decompositions of large sparse Matrices,
 * by partially factoring the matrix. 
 * <br />This class tries to use JNI ARPACK when available, but falls back
 * to using a Java implementation if JNI ARPACK is not available.
 */
public class ARPACK {

	/**
	 * Decomposes the matrix <code>A</code> into <code>X * D * X.transpose()</code> 
	 * where <br><code>X</code> is a <code>A.numRows()</code> by <code>k</code> matrix 
	 *     with orthonormal columns
	 * <br><code>D</code> is a <code>k</code> by <code>k</code> diagonal matrix
	 * <br><code>k</code> is specified in the arguments.
	 * @param A
	 * @param k is the number of eigenvectors to extract
	 * @param largest if true, finds the <code>k</code> largest eigenvectors, 
	 *                if false, finds the <code>k</code> smallest eigenvectors
	 * @return the EVD
	 * @throws ARPACKException if the factorization fails
	 */
	public static TruncatedEVD factorEVD(Matrix A, int k, boolean largest) throws ARPACKException {
		// Uses the native implementation when its library loaded, otherwise the Java one. Both
		// take the same arguments and return the same result type.
		if (NativeARPACK.isLoaded) {
			return NativeARPACK.factorEVD(A, k, largest);
		} else {
			return JavaARPACK.factorEVD(A, k, largest);
		}
	}

	/**
	 * Decomposes the matrix <code>A</code> into <code>U * S * V.transpose()</code> 
	 * where 
	 * <br><code>U</code> is a <code>A.numRows()</code> by <code>k</code> matrix
	 *    with orthonormal columns
	 * <br><code>V</code> is a <code>A.numColumns()</code> by <code>k</code> matrix
	 *    with orthonormal columns
	 * <br><code>S</code> is a <code>k</code> by <code>k</code> diagonal matrix
	 * <br><code>k</code> is specified in the arguments.
	 * @param A
	 * @param k is the number of eigenvectors to extract
	 * @return the SVD of the passed in matrix
	 * @throws ARPACKException if the factorization fails
	 */
	public static TruncatedSVD factorSVD(Matrix A, int k) throws ARPACKException {
		// Same choice as factorEVD. Failures from either path surface as ARPACKException.
		if (NativeARPACK.isLoaded) {
			return NativeARPACK.factorSVD(A, k);
		} else {
			return JavaARPACK.factorSVD(A, k);
		}
	}
}
