/*
 * Stores a dataset as a list of equal-length vectors, one per data object, with a parallel list of
 * object IDs and a fixed-size array of feature IDs. Constructors either create zero-filled dense
 * vectors or take caller-supplied vectors, optionally deep-copied, after checking that they all
 * share one dimension. Values are read and written by object and feature index directly on the
 * stored vectors, and row- or column-oriented matrices are built from the same vectors on request.
 * An inner iterator walks every cell in object-major order through a single reused entry object.
 */
package ucd.mlg.core.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.ColumnVectorMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.RowVectorMatrix;
import ucd.mlg.util.StringUtils;

public class VectorDataset extends AbstractDataset {
	/**
	 * The default is zero objects, but the main constructor still reserves list capacity for at
	 * least 10.
	 */
	protected static final int DEFAULT_INITIAL_OBJECT_COUNT = 0;
	/**
	 * By default, vectors passed to the collection and array constructors are kept by reference
	 * rather than copied.
	 */
	protected static final boolean DEFAULT_USE_DEEP_COPY = false;
	
	/**
	 * Dimension shared by every stored vector; add rejects any vector of another size.
	 */
	protected int featureCount;  
	/**
	 * vectors and objectIds are parallel lists where index i in both refers to the same object, so
	 * every insertion adds to both.
	 */
	protected ArrayList<Vector> vectors;
	protected ArrayList<String> objectIds;
	/**
	 * Entries start as null until setFeatureId is called.
	 */
	protected String[] featureIds;
	
	/**
	 * Yields every cell in object-major order: with 2 objects and 3 features it visits (0,0),
	 * (0,1), (0,2), (1,0), (1,1), (1,2). The same entry instance is returned each time and only
	 * repositioned, so a caller must use it before calling next again. objectCount is captured
	 * when the iterator is created, so objects added afterwards are not visited.
	 */
	class VectorDataIterator implements Iterator<DataEntry> {
		int objectCount;
		int obIndex;
		int featureIndex;
		final VectorDataEntry entry;
		
		public VectorDataIterator() {
			entry = new VectorDataEntry();
			objectCount = size();
		}
		
		@Override
		public boolean hasNext() {
			if(obIndex < objectCount && featureIndex < featureCount)
				return true;
			else
				return false;
		}

		@Override
		public DataEntry next() {
			// At feature 0 the entry is moved to the object's vector, which also resets its
			// feature index to 0; for later features only the index changes.
			if(featureIndex == 0) {
				entry.setObjectIndex(obIndex);
			} else {
				entry.setFeatureIndex(featureIndex);
			}
			
			// After the last feature, index featureCount - 1, the cursor wraps to feature 0 of the
			// next object.
			if(featureIndex < featureCount - 1) {
				++featureIndex;
			} else { // Reach the end of one vector 
				++obIndex;
				featureIndex = 0;
			}
			
			return entry;
		}

		@Override
		public void remove() {
			// Nothing is removed, so the dataset size and all indices stay the same.
			entry.set(0.0);  // Setting the value to zero
		}
	}
	
	/**
	 * Rejects featureCount below 1 and a negative initialObjectCount, then fills the dataset with
	 * initialObjectCount zero vectors that have empty IDs.
	 */
	public VectorDataset(String id, int featureCount, int initialObjectCount) {
		super(id);
		
		if (featureCount < 1) {
			throw new IllegalArgumentException(String.format("Cannot create a dataset with %d features", featureCount));
		}
		this.featureCount = featureCount;
		
		if (initialObjectCount < 0) {
			throw new IllegalArgumentException(String.format("Cannot create a dataset with %d objects", initialObjectCount));
		}
		// For example, initialObjectCount 0 gives capacity 10 and 25 gives 25.
		int capacity = Math.max(10, initialObjectCount);
		vectors = new ArrayList<Vector>(capacity);
		objectIds = new ArrayList<String>(capacity);
		
		// Question: should we add feature IDs as well ?
		featureIds = new String[featureCount];
		
		// Add null vectors for the specified number of objects
		for (int obIndex = 0; obIndex < initialObjectCount; obIndex++) {
			// A new DenseVector holds all zeros.
			vectors.add(new DenseVector(featureCount));
			// An empty string, not null, keeps objectIds the same length as vectors.
			objectIds.add("");
		}
	}
	
