/*
 * Sparse dataset stored as a compressed-row matrix whose rows are features and whose columns are
 * objects, which is the non-row-major layout of its parent. Its iterator walks only the stored
 * entries, feature by feature. It reads the matrix's row pointers, column indices and data arrays
 * directly, so get and set on an entry touch the stored value in place.
 */
package ucd.mlg.core.data;

import java.util.Iterator;

import no.uib.cipr.matrix.sparse.CompRowMatrix;

public class SparseColumnDataset extends MatrixDataset {

	public SparseColumnDataset(String datasetId, CompRowMatrix A, String[] objectIds, String[] featureIds) {
		super(datasetId, A, false, objectIds, featureIds);
	}

	public SparseColumnDataset(CompRowMatrix A, String[] objectIds, String[] featureIds) {
		super(DEFAULT_DATASET_ID, A, false, objectIds, featureIds);
	}

	public SparseColumnDataset(String datasetId, CompRowMatrix A) {
		super(datasetId, A, false);
	}

	public SparseColumnDataset(CompRowMatrix A) {
		this(DEFAULT_DATASET_ID, A);
	}

	/**
	 * Creates a sparse copy of the given dataset, including its object and feature identifiers.
	 */
	public SparseColumnDataset(Dataset dataset) {
		// Converts the source's feature-by-object matrix into compressed-row form, then copies
		// every object and feature identifier, which the two-argument constructor leaves null.
		this(dataset.getId(), new CompRowMatrix(dataset.getFeatureObjectMatrix()));
		
		for(int obIndex=0; obIndex<size(); obIndex++)
			setObjectId(obIndex, dataset.getObjectId(obIndex));
		
		for(int featureIndex=0; featureIndex<numFeatures(); featureIndex++)
			setFeatureId(featureIndex, dataset.getFeatureId(featureIndex));
	}

	@Override
	public CompRowMatrix getFeatureObjectMatrix() {
		return (CompRowMatrix)A;
	}

	@Override
	public SparseColumnDataset copy() {
		return new SparseColumnDataset(getId(), getFeatureObjectMatrix().copy(), objectIds.clone(), featureIds.clone());
	}

	@Override
	public Iterator<DataEntry> iterator() {
		return new SparseColumnDataIterator();
	}

	@Override
	public String toString() {
		return String.format("%s (id=%s objects=%d features=%d)", 
				getClass().getSimpleName(), getId(), 
				size(), numFeatures());
	}

	class SparseColumnDataIterator implements Iterator<DataEntry> {

		private int featureCount;
		private int featureIndex;

		private int cursor;

		private int[] rowPointer;
		private double[] data;

		private final SparseColumnDataEntry entry;

		public SparseColumnDataIterator() {
			entry=new SparseColumnDataEntry(getFeatureObjectMatrix());
			CompRowMatrix A = getFeatureObjectMatrix();
			data = A.getData();
			rowPointer=A.getRowPointers();
			featureCount=numFeatures();
			nextNonEmptyRow();
		}

		private void nextNonEmptyRow() {
			// Skips features with no stored entries, i.e. equal consecutive row pointers. The
			// bound test comes first, so rowPointer[featureIndex+1] is read only while
			// featureIndex < featureCount. After the last feature, cursor is set from the final
			// row pointer.
			while(featureIndex < featureCount && rowPointer[featureIndex] == rowPointer[featureIndex+1])
				featureIndex++;
			cursor=rowPointer[featureIndex];
		}

		@Override
		public boolean hasNext() {
			if(cursor < data.length)
				return true;

			return false;
		}

		@Override
		public DataEntry next() {
			entry.update(featureIndex, cursor);

			// Advances within the current feature up to its last stored entry. For example, with
			// row pointers {0,2,2,5} it visits cursors 0 and 1 for feature 0, skips feature 1,
			// then visits 2, 3 and 4 for feature 2.
			if(cursor < rowPointer[featureIndex+1]-1)
				cursor++;
			else {
				featureIndex++;
				nextNonEmptyRow();
			}

			return entry;
		}

		@Override
		public void remove() {
			entry.set(0);
		}

	}

	class SparseColumnDataEntry implements DataEntry {

		private int featureIndex;
		private int cursor;

		private int[] columnIndex;
		private double[] data;

		public SparseColumnDataEntry(CompRowMatrix A) {
			columnIndex = A.getColumnIndices();
			data = A.getData();
		}

		public void update(int featureIndex, int cursor) {
			this.featureIndex = featureIndex;
			this.cursor=cursor;
		}

		@Override
		public int featureIndex() {
			return featureIndex;
		}

		@Override
		public int objectIndex() {
			// The object index is the column of the stored value at the cursor.
			return columnIndex[cursor];
		}

		@Override
		public double get() {
			return data[cursor];

		}

		@Override
		public void set(double value) {
			data[cursor]=value;
		}


	}

}
