package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.Matrix;

/**
 * A Matrix that is simply a different view of a pre-existing matrix.
 */
public class TransposeViewMatrix extends AbstractMatrix {

	private Matrix A;


	//=========================== Constructor ===================================

	/**
	 * Creates a transposed view of the given matrix.
	 */
	public TransposeViewMatrix(Matrix A) {
		// Dimensions swap: an m by n matrix gives an n by m view.
		super(A.numColumns(), A.numRows());
		this.A = A;
	}

	//=========================== Overridden Methods ==========================

	public void set(int row, int column, double value) {
		// Writes go through to A with the indices swapped, so A changes too.
		A.set(column, row, value);
	}

	public double get(int row, int column) {
		return A.get(column, row);
	}

	public TransposeViewMatrix copy() {
		// The copy wraps a copy of A, so writes to it leave this view and A unchanged.
		return new TransposeViewMatrix(A.copy());
	}

	//=========================== Class Methods ===============================

	/**
	 * Gets the original matrix for this transpose. If changes are made to the
	 * original matrix object it will affect this viewed matrix.
	 * 
	 * @return Pointer to the original matrix for which this is a transpose
	 *         view.
	 */
	public Matrix getOriginalMatrix() {
		return A;
	}

}
