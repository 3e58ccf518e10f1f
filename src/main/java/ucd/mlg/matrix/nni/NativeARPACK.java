package ucd.mlg.matrix.nni;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UpperSymmPackMatrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;

/**
 * Static entry points that hand MTJ matrices to the native ARPACK routines in the "nni_arpack"
 * library. Results come back as TruncatedEVD or TruncatedSVD objects.
 */
public final class NativeARPACK
{
	// Matrix types
	private static final int MATRIX_TYPE_DENSE = 0; // full, dense matrix
	/**
	 * The type code tells factorArrayEVD how to read the array: a full n*n array or a packed upper
	 * triangle.
	 */
	private static final int MATRIX_TYPE_UPSYMM = 1; // upper, symmetric packed matrix
	
	/**
	 * Records whether the library loaded. A load failure is caught here, so the class still
	 * initialises, but any native call then throws UnsatisfiedLinkError.
	 */
	protected static boolean isLoaded;
	static
	{
		// Try to load the library
		try
		{
			System.loadLibrary("nni_arpack");
			isLoaded = true;
		}
		catch (java.lang.UnsatisfiedLinkError e)
		{
			isLoaded = false;
		}
	}
	
	/**
	 * Computes the first <code>k</code> leading eigenvalues and eigenvectors.
	 * @param A the matrix for which the eigendecomposition will be computed.
	 * @param k the number of eigenvalues and eigenvectors to compute.
	 * @param largest if <code>true</code>, the leading eigenvalues will be the ones with the
	 * highest value. If <code>false</code>, the leading eigenvalues will be the ones with
	 * the smallest value. 
	 * @return a new <code>TruncatedEVD</code> object, holding the truncated
	 * eigendecomposition for matrix <code>A</code>.
	 * @throws ARPACKException thrown if there is a computation error.
	 */
	public static TruncatedEVD factorEVD(Matrix A, int k, boolean largest) throws ARPACKException
	{
		int n = A.numRows();
		if (n != A.numColumns())
		{
			throw new ARPACKException("Eigendecomposition may only be applied to a square matrix.");
		}
		
		// The native routine writes into these arrays: k eigenvalues, and an n-by-k block of
		// eigenvectors in V's backing array.
		double[] s = new double[k]; // will hold eigenvalues
		DenseMatrix V = new DenseMatrix(n, k); // will hold eigenvectors
		
		int errorId = 0;
		if (A instanceof CompRowMatrix)
		{
			CompRowMatrix B = (CompRowMatrix) A;
			// The compressed row arrays of A are passed as they are, with no copy.
			errorId = factorCompRowEVD(k, largest, n, s, V.getData(), B.getData(),
			            B.getRowPointers(), B.getColumnIndices());
		}
		else if (A instanceof DenseMatrix)
		{
			DenseMatrix B = (DenseMatrix) A;
			errorId = factorArrayEVD(MATRIX_TYPE_DENSE, k, largest, n, s, V.getData(), B.getData());
		}
		else if (A instanceof DensePairwiseMatrix)
		{
			DensePairwiseMatrix B = (DensePairwiseMatrix) A;
			errorId = factorArrayEVD(MATRIX_TYPE_UPSYMM, k, largest, n, s, V.getData(), B.getData());
		}
		else if (A instanceof UpperSymmPackMatrix)
		{
			UpperSymmPackMatrix B = (UpperSymmPackMatrix) A;
			errorId = factorArrayEVD(MATRIX_TYPE_UPSYMM, k, largest, n, s, V.getData(), B.getData());
		}
		else
		{
			// Any other matrix type is first copied into a dense matrix.
			DenseMatrix B = new DenseMatrix(A);
			errorId = factorArrayEVD(MATRIX_TYPE_DENSE, k, largest, n, s, V.getData(), B.getData());
		}
		
		// A non-zero code from the native side is carried in the exception.
		if (errorId != 0)
		{
			throw new ARPACKException(errorId, "Computing " + k + "-dimensonal truncated EVD for matrix of type "
			        + A.getClass().getSimpleName());
		}
		
		return new TruncatedEVD(s, V);
	}
	
	/**
	 * Computes the truncated singular value decomposition.
	 * @param A the matrix to factorize.
	 * @param k the number of singular values to compute.
	 * @return new <code>TruncatedSVD</code> object, holding the needed singular values
	 * and vectors.
	 * @throws ARPACKException thrown if there is a computation error.
	 */
	public static TruncatedSVD factorSVD(Matrix A, int k) throws ARPACKException
	{
		int rows = A.numRows();
		int cols = A.numColumns();
		// A wide matrix is factored through its transpose, since A^T = V S U^T. The two vector
		// sets are then swapped. For example, a 3x5 A is factored as a 5x3 B; B's 5-by-k U becomes
		// A's V.
		if (rows < cols)
		{
			DenseMatrix B = new DenseMatrix(cols, rows);
			A.transpose(B);
			TruncatedSVD transposeSvd = factorSVD(B, k);
			return new TruncatedSVD(transposeSvd.getS(), transposeSvd.getV(), transposeSvd.getU());
		}
		
		double[] s = new double[k]; // will hold singular values
		DenseMatrix U = new DenseMatrix(rows, k); // will hold left singular vectors
		DenseMatrix V = new DenseMatrix(cols, k); // will hold right singular vectors
		
		int errorId = 0;
		if (A instanceof CompRowMatrix)
		{
			CompRowMatrix B = (CompRowMatrix) A;
			errorId = factorCompRowSVD(k, rows, cols, s, U.getData(), V.getData(), B.getData(),
			            B.getRowPointers(), B.getColumnIndices());
		}
		else if (A instanceof DenseMatrix)
		{
			// A copy is passed, so the native call gets its own array rather than A's.
			DenseMatrix B = new DenseMatrix(A);
			errorId = factorDenseSVD(k, rows, cols, s, U.getData(), V.getData(), B.getData());
		}
		else
		{
			DenseMatrix B = new DenseMatrix(A);
			errorId = factorDenseSVD(k, rows, cols, s, U.getData(), V.getData(), B.getData());
		}
		
		if (errorId != 0)
		{
			throw new ARPACKException(errorId, "Computing " + k + "-dimensonal truncated SVD for matrix of type "
			        + A.getClass().getSimpleName());
		}
		
		return new TruncatedSVD(s, U, V);
	}
	
	private static native int factorArrayEVD(int matrixType, int k, boolean largest, int n, double[] eigenvalues,
	    double[] eigenvectors, double[] matrix);
	private static native int factorCompRowEVD(int k, boolean largest, int n, double[] eigenvalues,
	    double[] eigenvectors, double[] data, int[] rowPointers, int[] columnIndices);
	
	private static native int factorDenseSVD(int k, int rows, int cols, double[] singularValues, double[] U,
	    double[] V, double[] data);
	private static native int factorCompRowSVD(int k, int rows, int cols, double[] singularValues, double[] U,
	    double[] V, double[] data, int[] rowPointers, int[] columnIndices);
}
