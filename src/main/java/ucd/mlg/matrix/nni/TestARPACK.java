/*
 * Runs a manual check of the native ARPACK bindings by loading the library, then factoring one
 * fixed dense matrix by eigendecomposition and another by truncated SVD, printing each input and
 * result. Any load failure or ARPACKException prints a stack trace and ends the process with
 * status 1, so the SVD test runs only after the EVD test succeeds.
 */
package ucd.mlg.matrix.nni;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;
import ucd.mlg.util.DoubleArrays;

public class TestARPACK
{

	public static void main(String[] args)
	{
		System.out.println("* Loading ARPACK native library...");
		// Loading here turns a missing library into a visible error, whereas the static block of
		// NativeARPACK only records the failure in isLoaded.
		try
		{
			System.loadLibrary("nni_arpack");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.err.println("Failed to load NNI library");
			e.printStackTrace();
			System.exit(1);
		}

		System.out.println("* Testing EVD...");
		testEVD();

		System.out.println("* Testing SVD...");
		testSVD();
	}

	static void testEVD()
	{
		double[] data = {
		        1.0, 0.3, 0.3, 0.3, 0.4,
		        0.4, 1.0, 0.4, 0.4, 0.8,
		        0.1, 0.2, 1.0, 0.8, 0.1,
		        0.6, 0.0, 0.3, 1.0, 0.5,
		        0.0, 0.0, 0.3, 0.6, 1.0
		};
		int numRows = 5;
		int numCols = 5;
		boolean largest = true;
		int k = 2;

		// First create a matrix...
		DenseMatrix A = new DenseMatrix(numRows, numCols);
		// DenseMatrix stores values column by column, so each written line of data becomes a
		// column of A.
		System.arraycopy(data, 0, A.getData(), 0, data.length);
		System.out.printf("Input matrix...\n");
		System.out.println(MatrixUtils.toString(A));

		System.out.printf("Computing %d leading eigenvalues...\n", k);
		try
		{
			// A dense A goes to factorArrayEVD as a full matrix; with k = 2 the result holds 2
			// eigenvalues and a 5 by 2 eigenvector matrix.
			TruncatedEVD evd = NativeARPACK.factorEVD(A, k, largest);
			double[] eigenvalues = evd.getEigenvalues();

			System.out.printf("Leading eigenvalues: ");
			System.out.println(DoubleArrays.toString(eigenvalues));

			System.out.println("Eigenvectors...");
			Matrix V = evd.getEigenvectors();
			System.out.println(MatrixUtils.toString(V));
		}
		catch (ARPACKException e)
		{
			System.err.println("Failed to compute eigendecomposition");
			e.printStackTrace();
			System.exit(1);
		}
	}

	static void testSVD()
	{
		double[] data = {
		        0.6, 0.2, 0.3, 0.4, 0.4,
		        1.0, 0.4, 0.4, 0.1, 1.0,
		        0.8, 0.1, 0.6, 0.3, 1.0,
		        0.5, 0.0, 0.3, 0.2, 0.8
		};
		int k = 2;
		int numRows = 5;
		int numCols = 4;

		// First create a matrix...
		DenseMatrix A = new DenseMatrix(numRows, numCols);
		// The 20 values fill the 5 by 4 matrix column by column, so each written line of five is
		// one column.
		System.arraycopy(data, 0, A.getData(), 0, data.length);
		System.out.printf("Input matrix...\n");
		System.out.println(MatrixUtils.toString(A));

		System.out.printf("Computing %d leading singular values...\n", k);
		try
		{
			// With 5 rows and 4 columns no transpose is needed, so U comes back 5 by 2 and V 4 by
			// 2.
			TruncatedSVD svd = NativeARPACK.factorSVD(A, k);
			double[] singularValues = svd.getS();

			System.out.printf("Leading singular values: ");
			System.out.println(DoubleArrays.toString(singularValues));

			System.out.println("Vectors U...");
			Matrix U = svd.getU();
			System.out.println(MatrixUtils.toString(U));

			System.out.println("Vectors V...");
			Matrix V = svd.getV();
			System.out.println(MatrixUtils.toString(V));
		}
		catch (ARPACKException e)
		{
			System.err.println("Failed to compute SVD");
			e.printStackTrace();
			System.exit(1);
		}
	}

}
