/*
 * Base for datasets with fixed-length object and feature identifier arrays. The arrays are set at
 * construction, either from counts (all identifiers null) or from caller-supplied arrays. Both
 * constructors reject zero objects or zero features. Identifier accessors check indices and throw
 * IllegalArgumentException when out of range, while lookups by identifier are delegated to
 * StringUtils over the same arrays.
 */
package ucd.mlg.core.data;

import ucd.mlg.util.StringUtils;

public abstract class StaticDataset extends AbstractDataset implements Dataset {

	protected String[] objectIds;
	protected String[] featureIds;

	public StaticDataset(String datasetId, int objectCount, int featureCount) {
		if(objectCount < 1)
			throw new IllegalArgumentException(String.format("Cannot create a dataset with %d objects", objectCount));
		if(featureCount < 1)
			throw new IllegalArgumentException(String.format("Cannot create a dataset with %d features", featureCount));

		// The implicit parent constructor has already set the default identifier; it is replaced
		// here.
		id = datasetId;
		objectIds = new String[objectCount];
		featureIds = new String[featureCount];
	}

	public StaticDataset(int objectCount, int featureCount) {
		this(AbstractDataset.DEFAULT_DATASET_ID, objectCount, featureCount);
	}

	public StaticDataset(String datasetId, String[] objectIds, String[] featureIds) {

		if(objectIds.length<1)
			throw new IllegalArgumentException("Cannot create empty dataset");

		if(featureIds.length<1)
			throw new IllegalArgumentException("Cannot create dataset with no features");

		this.id = datasetId;

		// The arrays are stored by reference, not copied, so later changes by the caller show
		// through.
		this.objectIds = objectIds;
		this.featureIds = featureIds;
	}

	public String getObjectId(int obIndex) {
		if(obIndex < 0 || obIndex >= objectIds.length)
			throw new IllegalArgumentException("Invalid index for data object: "+obIndex);
		return objectIds[obIndex];
	}

	public void setObjectId(int obIndex, String objectId) {
		if(obIndex < 0 || obIndex >= objectIds.length)
			throw new IllegalArgumentException("Invalid index for data object: "+obIndex);
		objectIds[obIndex]=objectId;
	}

	public int indexOfObject(String objectId) {
		return StringUtils.indexOf(objectIds, objectId);
	}

	public boolean containsObject(String objectId) {
		return StringUtils.isContained(objectIds, objectId);
	}

	public String getFeatureId(int featureIndex) {
		// Same bounds rule as for objects, checked against the feature array's length.
		if(featureIndex < 0 || featureIndex >= featureIds.length)
			throw new IllegalArgumentException("Invalid index for feature: "+featureIndex);
		return featureIds[featureIndex];
	}

	public void setFeatureId(int featureIndex, String featureId) {
		if(featureIndex < 0 || featureIndex >= featureIds.length)
			throw new IllegalArgumentException("Invalid index for feature: "+featureIndex);
		featureIds[featureIndex]=featureId;
	}

	public boolean containsFeature(String featureId) {
		return StringUtils.isContained(featureIds, featureId);
	}

	public int indexOfFeature(String featureId) {
		return StringUtils.indexOf(featureIds, featureId);
	}

}
