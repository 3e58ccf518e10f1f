package ucd.mlg.metrics.util;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.util.DataUtils;
import ucd.mlg.math.Functions;
import ucd.mlg.math.MathUtils;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.KernelFunction;
import ucd.mlg.util.DoubleArrays;

/**
 * Utility class for kernel functions.
 *
 */
public class KernelUtils {

    /**
     * Convenience function that normalizes the matrix of the given KernelFunction.
     *
     * @param kernel the KernelFunction which will be normalized
     * @return the matrix returned by kernel.getMatrix(), normalized in-place
     */
    public static PairwiseMatrix normalize( KernelFunction kernel ) {
        return normalize( kernel.getMatrix() );
    }

    /**
     * Normalizes the PairwiseMatrix in-place. Every entry (i, j) is divided by sqrt( K(i, i) * K(j, j) ).
     * <p>
     * Diagonal values of 0 are replaced by 1 before the division, so that no division by zero occurs.
     *
     * @param K the matrix which gets normalized (=getting overwritten by the normalized values)
     * @return a reference to K for further chaining
     */
    public static PairwiseMatrix normalize( PairwiseMatrix K ) {

        // The divisors are read before the loop, so overwriting diagonal entries inside the loop
        // never changes the divisor used for later entries of the same row.
        double[] diagonalData = MatrixUtils.getDiagonalVaues(K);
		
		// replace any 0 values of the diagonal by 1 (because 0 values would 
		// yield a Inf or NaN on the division later)
		DoubleArrays.replace(diagonalData, 0.0, 1.0);

		// Entry (i, j) becomes K(i, j) / sqrt( K(i, i) * K(j, j) ). For example, K(i, i) = 4,
		// K(j, j) = 9 and K(i, j) = 3 give 3 / 6 = 0.5, and every nonzero diagonal entry becomes 1.
		// A zero diagonal value is treated as 1.
		for ( MatrixEntry e : K ) {
			e.set( e.get() / Math.sqrt( diagonalData[e.row()] * diagonalData[e.column()] ) );
		}

        return K;
    }

    /**
     * Apply Zero-Trace-Shift by adding σ = -avg(trace(K)) to all diagonal entries of K. In other words,
     * the mean of the diagonal is subtracted from the diagonal of K and σ is returned.
     *
     * @param K  the kernel matrix to apply the zero-trace-shift to
     * @return σ = -avg(trace(K))
     */
    public static double applyZeroTraceShift( Matrix K ) {
        // copy of the diagonal values of K
        double[] diagonalData = MatrixUtils.getDiagonalVaues(K);

        // work out σ = - mean( tr(K) )
        double sigma = -DoubleArrays.mean(diagonalData);

        // After the shift the diagonal has mean 0. For example, diagonal [1, 2, 3] gives σ = -2
        // and [-1, 0, 1]. Off-diagonal entries are not touched.
        DoubleArrays.apply( diagonalData, Functions.plus( sigma ) );
        MatrixUtils.setDiagonal( K, diagonalData );

        // Adding -σ back to each diagonal entry restores the original diagonal.
        return sigma;
    }

	/**
	 * Builds a new matrix which keeps only the entries of K between objects that are nearest neighbours.
	 * If both is <code>true</code>, each object must be among the neighbours of the other; otherwise one
	 * direction is enough. The diagonal is always kept.
	 *
	 * @param K the kernel matrix
	 * @param neighborhoodSize the number of nearest neighbours of each object
	 * @param both whether the neighbour relation must hold in both directions
	 * @return a new localized matrix
	 */
	public static PairwiseMatrix localize( PairwiseMatrix K, int neighborhoodSize, boolean both ) {

		// Row i holds the neighbour indices of object i. They index isNeighbor, so every value
		// must lie in [0, n).
		int[][] neighbors = DataUtils.getNearestNeighbors( neighborhoodSize, K );

		int n = K.numRows();
		// Allocates n * n booleans regardless of neighborhoodSize.
		boolean[][] isNeighbor = new boolean[n][n];
		
		for ( int obIndex = 0; obIndex < n; obIndex++ ) {
			int[] neighborIndices = neighbors[obIndex];
			for ( int i = 0; i < neighborIndices.length; i++ ) {
				// The relation is directed: b in a's list sets only isNeighbor[a][b].
				isNeighbor[obIndex][neighborIndices[i]] = true; 
			}
		}
		
		DensePairwiseMatrix S = new DensePairwiseMatrix(n);
		for ( int obIndex1 = 0; obIndex1 < n; obIndex1++ ) {
			// always insert self-similarity
			S.set( obIndex1, obIndex1, K.get(obIndex1, obIndex1) );

			// Each unordered pair is tested once, with obIndex2 > obIndex1, and only that
			// orientation is written to S. Pairs that fail the test are never set.
			for ( int obIndex2 = obIndex1+1; obIndex2 < n; obIndex2++ ) {
				// With both, a pair is kept only if each lists the other; otherwise one listing is
				// enough. For example, if a lists b but b does not list a, the pair is kept only
				// when both is false.
				if ( ( both 
						&& isNeighbor[obIndex1][obIndex2] && isNeighbor[obIndex2][obIndex1]  )
					|| 
						( !both 
								&& ( isNeighbor[obIndex1][obIndex2] || isNeighbor[obIndex2][obIndex1] ) ) ) {
					S.set( obIndex1, obIndex2, K.get( obIndex1, obIndex2 ) );
				}
			}
		}
		
		return S;
	}
	
