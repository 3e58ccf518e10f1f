package ucd.mlg.matrix;

import java.util.Iterator;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.util.ArrayUtils;

/**
 * An extension of the Matrix class that allows access to the individual column vectors directly. This is used when our
 * matrix has a natural reason to be organized by columns.
 * 
 */
public class ColumnVectorMatrix extends AbstractMatrix {
	/*
	 * Stores the matrix as one vector per column
	 */
	protected Vector[] vectors;

	/**
	 * Constructor for ColumnVectorMatrix.
	 */
	public ColumnVectorMatrix(int numRows, int numColumns) {
		// Each column gets its own DenseVector of numRows zeros.
		super(numRows, numColumns);

		vectors = new Vector[numColumns];
		for (int col = 0; col < numColumns; col++) {
			vectors[col] = new DenseVector(numRows);
		}
	}

	/**
	 * Constructor for ColumnVectorMatrix.
	 */
	public ColumnVectorMatrix(Vector[] colVectors) {
		// verifySize runs before super and takes numRows from the columns. The array is kept as
		// given, so the caller's column vectors remain shared with this matrix.
		super(verifySize(colVectors), colVectors.length);
		vectors = colVectors;
	}

	/**
	 * Constructor for ColumnVectorMatrix
	 */
	public ColumnVectorMatrix(Matrix B) {
		// Copies entries into fresh dense columns. B itself is not modified.
		this(B.numRows(), B.numColumns());

		// Copy over the values
		for (MatrixEntry e : B) {
			vectors[e.column()].set(e.row(), e.get());
		}
	}

	@Override
	public void set(int row, int column, double value) {
		check(row, column);

		vectors[column].set(row, value);
	}

	@Override
	public double get(int row, int column) {
		check(row, column);

		return vectors[column].get(row);
	}

	@Override
	public void add(int row, int column, double value) {
		check(row, column);

		vectors[column].add(row, value);
	}

	@Override
	public Matrix zero() {
		for (Vector v : vectors) {
			v.zero();
		}

		return this;
	}

	@Override
	public ColumnVectorMatrix copy() {
		Vector[] dupeVectors = new Vector[vectors.length];
		
		for(int i = 0; i < dupeVectors.length; i++){
			// Each column is copied, so the new matrix shares no column storage with this one.
			dupeVectors[i] = vectors[i].copy();
		}
		
		return new ColumnVectorMatrix(dupeVectors);
	}

	/**
	 * Returns the vector representing the column requested. The vector is NOT a copy. Modifications to it will affect
	 * the matrix.
	 */
	public Vector getColumn(int column) {
		// An explicit check is needed because getColumn does not go through check(row, column).
		if (column < 0)
			throw new IndexOutOfBoundsException("column index is negative (" + column + ")");
		else if (column >= numColumns)
			throw new IndexOutOfBoundsException("column index >= numColumns (" + column + " >= "
					+ numColumns + ")");

		return vectors[column];
	}

	/**
	 * Provides a means of iterating over the column vectors directly.
	 */
	public Iterator<Vector> columnIterator() {
		return (Iterator) ArrayUtils.iterator(vectors);
	}

	/**
	 * Checks to ensure that the column vectors are all the same length. If not, we cannot use the column vector
	 * construct. Returns this length if the vectors are the same size
	 * 
	 * @throws IndexOutOfBoundsException
	 *             Thrown if there are no vectors or if the first and a subsequent vector are not the same length.
	 */
	private static int verifySize(Vector[] vectors) throws IndexOutOfBoundsException {
		// An empty array is rejected because the row count is read from the first column. The
		// error message reports column indices, not sizes.
		int n = vectors.length;

		if (n == 0) {
			throw new IndexOutOfBoundsException("Matrix should contain at least one column");
		}

		int m = vectors[0].size();

		for (int i = 1; i < vectors.length; i++) {
			if (vectors[i].size() != m) {
				throw new IndexOutOfBoundsException(String.format(
						"Number of entries in column vectors must agree: size[%d] != size[%d]", 0,
						i));
			}
		}

		return m;
	}
}