	public VectorDataset(int featureCount, int initialObjectCount) {
		this("untitled", featureCount, initialObjectCount);
	}
	
	public VectorDataset(String id, int featureCount) {
		this(id, featureCount, DEFAULT_INITIAL_OBJECT_COUNT);
	}
	
	public VectorDataset(int featureCount) {
		this("untitled", featureCount, DEFAULT_INITIAL_OBJECT_COUNT);
	}
	
	/**
	 * The dimension comes from the first vector and every later vector must match it; an empty
	 * collection is rejected because it has no dimension to take.
	 */
	public VectorDataset(String id, Collection<Vector> existingVectors, boolean deepCopy) {
		super(id);
		
		if (existingVectors.isEmpty()) {
			throw new IllegalArgumentException("Cannot create dataset from empty collection of vectors");
		}
		
		// Check that all vectors are of the same dimension
		this.featureCount = -1;
		vectors = new ArrayList<Vector>(existingVectors.size());
		objectIds = new ArrayList<String>(existingVectors.size());
		for (Vector v : existingVectors) {
			// -1 marks that no vector has been seen yet.
			if (featureCount == -1) {
				featureCount = v.size();
			} else if (featureCount != v.size()) {
				throw new IllegalArgumentException("Cannot create dataset from collection of vectors with different dimensions");
			}
			
			// Without deepCopy the dataset shares the caller's vectors, so set on either side
			// changes both.
			vectors.add(deepCopy ? v.copy() : v);
			objectIds.add("");
		}
		
		featureIds = new String[featureCount];
	}
	
	public VectorDataset(Collection<Vector> existingVectors, boolean deepCopy) {
		this("untitled", existingVectors, deepCopy);
	}

	public VectorDataset(Collection<Vector> existingVectors) {
		this("untitled", existingVectors, DEFAULT_USE_DEEP_COPY);
	}

	/**
	 * Same checks as the collection constructor, but the dimension is read from element 0 before
	 * the loop, so element 0 is then compared with itself.
	 */
	public VectorDataset(String id, Vector[] existingVectors, boolean deepCopy) {
		super(id);
		
		if (existingVectors.length == 0) {
			throw new IllegalArgumentException("Cannot create dataset from empty collection of vectors");
		}
		
		// Check that all vectors are of the same dimension
		this.featureCount = existingVectors[0].size();
		featureIds = new String[featureCount];
		
		vectors = new ArrayList<Vector>(existingVectors.length);
		objectIds = new ArrayList<String>(existingVectors.length);
		for(int obIndex = 0; obIndex < existingVectors.length; ++obIndex) {
			if (existingVectors[obIndex].size() != featureCount) {
				throw new IllegalArgumentException("Cannot create dataset from collection of vectors with different dimensions");
			}

			vectors.add(deepCopy ? existingVectors[obIndex].copy() : existingVectors[obIndex]);
			objectIds.add("");
		}
	}
	
	public VectorDataset(Vector[] existingVectors, boolean deepCopy) {
		this("untitled", existingVectors, deepCopy);
	}

	public VectorDataset(Vector[] existingVectors) {
		this("untitled", existingVectors, DEFAULT_USE_DEEP_COPY);
	}
	
	public int size() {
		return vectors.size();
	}
	
	public int numFeatures() {
		return featureCount;
	}
	
	/**
	 * No bounds check of its own; a bad index fails inside ArrayList.get or the vector.
	 */
	public double get(int obIndex, int featureIndex) {
		return vectors.get(obIndex).get(featureIndex);
	}
	
	public void set(int obIndex, int featureIndex, double value) {
		vectors.get(obIndex).set(featureIndex, value);
	}
	
	public Vector getObject(int obIndex) {
		return vectors.get(obIndex);
	}
	
	/**
	 * Builds a fresh object-feature matrix from all vectors on every call and takes column
	 * featureIndex from it.
	 */
	public Vector getFeature(int featureIndex) {
		return MatrixUtils.viewColumn(getObjectFeatureMatrix(), featureIndex);
	}
	
	/**
	 * Each stored vector becomes a column: 3 objects with 5 features give a 5 x 3 matrix, while
	 * getObjectFeatureMatrix gives 3 x 5.
	 */
	public Matrix getFeatureObjectMatrix() {
		Vector[] array = new Vector[size()];
		vectors.toArray(array);
		return new ColumnVectorMatrix(array);
	}
	
