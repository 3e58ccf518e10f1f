/*
 * Relational dataset backed by a square pairwise matrix in which each object is also a feature, so
 * cell (i, j) relates object i to object j. Object identifiers are held in an array sized to the
 * matrix rows. Reads, writes, object rows and the cell iterator all go directly to the matrix. The
 * similarity flag is only stored and reported; no method here consults it when reading values.
 */
package ucd.mlg.core.data;

import java.util.Iterator;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.util.StringUtils;

public class MatrixRelationalDataset extends RelationalDataset {

	static final boolean DEFAULT_SIMILARITY = true;

	protected PairwiseMatrix A;
	protected String[] objectIds;

	protected boolean similarity;


	public MatrixRelationalDataset(String datasetId, PairwiseMatrix A, boolean similarity, String[] objectIds) {
		super(datasetId);
		this.A = A;
		this.similarity = similarity;

		// Identifiers must match the row count, and the array is kept as given rather than copied.
		if(objectIds.length != A.numRows())
			throw new IllegalArgumentException(String.format("Specified number of object identifiers does not correspond to number of objects in data matrix : %d!=%d",
					objectIds.length, A.numRows()));
		this.objectIds=objectIds;
	}

	public MatrixRelationalDataset(String datasetId, PairwiseMatrix A, boolean similarity) {
		// Without identifiers, every object starts with a null identifier until setObjectId is
		// called.
		this(datasetId, A, similarity, new String[A.numRows()]);
	}

	public MatrixRelationalDataset(String datasetId, PairwiseMatrix A) {
		this(datasetId, A, MatrixRelationalDataset.DEFAULT_SIMILARITY);
	}

	public MatrixRelationalDataset(PairwiseMatrix A) {
		this(AbstractDataset.DEFAULT_DATASET_ID, A);
	}

	public MatrixRelationalDataset(String datasetId, int objectCount, boolean similarity) {
		this(datasetId, new DensePairwiseMatrix(objectCount), similarity);
	}

	public MatrixRelationalDataset(int objectCount, boolean similarity) {
		this(AbstractDataset.DEFAULT_DATASET_ID, objectCount, similarity);
	}

	public MatrixRelationalDataset(int objectCount) {
		this(AbstractDataset.DEFAULT_DATASET_ID, objectCount, MatrixRelationalDataset.DEFAULT_SIMILARITY);
	}

	/**
	 * 
	 * @return The number of data objects in this dataset.
	 */
	public int size() {
		// The object count comes from the matrix rows, not from the identifier array.
		return A.numRows();
	}

	@Override
	public String getObjectId(int obIndex) {
		// Out-of-range indices raise IllegalArgumentException instead of an array index error.
		if(obIndex < 0 || obIndex >= objectIds.length)
			throw new IllegalArgumentException("Invalid index for data object: "+obIndex);
		return objectIds[obIndex];
	}

	@Override
	public void setObjectId(int obIndex, String objectId) {
		if(obIndex < 0 || obIndex >= objectIds.length)
			throw new IllegalArgumentException("Invalid index for data object: "+obIndex);
		objectIds[obIndex]=objectId;
	}

	@Override
	public int indexOfObject(String objectId) {
		return StringUtils.indexOf(objectIds, objectId);
	}

	@Override
	public boolean containsObject(String objectId) {
		return StringUtils.isContained(objectIds, objectId);
	}

	@Override
	public double get(int obIndex, int featureIndex) {
		return A.get(obIndex, featureIndex);
	}

	@Override
	public void set(int obIndex, int featureIndex, double value) {
		A.set(obIndex, featureIndex, value);
	}

	@Override
	public Vector getObject(int obIndex) {
		return MatrixUtils.viewRow(A, obIndex);
	}

	@Override
	public Iterator<DataEntry> iterator() {
		return new MatrixRelationalDataIterator();
	}

	@Override
	public MatrixRelationalDataset copy() {
		// The copy receives a copied matrix, the same similarity flag and cloned identifiers;
		// natural classes are not carried over.
		return new MatrixRelationalDataset(getId(), A.copy(), isSimilarity(), objectIds.clone());
	}

	@Override
	public PairwiseMatrix getMatrix() {
		return A;
	}

	@Override
	public void setSimilarity(boolean similarity) {
		this.similarity=similarity;
	}

	@Override
	public boolean isSimilarity() {
		return similarity;
	}

	class MatrixRelationalDataIterator extends DefaultDataIterator {

		public MatrixRelationalDataIterator() {
			super();
			entry=new MatrixRelationalDataEntry();
			// numFeatures() equals size() here, so the iterator visits all n*n cells, e.g. 9 cells
			// for 3 objects.
			objectCount=size();
			featureCount=numFeatures();
		}
	}

	class MatrixRelationalDataEntry extends DefaultDataEntry {

		MatrixRelationalDataEntry() {
			super();
		}

		@Override
		public double get() {
			// Reads the matrix directly rather than through the dataset's get, which addresses the
			// same cell.
			return A.get(obIndex, featureIndex);
		}

		@Override
		public void set(double value) {
			A.set(obIndex, featureIndex, value);
		}
	}
}
