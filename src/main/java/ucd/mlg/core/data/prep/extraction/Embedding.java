package ucd.mlg.core.data.prep.extraction;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;

/**
 * A dataset whose objects are the rows of an embedding matrix Z computed from an original dataset.
 * Z is kept, not copied. A bipartite embedding holds the original features in its first rows and
 * the original objects after them.
 */
public class Embedding extends MatrixDataset {

	protected Dataset original;

	public Embedding(Dataset original, DenseMatrix Z) {
		super(original.getId(), Z, true);
		this.original = original;
	}

	public Dataset getOriginalDataset() {
		return original;
	}

	public boolean isBipartite() {
		return size() == original.numFeatures() + original.size();
	}
}
