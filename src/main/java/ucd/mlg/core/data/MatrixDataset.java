/*
 * Stores a dataset in one matrix that is read either with objects as rows (row-major) or with
 * objects as columns. Every accessor swaps row and column indices by the rowMajor flag, so a 3x5
 * matrix gives 3 objects and 5 features when row-major, and 5 objects and 3 features otherwise.
 * Object vectors are built lazily and cached per index, and clear() must run whenever the
 * orientation changes; the constructors and setRowMajor do this.
 */
package ucd.mlg.core.data;

import java.util.Iterator;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.TransposeViewMatrix;

public class MatrixDataset extends StaticDataset {

	protected static final boolean DEFAULT_ROW_MAJOR = true;

	protected Matrix A;

	protected boolean rowMajor;

	/**
	 * A null slot means that object's vector has not been built yet; clear() sizes the array to
	 * size().
	 */
	protected Vector[] cachedObjectVectors;

	public MatrixDataset(String datasetId, Matrix A, boolean rowMajor, String[] objectIds, String[] featureIds) {
		// The parent constructor rejects empty identifier arrays before their lengths are checked
		// against the matrix here.
		super(datasetId, objectIds, featureIds);

		int numObjectVectors = (rowMajor) ? A.numRows() : A.numColumns();
		if(objectIds.length != numObjectVectors)
			throw new IllegalArgumentException(String.format("Specified number of object identifiers does not correspond to number of objects in data matrix : %d!=%d",
					objectIds.length, numObjectVectors));

		int numFeatureVectors = (rowMajor) ? A.numColumns() : A.numRows();
		if(featureIds.length != numFeatureVectors)
			throw new IllegalArgumentException(String.format("Specified number of feature identifiers does not correspond to number of features in data matrix : %d!=%d", 
					featureIds.length, numFeatureVectors));


		this.A = A;
		this.rowMajor = rowMajor;

		// Allocates the object-vector cache; getObject indexes into it, so it must exist before
		// any lookup.
		clear();
	}

	public MatrixDataset(String datasetId, int objectCount, int featureCount, boolean rowMajor) {
		// Orders the DenseMatrix dimensions so objects land on rows when row-major, e.g. 4 objects
		// and 2 features gives a 4x2 matrix, or 2x4 otherwise.
		this(datasetId, 
				new DenseMatrix( ((rowMajor) ? objectCount : featureCount), ((rowMajor) ? featureCount : objectCount)),
				rowMajor);
	}

	public MatrixDataset(int objectCount, int featureCount, boolean rowMajor) {
		this(AbstractDataset.DEFAULT_DATASET_ID, objectCount, featureCount, rowMajor);
	}

	public MatrixDataset(String datasetId, Matrix A, boolean rowMajor) {
		// Derives the object and feature counts from the matrix, so the parent allocates
		// identifier arrays of matching length, all null until set.
		super(datasetId,
				(rowMajor) ? A.numRows() : A.numColumns(),
						(rowMajor) ? A.numColumns() : A.numRows());

		this.A = A;
		this.rowMajor = rowMajor;

		clear();
	}

	public MatrixDataset(Matrix A, boolean rowMajor) {
		this(AbstractDataset.DEFAULT_DATASET_ID, A, rowMajor);
	}


	public MatrixDataset(String datasetId, Matrix A) {
		this(datasetId, A, MatrixDataset.DEFAULT_ROW_MAJOR);
	}

	public MatrixDataset(Matrix A) {
		this(AbstractDataset.DEFAULT_DATASET_ID, A, MatrixDataset.DEFAULT_ROW_MAJOR);
	}

	public MatrixDataset(String datasetId, int objectCount, int featureCount) {
		this(datasetId, objectCount, featureCount, MatrixDataset.DEFAULT_ROW_MAJOR);
	}

	public MatrixDataset(int objectCount, int featureCount) {
		this(AbstractDataset.DEFAULT_DATASET_ID, objectCount, featureCount, MatrixDataset.DEFAULT_ROW_MAJOR);
	}

	/**
	 * 
	 * @return The number of data objects in this dataset.
	 */
	public int size() {
		return (rowMajor) ? A.numRows() : A.numColumns();
	}

	public int numFeatures() {
		return (rowMajor) ? A.numColumns() : A.numRows();
	}

	public double get(int obIndex, int featureIndex) {
		return (rowMajor) ? A.get(obIndex, featureIndex) : A.get(featureIndex, obIndex);
	}

	public void set(int obIndex, int featureIndex, double value) {
		if(rowMajor)
			A.set(obIndex, featureIndex, value);
		else 
			A.set(featureIndex, obIndex, value);
	}

	public Vector getObject(int obIndex) {
		// The first request stores the row or column vector from MatrixUtils; later requests
		// return that same instance.
		if(cachedObjectVectors[obIndex]==null) {
			cachedObjectVectors[obIndex] = (rowMajor) ? MatrixUtils.viewRow(A, obIndex) : MatrixUtils.viewColumn(A, obIndex);
		}
		return cachedObjectVectors[obIndex];
	}

	public Vector getFeature(int featureIndex) {
		// Feature vectors are not cached and are fetched from MatrixUtils on every call.
		return (rowMajor) ? MatrixUtils.viewColumn(A, featureIndex) : MatrixUtils.viewRow(A, featureIndex);
	}


	@Override
	public Matrix getFeatureObjectMatrix() {
		// Returns A itself when its rows are already features; otherwise it wraps A in a
		// TransposeViewMatrix.
		if(rowMajor)
			return new TransposeViewMatrix(A);
		else 
			return A;
	}

	@Override
	public Matrix getObjectFeatureMatrix() {
		if(rowMajor)
			return A;
		else 
			return new TransposeViewMatrix(A);
	}


	@Override
	public Iterator<DataEntry> iterator() {
		return new MatrixDataIterator();
	}

	@Override
	public MatrixDataset copy() {
		// Copies the matrix and clones both identifier arrays; the natural classes are not carried
		// over to the copy.
		return new MatrixDataset(getId(),
				A.copy(),
				isRowMajor(),
				objectIds.clone(),
				featureIds.clone());
	}

	public boolean isRowMajor() {
		return rowMajor;
	}

	protected void setRowMajor(boolean rowMajor) {
		// XOR is true only when the orientation actually changes. Only then do the cached vectors
		// refer to the wrong axis, and the object count may differ.
		boolean resetCache = rowMajor ^ this.rowMajor;

		this.rowMajor = rowMajor;

		if(resetCache)
			clear();
	}

	public void clear() {
		cachedObjectVectors = new Vector[size()];
	}

	class MatrixDataIterator extends DefaultDataIterator {

		public MatrixDataIterator() {
			super();
			// Replaces the parent's entry so cell reads and writes go straight to A instead of
			// through get and set.
			entry=new MatrixDataEntry();
			objectCount=size();
			featureCount=numFeatures();
		}


	}

	class MatrixDataEntry extends DefaultDataEntry {

		MatrixDataEntry() {
			super();
		}

		@Override
		public double get() {
			return (rowMajor) ? A.get(obIndex, featureIndex) : A.get(featureIndex, obIndex);
		}

		@Override
		public void set(double value) {
			if(rowMajor)
				A.set(obIndex, featureIndex, value);
			else 
				A.set(featureIndex, obIndex, value);
		}
	}

	@Override
	public String toString() {
		return String.format("%s (id=%s objects=%d features=%d rowMajor=%b)", 
				getClass().getSimpleName(), getId(), 
				size(), numFeatures(), isRowMajor());
	}
}
