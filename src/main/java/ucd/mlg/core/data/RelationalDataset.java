/*
 * Base for datasets whose features are the objects themselves. Every feature query delegates to
 * its object counterpart, so feature j is object j, and both matrix orientations return the same
 * getMatrix() result. Subclasses supply the pairwise matrix, the object identifiers and the
 * similarity flag.
 */
package ucd.mlg.core.data;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.matrix.PairwiseMatrix;

public abstract class RelationalDataset extends AbstractDataset {

	public RelationalDataset(String id) {
		super(id);
	}

	public RelationalDataset() {
		super();
	}

	@Override
	public int numFeatures() {
		// A relational dataset is square, so the feature count is the object count.
		return size();
	}

	@Override
	public boolean containsFeature(String featureId) {
		return containsObject(featureId);
	}

	@Override
	public Vector getFeature(int featureIndex) {
		return getObject(featureIndex);
	}

	@Override
	public String getFeatureId(int featureIndex) {
		return getObjectId(featureIndex);
	}

	@Override
	public PairwiseMatrix getFeatureObjectMatrix() {
		return getMatrix();
	}

	@Override
	public PairwiseMatrix getObjectFeatureMatrix() {
		return getMatrix();
	}

	@Override
	public int indexOfFeature(String featureId) {
		return indexOfObject(featureId);
	}

	@Override
	public void setFeatureId(int featureIndex, String featureId) {
		setObjectId(featureIndex, featureId);
	}

	public abstract PairwiseMatrix getMatrix();

	public abstract void setSimilarity(boolean similarity);

	public abstract boolean isSimilarity();

	@Override
	public String toString() {
		return String.format("%s (id=%s objects=%d)", 
				getClass().getSimpleName(), getId(), 
				size());
	}

}
