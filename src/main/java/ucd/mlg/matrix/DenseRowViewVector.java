/*
 * Gives a live view of one row of a DenseMatrix by indexing its column-major array directly.
 * Element i of row r is at r + i*numRows, so reads and writes reach the parent's storage without
 * going through its get and set.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.DenseMatrix;

class DenseRowViewVector extends GenericRowViewVector {
	private double[] data;
	private int parentRows;

	public DenseRowViewVector(DenseMatrix A, int rowIndex) {
		super(A, rowIndex);
		data = A.getData();
		parentRows = A.numRows();
	}

	@Override
	public void set(int index, double value) {
		data[rowIndex + index*parentRows] = value;
	}

	@Override
	public double get(int index) {
		return data[rowIndex + index*parentRows];
	}

	@Override
	public DenseMatrix getOriginalMatrix() {
		return (DenseMatrix) A;
	}


}
