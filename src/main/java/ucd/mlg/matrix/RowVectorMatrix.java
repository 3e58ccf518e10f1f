package ucd.mlg.matrix;

import java.util.Iterator;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.util.ArrayUtils;

/*
 * A matrix backed by an array of row vectors.
 */
public class RowVectorMatrix extends AbstractMatrix {

    /**
     * One vector per row; every row must have numColumns entries.
     */
    protected Vector[] vectors;

	//============================= Constructors ===============================
	
	public RowVectorMatrix(int numRows, int numColumns) {
		super(numRows, numColumns);
        vectors = new Vector[numRows];
        for (int i = 0; i < numRows; i++) {
            vectors[i] = new DenseVector(numColumns);
        }
	}
	
	public RowVectorMatrix(Vector[] rowVectors) {
        // verifySize runs before super, so an empty array or rows of unequal length fail, and the
        // column count comes from the rows.
        super(rowVectors.length, verifySize(rowVectors));
        // The array is kept, not copied, so changes to rowVectors show in this matrix.
        vectors = rowVectors;
    }
	
	public RowVectorMatrix(Matrix B) {
		this(B.numRows(), B.numColumns());
		// Only entries the iterator of B yields are written; the rest stay zero from the dense
		// rows.
		for (MatrixEntry e : B) {
            vectors[e.row()].set(e.column(), e.get());
        }
    }
	
	//=============================== Overridden Methods  ==============================
	
	public void set(int row, int column, double value) {
		check(row, column);
		vectors[row].set(column, value);
	}

	public double get(int row, int column) {
		check(row, column);
		return vectors[row].get(column);
	}

	public void add(int row, int column, double value) {
		check(row, column);
		vectors[row].add(column, value);
	}

	/**
	 * Fills the matrix with zeroes
	 */
	@Override
	public Matrix zero() {
		for (Vector v : vectors) {
            v.zero();
        }
		return this;
	}

	@Override
	public RowVectorMatrix copy() {
		Vector[] dupeVectors = new Vector[vectors.length];
        for (int i = 0; i < dupeVectors.length; i++) {
            dupeVectors[i] = vectors[i].copy();
        }
		// Goes through the checking constructor, so a matrix with zero rows cannot be copied this
		// way.
		return new RowVectorMatrix(dupeVectors);
	}
	
	//=============================== Class Methods ================================
	
	/**
	 * Gets the row vector at the given location. Does not create a copy, so
	 * modifications to this vector will modify this matrix.
	 * @param row the row index to get
	 * @return the desired vector
	 */
	public Vector getRow(int row) {
		if (row < 0) {
            throw new IndexOutOfBoundsException("row index is negative (" + row + ")");
        }
        if (row >= numRows) {
            throw new IndexOutOfBoundsException("row index >= numRows (" + row + " >= " + numRows + ")");
        }
		return vectors[row];
    }

    /**
     * A simple iterator over rows in this matrix. Useful with foreach loops.
     * @return an iterator that iterates over all rows in this matrix.
     */
    public Iterator<Vector> rowIterator() {
        // The raw cast adapts the array iterator to Iterator<Vector>.
        return (Iterator) ArrayUtils.iterator(vectors);
    }

    /**
     * Requires at least one row and equal row lengths; returns the shared length, used as the
     * column count.
     */
    private static int verifySize(Vector[] vectors) throws IndexOutOfBoundsException {
        if (vectors.length == 0) {
            throw new IndexOutOfBoundsException("Matrix should contain at least one row");
        }

        int size = vectors[0].size();
        for (int i = 1; i < vectors.length; i++) {
            if (vectors[i].size() != size) {
                throw new IndexOutOfBoundsException(
                    String.format("Number of entries in row vectors must agree: size[%d] != size[%d]",
                    0, i));
            }
        }
        return size;
    }
}
