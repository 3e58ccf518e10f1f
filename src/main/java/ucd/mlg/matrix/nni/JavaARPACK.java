package ucd.mlg.matrix.nni;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;

/**
 * Computes truncated factorizations using the ARPACK implementation
 * from {@link org.netlib.arpack}.
 */
public class JavaARPACK {

	/**
	 * Finds nev eigenpairs of A with the largest ("LA") or smallest ("SA") algebraic eigenvalues.
	 * It runs dsaupd's reverse-communication loop, then extracts the eigenpairs with dseupd.
	 * Throws ARPACKException on any nonzero info or ierr.
	 */
	public static TruncatedEVD factorEVD(Matrix A, int k, boolean largest) throws ARPACKException {
		org.netlib.arpack.ARPACK arpack = org.netlib.arpack.ARPACK.getInstance();

		int rows = A.numRows();
		int cols = A.numColumns();
		int n = rows > cols ? rows : cols; // n is maximum of rows and columns
		int nev = k;
		// dsaupd requires nev < ncv <= n (info -3). With k = n, ncv equals nev and the call fails.
		int ncv = getNCV(n, nev);

		int ldv = n; // Leading dimension of matrix
		double[] v = new double[ldv * ncv];

		// Minimum WORKL length for the symmetric driver, and a shorter array gives -7. With ncv =
		// 40 this is 40 * 48 = 1920.
		int lworkl = ncv * (ncv + 8);
		double[] workl = new double[lworkl];
		// Holds three n-length vectors. ipntr gives 1-based offsets of the current x and y inside
		// it.
		double[] workd = new double[3 * n];

		// Compute the largest/smallest values of A
		String sWhich;
		if (largest) {
			sWhich = "LA";
		} else {
			sWhich = "SA";
		}

		// "I" selects the standard problem A*x = lambda*x. Tolerance 0 makes ARPACK use machine
		// precision.
		String bmat = "I";
		doubleW wTol = new doubleW(0.0);

		int[] iparam = new int[11];
		// iparam uses Fortran 1-based numbering. iparam(1)=1 selects exact shifts, iparam(3)=1000
		// caps iterations, and iparam(7)=1 is mode 1, which only asks for y = A*x.
		iparam[1 - 1] = 1;
		iparam[3 - 1] = 1000;
		iparam[7 - 1] = 1;

		intW ido = new intW(0);
		intW info = new intW(0);

		int[] ipntr = new int[14];

		// Zero resid with info 0 tells dsaupd to generate its own random starting vector.
		double[] resid = new double[n];
		// Iterate until max number of iterations, or until we succeed
		do {
			// dsaupd returns with ido -1 or 1 whenever it needs y = A*x. Any other ido value ends
			// the loop.
			arpack.dsaupd(ido, bmat, n, sWhich, nev, wTol,
					resid, ncv, v, ldv, iparam, ipntr, workd, workl, lworkl,
					info);

			// Perform the product with A, depending on value of ido
			if (ido.val == -1 || ido.val == 1) {
				// Subtracting 1 turns ipntr's 1-based offsets into Java indices. The product goes
				// straight into workd, where dsaupd reads it back.
				mult(A, workd, ipntr[1 - 1] - 1, workd, ipntr[2 - 1] - 1);
			}
		} while (ido.val == 1 || ido.val == -1);

		// check info
		if (info.val < 0) {
			// info 1 means the iparam(3) cap was hit. Every nonzero info is treated as failure.
			throw new ARPACKException(String.format(
					"Fatal error occurred during decomposition, info=%d", info.val));
		} else if (info.val == 1) {
			throw new ARPACKException(
					"Maximum number of iterations reached in Arnoldi process");
		} else if (info.val > 0) {
			throw new ARPACKException(String.format(
					"Unexpected non-fatal error during decomposition, info=%d",
					info.val));
		}

		//
		// Now get the results
		//

		boolean[] select = new boolean[ncv];
		double sigma = 0.0;
		double[] d = new double[2 * ncv];
		intW ierr = new intW(0);
		intW wNev = new intW(nev);
		double tol = wTol.val;
		// rvec true with "All" computes all nev Ritz vectors into v, so select is not consulted.
		// sigma only matters in shift-invert modes. Eigenvalues come back in ascending order, and
		// reverse=true below puts the largest first.
		arpack.dseupd(true, "All", select, d, v, ldv, sigma,
				bmat, n, sWhich, wNev, tol, resid, ncv, v, ldv, iparam, ipntr,
				workd, workl, lworkl, ierr);

		if (ierr.val != 0) {
			throw new ARPACKException(String.format(
					"Error: failure during eigenvalue extraction, info = %d",
					ierr.val));
		}

		
		// Peel off eigenvectors
		DenseMatrix V = new DenseMatrix(rows, nev);
		// Peel off eigenvalues
		double[] s = new double[nev];
		populateEVD(A, nev, d, v, s, V, true);
		return new TruncatedEVD(s, V);
	}
	
