package ucd.mlg.clustering.nmf.factor;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.math.Functions;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;

/**
 * Fits A ≈ U V' with multiplicative updates that reduce the generalized Kullback-Leibler
 * divergence computed by calcError. U and V are updated in place.
 */
public class DivergenceFactorization implements FactorizationAlgorithm {
	
	/** Convergence is checked once every this many iterations */
	protected static final int CONVERGENCE_CHECK_COUNT = 2;
	
	@Override
	public int factor(Matrix A, DenseMatrix[] factors,
			int maxIterations) throws FactorizationException {
		// Entries after the first two are ignored.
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
		DenseMatrix UV = new DenseMatrix(m, n);
		DenseMatrix VT = new DenseMatrix(n, k);
		DenseMatrix UT = new DenseMatrix(m, k);
		
		FactorConvergence convergence = new FactorConvergence();
		convergence.initConvergence(V);
		int iter;
		for(iter = 1; iter <= maxIterations; iter++) {
			// UV = A./(U*V')
			// VT = UV'*U
			U.transBmult(V, UV);
			MatrixUtils.assign(UV, A, Functions.safeInvDiv);
			UV.transAmult(U, VT);
			
			// V = V.*VT
			MatrixUtils.assign(V, VT, Functions.mult);
			
			// UV = A./(U*V')
			// UT = UV*V
			U.transBmult(V, UV);
			// The quotient is recomputed here because V has just changed, so the U step uses the
			// new V.
			MatrixUtils.assign(UV, A, Functions.safeInvDiv);
			UV.mult(V, UT);
			
			// U = U.*UT
			MatrixUtils.assign(U, UT, Functions.mult);
			
			// Each iteration ends with the columns of U scaled to unit L1 norm. V is not rescaled
			// to match.
			MatrixUtils.normalizeColumnL1(U);
			
			// Only V is tested, and only on even iterations. Odd iterations never stop the loop.
			if((iter % CONVERGENCE_CHECK_COUNT == 0) && convergence.isConverged(V)) {
				// We already converged 
				return iter;
			}
		}
		// Returns maxIterations when there is no convergence. If convergence is detected at
		// iteration 4, it returns 4.
		return iter - 1;
	}

	@Override
	public double calcError(Matrix A, DenseMatrix[] factors) {
		if(factors == null || factors.length < 2) {
			throw new IllegalArgumentException("Incorrect number of initial factors specified.");
		}
		
		int m = A.numRows();
		int n = A.numColumns();
		// Product of factors will only approximate A
		DenseMatrix B = new DenseMatrix(m, n);
		
		DenseMatrix U = factors[0];
		DenseMatrix V = factors[1];
		U.transBmult(V, B);
		
		double div = 0.0;
		for(int row = 0; row < m; row++) {
			for(int col = 0; col < n; col++) {
				double aij = A.get(row, col);
				double bij = B.get(row, col);
				
				double lij = 0.0;
				// Ensure we don't get infinite or undefined values
				if((aij != 0.0) && (bij != 0.0)) {
					// When aij is 0 the term reduces to bij, which is the 0·log 0 = 0 limit. When
					// only bij is 0 the log is skipped, so the sum stays finite.
					lij = Math.log(aij/bij);
				}
								
				div += aij*lij - aij + bij;
			}
		}

		return div;
	}
	
	@Override
	public int getFactorCount() {
		return 2;
	}

	/**
	 * Scales the columns of U to a unit L2 norm and multiplies the
	 * corresponding columns of V by the same norms
	 * @param U
	 * @param V
	 */
	protected void normalizeFactors(Matrix U, Matrix V) {
		int n = V.numRows();
		int m = U.numRows();
		int k = U.numColumns();
		double[] norms = MatrixStats.columnL2Norms(U);
		
		// Adjust corresponding column vectors of V
		for(int row = 0; row < n; row++) {
			for(int col = 0; col < k; col++) {
				// V is scaled before U is divided, so U V' is unchanged. For example, a norm of 2
				// doubles the V column and halves the U column.
				V.set(row, col, V.get(row, col)*norms[col]);
			}
		}
		
		for(int col = 0; col < k; col++) {
			// A zero-norm U column is left as is. Its V column has already been multiplied by 0.
			if(norms[col] != 0.0) {
				for(int row = 0; row < m; row++) {
					U.set(row, col, U.get(row, col)/norms[col]);
				}
			}
		}
	}
}
