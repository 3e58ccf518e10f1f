package ucd.mlg.clustering.nmf.factor;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

/**
 * An interface for matrix factorization algorithms.
 */
public interface FactorizationAlgorithm {

	/**
	 * Performs matrix factorization to generate a basis matrix which is used
	 * to determine the nodes belonging to each cluster
	 * @param A The data matrix
	 * @param factors Matrices used for U and H 
	 * @param maxIterations Maximum number of iterations to iterate for
	 * @return The number of iterations used
	 * @throws FactorizationException 
	 */
	public int factor(Matrix A, DenseMatrix[] factors,
			int maxIterations) throws FactorizationException;
	
	/**
	 * Computes an error measure for how A differs from its
	 * factors
	 * @param A The matrix to calculate error against
	 * @param factors The factors that form the matrix
	 * @return The error 
	 */
	public double calcError(Matrix A, DenseMatrix[] factors);
	
	/**
	 * Returns the number of factors used by this algorithm
	 * @return the number of factors
	 */
	public int getFactorCount();

}
