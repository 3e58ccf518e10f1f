package ucd.mlg.clustering.nmf.factor;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.math.Functions;
import ucd.mlg.matrix.MatrixUtils;

/**
 * Performs factorization using multiplicative updates to minimize 
 * the Euclidean distance between A and U V'.
 */
public class EDFactorization implements FactorizationAlgorithm {
	
	/** Convergence is checked once every this many iterations */
	protected static final int CONVERGENCE_CHECK_COUNT = 2;
	
	/**
	 * V is updated first using the current U, then U is updated using the new V. Swapping the
	 * order changes the result.
	 */
	@Override
	public int factor(Matrix A, DenseMatrix[] factors,
			int maxIterations) throws FactorizationException {
		if(factors == null || factors.length < 2) {
			throw new FactorizationException("Incorrect number of initial factors specified.");
		}
		DenseMatrix U = factors[0];
		DenseMatrix V = factors[1];
		
		// Ensure matrix dimensions are correct
		if(U.numColumns() != V.numColumns()) {
			throw new FactorizationException(String.format("Both factors should contain the same number of basis vectors: %d!=%d",
					U.numColumns(), V.numColumns()));
		}
		if(U.numRows() != A.numRows()) {
			throw new FactorizationException(String.format("Incorrect number of rows in first factor: %d!=%d",
					U.numRows(), A.numRows()));
		}
		
		if(V.numRows() != A.numColumns()) {
			throw new FactorizationException(String.format("Incorrect number of rows in second factor: %d!=%d",
					V.numRows(), A.numColumns()));
		}
		
		int k = U.numColumns();
		int m = U.numRows();
		int n = V.numRows();
		
		// Temporary matrices
		DenseMatrix T = new DenseMatrix(k, k);
		// All buffers are allocated once and reused on every iteration.
		DenseMatrix UT1 = new DenseMatrix(m, k);
		DenseMatrix UT2 = new DenseMatrix(m, k);
		DenseMatrix VT1 = new DenseMatrix(n, k);
		DenseMatrix VT2 = new DenseMatrix(n, k);
		
		FactorConvergence convergence = new FactorConvergence();
		convergence.initConvergence(V);
		int iter;
		for(iter = 1; iter <= maxIterations; iter++) {
			// VT1 = A'*U;
			// T = U'*U;
			// VT2 = V*T;
            // V = V.*(VT1./VT2)

			A.transAmult(U, VT1);
			U.transAmult(U, T);
			V.mult(T, VT2);
			MatrixUtils.assign(VT1, VT2, Functions.epsDiv);
			// V = V.*VT1
			MatrixUtils.assign(V, VT1, Functions.mult);
			
			// UT1 = A*V;
			// T = V'*V;
            // UT2 = U*T;
            // U = U.*(UT1./UT2);
			A.mult(V, UT1);
			// V has already been updated at this point, so T is built from the new V.
			V.transAmult(V, T);
			U.mult(T, UT2);
			MatrixUtils.assign(UT1, UT2, Functions.epsDiv);
			
			// U = U.*UT1
			MatrixUtils.assign(U, UT1, Functions.mult);
									
			// Only V is checked, and only on even iterations.
			if((iter % CONVERGENCE_CHECK_COUNT == 0) && convergence.isConverged(V)) {
				// We already converged
				return iter;
			}
		}
		// Returns maxIterations when the loop runs out. On convergence at iteration i it returns
		// i.
		return iter - 1;
	}

	@Override
	public double calcError(Matrix A, DenseMatrix[] factors) {
		if(factors == null || factors.length < 2) {
			throw new IllegalArgumentException("Incorrect number of initial factors specified.");
		}
		
		// Product of factors will only approximate A
		DenseMatrix B = new DenseMatrix(A.numRows(), A.numColumns());
		
		DenseMatrix U = factors[0];
		DenseMatrix V = factors[1];
		U.transBmult(V, B);
		
		return MatrixUtils.squareError(A, B);
	}
	
	@Override
	public int getFactorCount() {
		return 2;
	}
}
