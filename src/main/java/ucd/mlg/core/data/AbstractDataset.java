/*
 * Base for datasets that keeps the dataset identifier and the optional natural-class clustering,
 * and supplies a default cell iterator. The iterator visits every (object, feature) cell in
 * object-major order, taking its bounds from the subclass's size() and numFeatures(). It hands out
 * one reusable entry whose get and set go back through the dataset's own get and set.
 */
package ucd.mlg.core.data;

import java.util.Iterator;

import ucd.mlg.clustering.Clustering;

public abstract class AbstractDataset implements Dataset {

	/**
	 * The identifier for this dataset, if none provided.
	 */
	protected static final String DEFAULT_DATASET_ID = "untitled";

	/**
	 * The identifier for this dataset.
	 */
	protected String id;


	protected Clustering naturalClasses;

	public AbstractDataset(String id) {
		super();
		this.id = id;
	}

	public AbstractDataset() {
		this(AbstractDataset.DEFAULT_DATASET_ID);
	}

	@Override
	public String getId() {
		return id;
	}


	@Override
	public boolean hasNaturalClasses() {
		// Natural classes count as present whenever a clustering has been set; passing null to
		// setNaturalClasses clears them again.
		if (naturalClasses != null) return true;
		return false;
	}

	@Override
	public Clustering getNaturalClasses() {
		return naturalClasses;
	}


	@Override
	public void setNaturalClasses(Clustering naturalClasses) {
		this.naturalClasses = naturalClasses;
	}

	@Override
	public Iterator<DataEntry> iterator() {
		return new DefaultDataIterator();
	}

	/**
	 * For 2 objects and 3 features, next() yields (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). The same
	 * entry object is returned each time, so read it before calling next() again.
	 */
	class DefaultDataIterator implements Iterator<DataEntry> {

		int objectCount;
		int featureCount;

		int obIndex;
		int featureIndex;

		DefaultDataEntry entry;

		public DefaultDataIterator() {
			super();
			entry=new DefaultDataEntry();
			objectCount=size();
			featureCount=numFeatures();
		}


		@Override
		public boolean hasNext() {
			if(obIndex < objectCount && featureIndex < featureCount)
				return true;

			return false;
		}

		@Override
		public DataEntry next() {
			entry.update(obIndex, featureIndex);

			if(featureIndex < featureCount-1)
				featureIndex++;
			else {
				obIndex++;
				featureIndex=0;
			}

			return entry;
		}

		@Override
		public void remove() {
			// Zeroes the value of the cell last returned by next(), since the entry still points
			// at it; nothing is taken out of the dataset.
			entry.set(0);
		}

	}

	class DefaultDataEntry implements DataEntry {

		int obIndex;
		int featureIndex;

		protected void update(int obIndex, int featureIndex) {
			this.obIndex = obIndex;
			this.featureIndex = featureIndex;
		}

		@Override
		public double get() {
			return AbstractDataset.this.get(obIndex, featureIndex);
		}

		@Override
		public void set(double value) {
			AbstractDataset.this.set(obIndex, featureIndex, value);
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

	@Override
	public String toString() {
		return String.format("%s (id=%s objects=%d features=%d)", 
				getClass().getSimpleName(), getId(), 
				size(), numFeatures());
	}

}