	/**
	 * Get a partial SVD by performing a partial EVD of {@code A.transpose()*A},
	 * then post processing the factoriztion to get the SVD
	 * @param A, the matrix to factor
	 * @param k, the number of singular vectors/singular values to extract from {@code A}
	 * @return the partial SVD of {@code A}
	 * @throws ARPACKException
	 */
	public static TruncatedSVD factorSVD(Matrix A, int k) throws ARPACKException{
		// A wide matrix is factored through its transpose, as NativeARPACK.factorSVD does.
		if (A.numRows() < A.numColumns()) {
			TruncatedSVD transposeSvd = factorSVD(A.transpose(new DenseMatrix(A.numColumns(), A.numRows())), k);
			return new TruncatedSVD(transposeSvd.getS(), transposeSvd.getV(), transposeSvd.getU());
		}
		org.netlib.arpack.ARPACK arpack = org.netlib.arpack.ARPACK.getInstance();
		boolean computeLargest = true;


		//
		// Compute SVD factorization using a iteratively using a multiply for A and A.transpose() 
		//
		int rows = A.numRows();
		int cols = A.numColumns();
		int n = rows > cols ? rows : cols;  // n is maximum of rows and columns
		int nev = k;
		int ncv = getNCV(n, nev);
		
		int ldv = n; // Leading dimension of matrix
		double[] v = new double[ldv * ncv];

		int lworkl = ncv * (ncv + 8);
		double[] workl = new double[lworkl];
		double[] workd = new double[3 * n];
		double resid[] = new double[n];
		double d[] = new double[2 * ncv];
		double ax[] = new double[3 * n];
		// Compute the largest/smallest singular values of A
		String sWhich;
		if (computeLargest) {
			sWhich = "LA";
		} else {
			sWhich = "SA";
		}

		int rvec = 1;
		String bmat = "I";
		doubleW wTol = new doubleW(0.0);

		int iparam[] = new int[11];
		iparam[1-1] = 1; 
		iparam[3-1] = 1000;
		iparam[7-1] = 1;

		intW ido = new intW(0);
		intW info = new intW(0); 

		int ipntr[] = new int[14];

		// Iterate until max number of iterations, or until we succeed
		do {
			arpack.dsaupd(ido, bmat, n, sWhich, nev, wTol, resid, ncv, v, ldv, iparam, ipntr, workd, workl, lworkl, info);

			// Perform AtA, depending on value of ido
			if (ido.val == -1 || ido.val == 1) {
				mult(A, workd, ipntr[1-1] - 1, ax, 0);
				multTranspose(A, ax, 0, workd, ipntr[2-1] - 1);
			}
		} while (ido.val == 1 || ido.val == -1);

		// check info
		if (info.val < 0) {
			throw new ARPACKException(String.format("Fatal error occurred during decomposition, info=%d", info.val));
		} else if (info.val == 1) {
			throw new ARPACKException("Maximum number of iterations reached in Arnoldi process");
		} else if (info.val > 0) {
			throw new ARPACKException(String.format("Unexpected non-fatal error during decomposition, info=%d", info.val));
		}

		//
		// Now get the results
		//
		
		intW wNev = new intW(nev);
		double tol = wTol.val; 
		boolean select[] = new boolean[ncv];
		double sigma = 0.0;
		intW ierr = new intW(0);
		arpack.dseupd(true, "All", select, d, v, ldv, sigma, bmat, n, sWhich, 
										wNev, tol, resid, ncv, v, ldv, iparam, ipntr, workd, workl, lworkl, ierr);

		if (ierr.val != 0) {
			throw new ARPACKException(String.format("Error: failure during eigenvalue extraction, info = %d", ierr.val));
		}

		// Peel off eigenvectors
		DenseMatrix U = new DenseMatrix(rows, nev);
		DenseMatrix V = new DenseMatrix(cols, nev);
		// Peel off singular values
		double[] s = new double[nev];
		// Eigenvalues from dseupd are ascending, so reverse=true yields descending singular
		// values.
		populateSVD(A, nev, d, v, s, U, V, true);
		return new TruncatedSVD(s, U, V);
	}