    /**
     * Implementation of the kernel alignment measure
     * to measure the dependency between two kernel matrices.
     * <p/>
     * Unweighted version which assigns the same coefficient for all combinations.
     *
     * @param K1 the first kernel matrix
     * @param K2 the second kernel matrix
     * @return the kernel alignment
     */
    public static double alignment( DensePairwiseMatrix K1, DensePairwiseMatrix K2 ) {

    	// n comes from K1 alone, so K2 must be at least n x n.
    	int n = K1.numRows();

        double numer = 0;
        double denom1 = 0;
        double denom2 = 0;

        // Every (row, col) cell is visited: both triangles and the diagonal.
        for ( int row = 0; row < n; row++ ) {
			for ( int col = 0; col < n; col++ ) {
				double value1 = K1.get( row, col );
				double value2 = K2.get( row, col );
				numer += value1 * value2;

				denom1 += value1 * value1;
				denom2 += value2 * value2;
			}
        }

        // This is the Frobenius inner product over the product of the Frobenius norms, so the
        // result lies in [-1, 1]; for example, K2 = 2 * K1 gives 1. If either matrix is all zeros,
        // the denominator is 0 and the result is NaN.
        return numer / Math.sqrt( denom1 * denom2 );
    }

    /**
     * Builds a distance matrix out of the matrix of the given KernelFunction.<br/>
     * See {@link #buildDistanceMatrix(PairwiseMatrix)} for details.
     *
     * @param kernel the KernelFunction for which the distance matrix shall be built.
     * @return a new matrix object which contains the distance matrix out of kernel.getMatrix()
     */
    public static PairwiseMatrix buildDistanceMatrix( KernelFunction kernel ) {
        return buildDistanceMatrix( kernel.getMatrix() );
    }

    /**
     * Returns the distance matrix of the similarity matrix passed in.<br/>
     * <br/>
     * i.e. d(x_i, x_j) = sqrt( K(x_i, x_i) - 2*K(x_i, x_j) + K(x_j, x_j) ).<br/>
     *
     * @param S the similarity matrix to transform
     * @return a new distance matrix; S is left unchanged.
     */
    public static PairwiseMatrix buildDistanceMatrix( PairwiseMatrix S ) {
        // The diagonal is read from S, before the copy's diagonal is zeroed in the loop below.
        double[] kernelDiagonal = MatrixUtils.getDiagonalVaues(S);
        PairwiseMatrix D = S.copy();

		// For example, K(i,i) = K(j,j) = 1 and K(i,j) = 0.5 give sqrt(1) = 1. If K(i,i) + K(j,j) -
		// 2 K(i,j) is negative, Math.sqrt returns NaN for that entry.
		for(MatrixEntry e : D){
			// The diagonal is set to 0 directly, which also keeps a NaN or infinite diagonal value
			// of S out of D's diagonal.
			if(e.row() == e.column()) {
				e.set( 0.0 );
			} else {
        	// d(x_i, x_j) = sqrt( K(x_i, x_i) + K(x_j, x_j) - 2*K(x_i, x_j) );
			e.set( Math.sqrt(kernelDiagonal[e.row()] + kernelDiagonal[e.column()] - 2 * e.get()) );
			}
		}
        return D;
    }

    /**
     * Builds a squared Euclidean distance matrix out of the matrix of the given KernelFunction.<br/>
     * <br/>
     * d(i,j) = K(i,i) + K(j,j) - 2*K(i,j)<br/>
     *
     * @param kernel  the KernelFunction
     * @return the Euclidean squared distance matrix
     * @see #buildSquaredDistanceMatrix(ucd.mlg.matrix.PairwiseMatrix)
     */
    public static PairwiseMatrix buildSquaredDistanceMatrix( KernelFunction kernel ) {
        return buildSquaredDistanceMatrix( kernel.getMatrix() );
    }

