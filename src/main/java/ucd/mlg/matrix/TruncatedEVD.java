package ucd.mlg.matrix;

import no.uib.cipr.matrix.DenseMatrix;

/**
 * This class provides a simple data structure for a truncated eigenvalue
 * decomposition. It is primarily meant for use with truncated versions of
 * matrix decompositions that only return the top eigen values and corresponding
 * eigenvectors, for use in large, sparse matrices deemed too large to use previous
 * implementation of sparse matrix decomposition libraries. This class cannot
 * actually compute the eigenvalue decomposition of a matrix.
 */
public class TruncatedEVD {

    protected double[] eigenvalues;
    protected DenseMatrix E;

    public TruncatedEVD(double[] eigenvalues, DenseMatrix E) {
        // At least one eigenvalue is required; column i of E holds the eigenvector for eigenvalue
        // i.
        if (eigenvalues.length < 1) {
			throw new IllegalArgumentException("Invalid number of eigenvalues: " + eigenvalues.length);
		}
		if (eigenvalues.length != E.numColumns()) {
			throw new IllegalArgumentException("Number of eigenvalues does not correspond to the number of eigenvectors.");
		}

        // Both are stored, not copied, and the getters return these same objects, so callers can
        // fill them in place.
        this.eigenvalues = eigenvalues;
        this.E = E;
    }

    public TruncatedEVD(int n, int rank) {
        // Zeroed holder for n by rank eigenvectors; rank 0 fails the check above.
        this(new double[rank], new DenseMatrix(n, rank));
    }

    public int getRank() {
        return eigenvalues.length;
    }

    public double[] getEigenvalues() {
		return eigenvalues;
	}

	public DenseMatrix getEigenvectors() {
		return E;
	}

}