	//
	// Helper methods
	//

	static int getNCV(int n, int nev) {
		// Four times nev, capped at n. For example n=100, nev=10 gives 40, and n=30, nev=10 gives
		// 30.
		int ncv = 4 * nev;
		
		if (ncv > n) {
			ncv = n;
		}
		
		return ncv;
	}

	/**
	 * Number of stored entries per row. rowPointers has rows+1 entries, so pointers {0,2,2,5} give
	 * used {2,0,3}.
	 */
	static int[] getUsed(CompRowMatrix A) {
		int used[] = new int[A.numRows()];
		int rowPointers[] = A.getRowPointers();
		for (int i = 0; i < rowPointers.length - 1; i++) {
			used[i] = rowPointers[i+1] - rowPointers[i];
		}
		return used;
	}
	
	/**
	 * Copies nev eigenvalues, optionally reversed. For example dr {1,2,5} with reverse gives
	 * {5,2,1}.
	 */
	static void populateEVD(int nev, double dr[], double evdS[], boolean reverse) {
		for (int i = 0; i < nev; i++) {
			if (reverse) {
				evdS[i] = dr[nev - 1 - i];
			} else {
				evdS[i] = dr[i];
			}
		}
	}
	
	static void populateEVD(Matrix A, int nev, double dr[], double v[], double evdS[], DenseMatrix E, boolean reverse) {
		int n = A.numRows();
		for (int i = 0; i < nev; i++) {
			// See if we need to reverse the order of the eigenvectors
			int eigenvalueIndex;
			if (reverse) {
				eigenvalueIndex = nev - 1 - i;
			} else {
				eigenvalueIndex = i;
			}
			
			// Set the associated eigenvalue
			evdS[i] = dr[eigenvalueIndex];

			// Set the ith column of E to the eigenvector associated with the eigenvalue
			for(int j = 0; j < n; j++) {
				// Eigenvector eigenvalueIndex occupies a contiguous block of n values in v.
				E.set(j, i, v[eigenvalueIndex * n + j]);
			}
		}
	}