	public Matrix getObjectFeatureMatrix() {
		Vector[] array = new Vector[size()];
		vectors.toArray(array);
		return new RowVectorMatrix(array);
	}
	
	/**
	 * Unlike get, the index is checked and an IllegalArgumentException is thrown.
	 */
	public String getObjectId(int obIndex) {
		if (obIndex < 0 || obIndex >= objectIds.size()) {
			throw new IllegalArgumentException("Invalid index for data object: " + obIndex);
		}
		return objectIds.get(obIndex);
	}
	
	public void setObjectId(int obIndex, String objectId) {
		if (obIndex < 0 || obIndex >= objectIds.size()) {
			throw new IllegalArgumentException("Invalid index for data object: " + obIndex);
		}
		
		objectIds.set(obIndex, objectId);
	}
	
	@Override
	public int indexOfObject(String objectId) {
		// Returns the first match or -1; IDs need not be unique, and objects created with empty
		// IDs all match "".
		return objectIds.indexOf(objectId);
	}
	
	@Override
	public boolean containsObject(String objectId) {
		return objectIds.contains(objectId);
	}

	public String getFeatureId(int featureIndex) {
		if (featureIndex < 0 || featureIndex >= featureIds.length) {
			throw new IllegalArgumentException("Invalid index for feature: " + featureIndex);
		}
		
		return featureIds[featureIndex];
	}
	
	public void setFeatureId(int featureIndex, String featureId) {
		if (featureIndex < 0 || featureIndex >= featureIds.length) {
			throw new IllegalArgumentException("Invalid index for feature: " + featureIndex);
		}
		
		featureIds[featureIndex] = featureId;
	}
	
	@Override
	public boolean containsFeature(String featureId) {
		return StringUtils.isContained(featureIds, featureId);
	}
	
	@Override
	public int indexOfFeature(String featureId) {
		return StringUtils.indexOf(featureIds, featureId);
	}
	
	@Override
	public VectorDataset copy() {
		// An empty dataset cannot go through the collection constructor, which rejects empty
		// input, so it uses the count constructor; otherwise every vector is deep-copied so the
		// copy shares no data with this dataset. IDs are copied afterwards because both
		// constructors leave them empty or null.
		VectorDataset dupe = vectors.isEmpty() ? new VectorDataset(this.getId(), featureCount) : new VectorDataset(this.getId(), vectors, true);
		
		// Copy object/feature IDs
		for(int obIndex = 0; obIndex < size(); ++obIndex) {
			dupe.setObjectId(obIndex, getObjectId(obIndex));
		}
		for(int featureIndex = 0; featureIndex < numFeatures(); ++featureIndex) {
			dupe.setFeatureId(featureIndex, getFeatureId(featureIndex));
		}
		
		return dupe;
	}
	
	public void add(String objectId, Vector object) {
		// Only the dimension is checked; the ID may repeat an existing one and the vector is
		// stored by reference.
		if (numFeatures() != object.size()) {
			throw new IllegalArgumentException(String.format("Cannot add vector with different dimensions: %d != %d", numFeatures(), object.size()));
		}
		vectors.add(object);
		objectIds.add(objectId);
	}
	
	public void add(Vector object) {
		add("", object);
	}
	
	/**
	 * A cursor on one cell; current caches the vector of obIndex so get and set skip the list
	 * lookup. setObjectIndex must be called before get or set, since current starts null.
	 */
	class VectorDataEntry implements DataEntry {
		Vector current;
		int obIndex;
		int featureIndex;
		
		protected void setObjectIndex(int obIndex) {
			this.obIndex = obIndex;
			this.current = vectors.get(obIndex);
			this.featureIndex = 0;
		}
		
		protected void setFeatureIndex(int featureIndex) {
			this.featureIndex = featureIndex;
		}
		
		@Override
		public double get() {
			// Reads and writes go to the live vector, so set changes the dataset itself.
			return current.get(featureIndex);
		}

		@Override
		public void set(double value) {
			current.set(featureIndex, value);
		}

		@Override
		public int featureIndex() {
			return featureIndex;
		}

		@Override
		public int objectIndex() {
			return obIndex;
		}
		
	}

}
