package ucd.mlg.matrix;

import no.uib.cipr.matrix.DenseMatrix;

/**
 * Column view vector backed directly by the data array of a dense matrix.
 */
class DenseColumnViewVector extends GenericColumnViewVector {
	/**
	 * Cached data array for performance
	 */
	private double[] data;

	/**
	 * Cached parentRows value in order to avoid matrix method calls
	 */
	private int parentRows;

	public DenseColumnViewVector(DenseMatrix A, int columnIndex) {
		super(A, columnIndex);
		// Caches the matrix's own array, so writes through this view change the matrix.
		data = A.getData();
		parentRows = A.numRows();
	}

	@Override
	public void set(int index, double value) {
		// Column-major layout: entry (row, col) sits at row + col*numRows. With 3 rows, column 2,
		// index 1, that is data[7].
		data[index + (columnIndex * parentRows)] = value;
	}

	@Override
	public double get(int index) {
		return data[index + (columnIndex * parentRows)];
	}

	@Override
	public DenseMatrix getOriginalMatrix() {
		return (DenseMatrix) A;
	}

}