	/**
	 * Populates the {@link DenseMatrix} objects passed in. <br />
	 * <br />NOTE: sigma is taken from the eigenvalues, V from the eigenvectors,
	 *      and each column of U is A times the matching eigenvector, scaled to unit length.
	 *       
	 * @param A, the matrix that was factored
	 * @param nev, the number of eigenvalues/values of S to peel off
	 * @param dr the eigenvalues of A.transpose()*A (length = 2 * ncv)
	 * @param v the eignvectors of A.transpose()*A (length = ldv * ncv)
	 * @param svdS a reference to the array backing S 
	 * @param U (in) the {@link DenseMatrix} backing U
	 *          (out) the values of U are populated
	 * @param V (in) the {@link DenseMatrix} backing V 
	 *          (out) the values of V are populated
	 * @param reverse, reverses the order of the singular values/vectors
	 */
	static void populateSVD(Matrix A, int nev, double dr[], double v[], double svdS[], 
							DenseMatrix U, DenseMatrix V, boolean reverse) {
		// Singular value i is the square root of eigenvalue i of AᵀA, so 9.0 gives 3.0. Column i
		// of V is the matching eigenvector.
		int rows = A.numRows();
		int cols = A.numColumns();
		
		for (int i = 0; i < nev; i++) {
			// See if we need to reverse the order of the SVD
			int actualEigenIndex;
			if (reverse) {
				actualEigenIndex = nev - 1 - i;
			} else {
				actualEigenIndex = i;
			}

			// The singular value is the square root of the eigenvalue
			svdS[i] = Math.sqrt(dr[actualEigenIndex]);

			// Set the ith column of V to the eigenvector form the factorization
			for(int j = 0; j < cols; j++) {
				V.set(j, i, v[actualEigenIndex * rows + j]);
			}
		}

		// Finally, construct the U matrix by multiplying A with the eigenvectors
		double ax[] = new double[rows];
		// A*v_i = sigma_i*u_i, so normalising A*v_i gives column i of U.
		for (int i = 0; i < nev; i++) {
			// See if we need to reverse the order of the SVD
			int actualEigenIndex;
			if (reverse) {
				actualEigenIndex = nev - 1 - i;
			} else {
				actualEigenIndex = i;
			}

			// Multiply member of V to get member of U
			{		
				// Clear the work array
				for (int j = 0; j < rows; j++) {
					ax[j] = 0;
				}

				// Perform matrix-vector multiplication to get U
				mult(A, v, actualEigenIndex * rows, ax, 0);
			
				// Unit scale each vector
				double temp = 0.0;
				for (int j = 0; j < rows; j++) {
					temp += ax[j] * ax[j];
				}
				// Set the result into a column of DenseMatrix U
				if (temp != 0.0) {
					// When A*v_i is all zeros, column i of U is left as the freshly constructed
					// DenseMatrix holds it.
					temp = 1.0 / Math.sqrt(temp);
				
					for (int j = 0; j < rows; j++) {
						U.set(j, i, ax[j] * temp);
					}
				}
			}
		}
	}
	
	//
	// Matrix multiply helpers 
	//

	/**
	 * Multiply Matrix A by in, put the result into out (at a specific offset)
	 * @param A, the matrix to multiply
	 * @param in, input vector
	 * @param inOffset, the offset in the input vector to start at
	 * @param out, the output vector
	 * @param outOffset, the offset in the output vector to start at
	 */
	static void mult(Matrix A, double[] in, int inOffset, double[] out, int outOffset) {
		// DenseMatrix and CompRowMatrix read their backing arrays directly. Other types go through
		// A.get for every element.
		if (A instanceof DenseMatrix) {
			mult((DenseMatrix)A, in, inOffset, out, outOffset);
		} else if (A instanceof CompRowMatrix) {
			mult((CompRowMatrix) A, in, inOffset, out, outOffset);
		} else {
			// Slower, but general mulitply method
			
			// Clear the out array
			int rows = A.numRows();
			int cols = A.numColumns();
			
			for (int i = 0; i < cols; i++)
				out[i + outOffset] = 0;

			// Perform multiplication
			for (int i = rows; --i >= 0;) {
				double s = 0.0;
				for (int j = cols; --j >= 0;) {
					s += A.get(i, j) * in[j + inOffset];
				}
				out[i + outOffset] = s;
			}
		}
	}

	/**
	 * Multiply DenseMatrix A by in, put the result into out (at a specific offset)
	 * @param A, the matrix to multiply
	 * @param in, input vector
	 * @param inOffset, the offset in the input vector to start at
	 * @param out, the output vector
	 * @param outOffset, the offset in the output vector to start at
	 */
	static void mult(DenseMatrix A, double[] in, int inOffset, double[] out, int outOffset) {
		// Fast multiply for DenseMatrix
		
		// Clear the out array
		int rows = A.numRows();
		int cols = A.numColumns();
		double[] data = A.getData();
		
		for (int i = 0; i < cols; i++)
			out[i + outOffset] = 0;

		// Perform multiplication
		for (int i = rows; --i >= 0;) {
			double s = 0.0;
			for (int j = cols; --j >= 0;) {
				// DenseMatrix stores column-major, with (i,j) at i + j*rows. With rows=3, (1,2) is
				// at 7.
				s += data[i + j * rows] * in[j + inOffset];
			}
			out[i + outOffset] = s;
		}
	}

