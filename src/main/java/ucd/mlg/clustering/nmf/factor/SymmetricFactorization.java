package ucd.mlg.clustering.nmf.factor;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import ucd.mlg.matrix.MatrixUtils;

/**
 * Finds factorization of a <i>symmetric</i> matrix using the 
 * multiplicative update method and algorithm 1 from:
 * <a href="http://jmlr.csail.mit.edu/papers/volume6/ding05a/ding05a.pdf">
 * "On the Equivalence of Nonnegative Matrix Factorization and Spectral Clustering"
 * </a>
 */
public class SymmetricFactorization implements FactorizationAlgorithm {
	
	/** Convergence is checked once every this many iterations */
	protected static final int CONVERGENCE_CHECK_COUNT = 2;
	
	/** A constant which can be used to control factorization stability, 0 <= beta <= 1.
	 * See <a href="http://jmlr.csail.mit.edu/papers/volume6/ding05a/ding05a.pdf">[1]</a> */
	protected double beta;

	/** 
	 * Initialises factorization algorithm
	 * @param beta A constant which can be used to control factorization stability, 0 <= beta <= 1
	 */
	public SymmetricFactorization(double beta) {
		// Beta is stored without a range check. With beta 0 the multiplier is always 1, so H never
		// changes.
		this.beta = beta;
	}
	
	/**
	 * Approximates symmetric K by H H'. Exactly one factor is required, and H is updated in place.
	 */
	@Override
	public int factor(Matrix K, DenseMatrix[] factors,
			int maxIterations) throws FactorizationException {
		if(factors == null || factors.length != 1) {
			throw new FactorizationException("Incorrect number of initial factors specified.");
		}
		
		// Ensure matrix is symmetric
		if(!MatrixUtils.isSymmetric(K)) {
			throw new FactorizationException("Algorithm can only be applied to a symmetric matrix");
		}
		
		DenseMatrix H = factors[0];
		if(H.numRows() != K.numRows()) {
			throw new FactorizationException(String.format("Incorrect number of rows in factor: %d!=%d",
					H.numRows(), K.numRows()));
		}

	
		FactorConvergence convergence = new FactorConvergence();
		convergence.initConvergence(H);
		
		int n = H.numRows();
		int k = H.numColumns();
		
		DenseMatrix KH = new DenseMatrix(n, k);
		// HHT is n x n, so its memory grows with the square of the row count.
		DenseMatrix HHT = new DenseMatrix(n, n);
		DenseMatrix HHTH = new DenseMatrix(n, k);
		
		// data arrays
		double[] hData = H.getData();
		double[] khData = KH.getData();
		double[] hhthData = HHTH.getData();
		
		int iter = 1;
		for(iter = 1; iter <= maxIterations; iter++) {
		    // Calculate K*H
		    KH.zero();
			K.multAdd(1.0, H, KH);
		    
		    // Calculate H*HT
			HHT.zero();
			H.transBmultAdd(1.0, H, HHT);
			
			// Calculate H*HT*H
			HHTH.zero();
			HHT.multAdd(1.0, H, HHTH);

			for (int i = 0; i < hData.length; i++) {
				// For example, beta 0.5 and a ratio of 3 give a multiplier of 0.5 + 1.5 = 2.
				if (hhthData[i] == 0) {
					continue;
				}
				double factor = 1.0 - beta + beta*khData[i]/hhthData[i];
				hData[i] *= factor;
			}

			// H is checked for convergence only on even iterations.
			if((iter % CONVERGENCE_CHECK_COUNT == 0) && convergence.isConverged(H)) {
				// We already converged 
				return iter;
			}
		}
		// Returns maxIterations when the loop runs out. On convergence at iteration i it returns
		// i.
		return iter - 1;
	}
	
	@Override
	public double calcError(Matrix K, DenseMatrix[] factors) {
		if(factors == null || factors.length != 1) {
			throw new IllegalArgumentException("Incorrect number of initial factors specified.");
		}
		
		DenseMatrix B = new DenseMatrix(K.numRows(), K.numColumns());
		DenseMatrix H = factors[0];
		
		H.transBmult(H, B);
		return MatrixUtils.squareError(K, B);
	}
	
	@Override
	public int getFactorCount() {
		return 1;
	}
}
