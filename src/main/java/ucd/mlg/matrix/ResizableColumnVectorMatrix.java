package ucd.mlg.matrix;

import java.util.ArrayList;
import java.util.Iterator;

import no.uib.cipr.matrix.AbstractMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

/**
 * A matrix that can have columns added dynamically. Backed by a list of vectors
 * that represent each column.
 */
public class ResizableColumnVectorMatrix extends AbstractMatrix {

    /**
     * One vector per column; the list length must stay equal to numColumns, which addColumn
     * increments alongside.
     */
    protected ArrayList<Vector> vectors = new ArrayList<Vector>();

	//============================= Constructors ===============================
	
	public ResizableColumnVectorMatrix(int numRows, int numColumns) {
		super(numRows, numColumns);
        for (int col = 0; col < numColumns; col++) {
            // Each column starts as a zero-filled dense vector of numRows entries.
            vectors.add(new DenseVector(numRows));
        }
	}
	
	public ResizableColumnVectorMatrix(Matrix B) {
		this(B.numRows(), B.numColumns());
		for (int col = 0; col < numColumns; col++) {
            // Copies B column by column into the freshly allocated dense columns.
            vectors.get(col).set(MatrixUtils.viewColumn(B, col));
        }
    }
	
	//=============================== Overridden Methods  ==============================
	
	public void set(int row, int column, double value) {
		check(row, column);
        vectors.get(column).set(row, value);
	}

	public double get(int row, int column) {
		check(row, column);
		return vectors.get(column).get(row);
	}
		
	public void add(int row, int column, double value) {
		check(row, column);
        vectors.get(column).add(row, value);
	}
	
	@Override
	public Matrix zero() {
        for (Vector v : vectors) {
            v.zero();
        }
		return this;
	}
	
	@Override
	public ResizableColumnVectorMatrix copy() {
		// Starts with zero columns and appends copies, so the column count is rebuilt through
		// addColumn.
		ResizableColumnVectorMatrix dupe = new ResizableColumnVectorMatrix(numRows(), 0);
		for (Vector v : vectors) {
            dupe.addColumn(v.copy());
        }
		return dupe;
	}
	
	//=============================== Class Methods ================================
    
    /**
     * Adds an additional column to this matrix.
     * @param v The vector to add as a column to the matrix. This entry must have
     * the same number of entries as there are rows in this matrix.
     */
	public void addColumn(Vector v) {
        // Rejecting a mismatched length keeps every column exactly numRows long, which get and set
        // rely on.
        if (v.size() != numRows()) {
            throw new IndexOutOfBoundsException(
                    String.format("Cannot add column. Invalid number of entries."));
        }
        // The vector is stored as given, so later changes to v show up in this matrix.
        vectors.add(v);
        // numColumns is the inherited count used by check; it must grow together with the list.
        numColumns++;
	}
		
	/**
	 * Gets the column vector at the given location. Does not create a copy, so
	 * modifications to this vector will modify this matrix.
	 * @param column the column index to get
	 * @return the desired vector
	 */
	public Vector getColumn(int column) {
		if (column < 0) {
            throw new IndexOutOfBoundsException("column index is negative (" + column + ")");
        }
        if (column >= numColumns) {
            throw new IndexOutOfBoundsException("column index >= numColumns (" + column + " >= " + numColumns + ")");
        }
		return vectors.get(column);
    }

    /**
     * A simple iterator over columns in this matrix. Useful with foreach loops.
     * @return an iterator that iterates over all columns in this matrix.
     */
    public Iterator<Vector> columnIterator() {
        return vectors.iterator();
    }
	
}
