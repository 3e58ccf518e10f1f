package ucd.mlg.core.data.prep.extraction;

import ucd.mlg.core.data.Dataset;

/**
 * Builds a k-dimensional embedding of a dataset.
 */
public abstract class FeatureExtractor {

	/**
	 * Number of dimensions of the embedding.
	 */
	protected int k;

	public FeatureExtractor(int k) {
		this.k = k;
	}

	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
	}

	public abstract Embedding apply(Dataset dataset) throws EmbeddingException;
}
