package ucd.mlg.matrix;

import no.uib.cipr.matrix.DenseMatrix;

/**
 * This class provides a simple data structure for a truncated SVD. It is
 * primarily meant for use with truncated versions of matrix decompositions
 * that only return the top singular values and corresponding singular vectors,
 * for use in large, sparse matrices deemed too large to use previous
 * implementation of sparse matrix decomposition libraries. This class cannot
 * actually compute the SVD of a matrix.
 */
public class TruncatedSVD {

	protected double[] s;
	protected DenseMatrix U, V;

	public TruncatedSVD( double[] s, DenseMatrix U, DenseMatrix V ) {
		// The rank is s.length; U and V need one column per singular value. Unlike TruncatedEVD,
		// rank 0 is accepted.
		if ( s.length != U.numColumns() )
			throw new IllegalArgumentException("Number of singular values does not correspond to the number of left singular vectors." );
		if ( s.length != V.numColumns() )
			throw new IllegalArgumentException("Number of singular values does not correspond to the number of right singular vectors.");

		this.s = s;
		this.U = U;
		this.V = V;
	}

	/**
	 * Zeroed holders: U is m by rank and V is n by rank, to be filled through the getters.
	 */
	public TruncatedSVD( int m, int n, int rank ) {
		this( new double[ rank ], new DenseMatrix( m, rank ), 
									new DenseMatrix( n, rank ) );
	}

	public int getRank() {
		return s.length;
	}

	public DenseMatrix getU() {
		return U;
	}

	public DenseMatrix getV() {
		return V;
	}

	public double[] getS() {
		return s;
	}

}
