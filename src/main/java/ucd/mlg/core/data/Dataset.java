package ucd.mlg.core.data;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import ucd.mlg.clustering.Clustering;

/**
 * A generic representation of a dataset. Consists of a set of objects (referenced by index or identifier) with
 * a set of corresponding features (also referenced by index or identifier). Allows retrieval of object and feature
 * vectors, using identifiers and indices.
 */
public interface Dataset extends Iterable<DataEntry> {

	/**
	 * Indicates that a value is missing from the dataset.
	 */
	public static final double MISSING_VALUE = 0.0/0.0;

	public String getId();

	/**
	 * 
	 * @return The number of data objects in this dataset.
	 */
	public int size();
	/**
	 * The number of features per object. Every object has the same count.
	 */
	public int numFeatures();

	/**
	 * Indices are always object first, then feature, whatever the storage layout.
	 */
	public double get(int obIndex, int featureIndex);
	public void set(int obIndex, int featureIndex, double value);

	public String getObjectId(int obIndex);
	public void setObjectId(int obIndex, String objectId);
	public int indexOfObject(String objectId);
	public boolean containsObject(String objectId);

	public String getFeatureId(int featureIndex);
	public void setFeatureId(int featureIndex, String featureId);
	public boolean containsFeature(String featureId);
	public int indexOfFeature(String featureId);

	public Vector getObject(int obIndex);
	public Vector getFeature(int featureIndex);

	public boolean hasNaturalClasses();
	public Clustering getNaturalClasses();
	public void setNaturalClasses(Clustering naturalClasses);

	/**
	 * The feature-object matrix has one row per feature. The object-feature matrix has one row per
	 * object.
	 */
	public Matrix getFeatureObjectMatrix();
	public Matrix getObjectFeatureMatrix();


	public Dataset copy();

}