	/**
	 * Multiply CompRowMatrix A by in, put the result into out (at a specific offset)
	 * @param A, the matrix to multiply
	 * @param in, input vector
	 * @param inOffset, the offset in the input vector to start at
	 * @param out, the output vector
	 * @param outOffset, the offset in the output vector to start at
	 */
	static void mult(CompRowMatrix A, double[] in, int inOffset, double[] out, int outOffset) {
		
		int[] used = getUsed(A);
		int rowPointer[] = A.getRowPointers();
		double data[] = A.getData();
		int columnIndex[] = A.getColumnIndices();
		int rows = A.numRows();
		int cols = A.numColumns();
		
		// Clear the out array
		for (int i = 0; i < cols; i++)
			out[i + outOffset] = 0;

		// Perform multiplication
		for (int i = 0; i < rows; i++) {
			double s = 0.0;
			// Row i's entries occupy data[rowPointer[i]] up to rowPointer[i] + used[i].
			// columnIndex gives each entry's column.
			for (int j = rowPointer[i]; j < used[i] + rowPointer[i]; j++) {
				s += data[j] * in[columnIndex[j] + inOffset];
			}
			out[i + outOffset] = s;
		}
	}

	/**
	 * Multiply Matrix A.transpose() by in, put the result into out (at a specific offset)
	 * @param A, the matrix to multiply
	 * @param in, input vector
	 * @param inOffset, the offset in the input vector to start at
	 * @param out, the output vector
	 * @param outOffset, the offset in the output vector to start at
	 */
	static void multTranspose(Matrix A, double[] in, int inOffset, double[] out, int outOffset) {
		// Only DenseMatrix has a fast path here. CompRowMatrix falls to the per-element A.get
		// loop.
		if (A instanceof DenseMatrix) {
			multTranspose((DenseMatrix)A, in, inOffset, out, outOffset);
		} else {
			// Slower, but general mulitply method
			
			// Clear the out array
			int rows = A.numColumns();
			int cols = A.numRows();
			
			for (int i = 0; i < cols; i++)
				out[i + outOffset] = 0;

			// Perform matrix multiplication
			for (int i = rows; --i >= 0;) {
				double s = 0.0;
				for (int j = cols; --j >= 0;) {
					s += A.get(j, i) * in[j + inOffset];
				}
				out[i + outOffset] = s;
			}
		}
	}
	
	/**
	 * Multiply DenseMatrix A.transpose() by in, put the result into out (at a specific offset)
	 * @param A, the matrix to multiply
	 * @param in, input vector
	 * @param inOffset, the offset in the input vector to start at
	 * @param out, the output vector
	 * @param outOffset, the offset in the output vector to start at
	 */
	static void multTranspose(DenseMatrix A, double[] in, int inOffset, double[] out, int outOffset) {
		// Fast multiply for DenseMatrix.transpose()
		
		// Clear the out array
		int rows = A.numRows();
		double[] data = A.getData();
		int rowsT = A.numColumns();
		int colsT = rows ;
		
		for (int i = 0; i < colsT; i++)
			out[i + outOffset] = 0;

		// Perform matrix multiplication
		for (int i = rowsT; --i >= 0;) {
			double s = 0.0;
			for (int j = colsT; --j >= 0;) {
				// Aᵀ(i,j) = A(j,i), which is stored at j + i*rows. Each output element therefore
				// reads one contiguous column of A.
				s += data[j + i * rows] * in[j + inOffset];
			}
			out[i + outOffset] = s;
		}
	}

}