    /**
     * Does exactly the same as {@link #buildSquaredDistanceMatrix(ucd.mlg.metrics.kernel.KernelFunction)} does, but
     * takes the kernel matrix directly.
     *
     * @param S the kernel matrix to be transformed into a distance matrix.
     * @return the Euclidean squared distance matrix
     */
    public static PairwiseMatrix buildSquaredDistanceMatrix( PairwiseMatrix S ) {
        // build the distance matrix and square its entries
        PairwiseMatrix D = buildDistanceMatrix( S );
        // Squaring the root gives back K(i,i) + K(j,j) - 2 K(i,j) up to rounding, but NaN entries
        // stay NaN. The cast throws ClassCastException if square returns something that is not a
        // PairwiseMatrix.
        return (PairwiseMatrix) MatrixUtils.square( D );
    }

    /**
     * Rearranges the block matrix inside the passed DensePairwiseMatrix on the behalf of the passed clustering.
     * This rearranged matrix is than returned as a new object.<br/>
     * <br/>
     * Please note, that the order inside the clusters is ordered according to the index number inside the Clustering.
     * The objects which do not belong to a cluster are ordered in the end of the new matrix according to their index
     * number as well.
     *
     * @param K the matrix to be reordered
     * @param clustering the clustering information to use for reordering
     * @return A new matrix with the reordered Block Matrix. The objects without cluster membership are appended at the
     *         end.
     */
    public static DensePairwiseMatrix arrangeBlockDiagonal(DensePairwiseMatrix K,
                                                           HardClustering clustering ) {

        return arrangeBlockDiagonal( K, clustering, false );
    }

    /**
     * Rearranges the block matrix inside the passed PairwiseMatrix on the behalf of the passed clustering.
     * This rearranged matrix is than returned as a new object.<br/>
     * <br/>
     * Please note, that the order inside the clusters is ordered according to the index number inside the
     * Clustering
     * if param randomlyOrder is false. The order inside the cluster can otherwise also be ordered in a random fashion.
     * The objects which do not belong to a cluster are ordered in the end of the new matrix according to their index
     * number as well.
     *
     * @param K the matrix to be reordered
     * @param clustering the clustering information to use for reordering
     * @param randomlyOrder if <code>true</code> the order inside the cluster is randomly shuffled.
     *                      If <code>false</code> the odering inside the cluster is done according to the index number
     *                      inside the Clustering.
     * @return A new matrix with the reordered Block Matrix. The objects without cluster membership are appended at the
     *         end.
     */
    public static DensePairwiseMatrix arrangeBlockDiagonal(DensePairwiseMatrix K,
                                                           HardClustering clustering,
                                                           boolean randomlyOrder ) {
        
    	int n = K.numRows();

        // reverseMap will contain the following:
        // a list of object indices for each cluster is appended one after the other. The position
        // of the index of any object in this array is its new position inside the block matrix representation.
        int[] membership = clustering.getMembership();
        // reverseMap[newPosition] holds the old object index; R is read through it below.
        int[] reverseMap = new int[n];
        int k = clustering.size();
        
        int index = 0;
        // Membership values must be -1 or lie in [0, k). An object with any other label is never
        // placed, and unfilled trailing slots of reverseMap stay 0, i.e. object 0.
        for ( int clusterIndex = 0; clusterIndex < k; clusterIndex++ ) {
            if ( randomlyOrder ) {
                // Draws every one of the n objects once per cluster and keeps only this cluster's
                // members, in draw order.
                boolean[] selected = new boolean[n];
                for ( int i = 0; i < n; i++ ) {
                    int obIndex;
                    // Redraws until an unselected index comes up. This terminates because at draw
                    // i there are still n - i free indices.
                    while ( selected[( obIndex = MathUtils.randomInt( n ) )] )
                        ;
                    selected[obIndex] = true;
                    if ( membership[obIndex] == clusterIndex ) {
                        reverseMap[index] = obIndex;
                        index++;
                    }
                }
            } else {
                for ( int obIndex = 0; obIndex < n; obIndex++ ) {
                    if ( membership[obIndex] == clusterIndex ) {
                        reverseMap[index] = obIndex;
                        index++;
                    }
                }
            }
        }

        // unclustered objects are placed behind all clusters
        for ( int obIndex = 0; obIndex < n; obIndex++ ) {
            // Unclustered objects keep index order even when randomlyOrder is true.
            if ( membership[obIndex] == -1 ) {
                reverseMap[index] = obIndex;
                index++;
            }
        }

        // set the upper triangle of K in R, but use the sorted order from reverseMap
        DensePairwiseMatrix R = new DensePairwiseMatrix( n );
        // Only the upper triangle (obIndex2 >= obIndex1) is written. For example, membership [1,
        // 0, -1, 0] with k = 2 gives reverseMap [1, 3, 0, 2], so R(0, 1) = K(1, 3).
        for ( int obIndex1 = 0; obIndex1 < n; obIndex1++ ) {
            for ( int obIndex2 = obIndex1; obIndex2 < n; obIndex2++ ) {
                R.set( obIndex1, obIndex2, K.get( reverseMap[obIndex1], reverseMap[obIndex2] ) );
            }
        }

        return R;
    }
}
