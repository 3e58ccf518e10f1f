package ucd.mlg.core.data.prep.extraction;

import java.util.Random;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;

/**
 * Embeds a dataset in k dimensions by projecting its objects on a random matrix, drawn afresh
 * on every call to {@link #apply(Dataset)}.
 */
public class RandomProjection extends FeatureExtractor {

	/**
	 * How the entries of the projection matrix are drawn.
	 */
	public enum ProjectionType {
		/** Standard normal entries. */
		GAUSSIAN
	}

	public static final ProjectionType DEFAULT_PROJECTION_TYPE = ProjectionType.GAUSSIAN;

	protected ProjectionType projectionType;

	protected Random random = new Random();

	public RandomProjection(int k, ProjectionType projectionType) {
		super(k);
		this.projectionType = projectionType;
	}

	public RandomProjection(int k) {
		this(k, DEFAULT_PROJECTION_TYPE);
	}

	public ProjectionType getProjectionType() {
		return projectionType;
	}

	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException {
		if (k < 1) {
			throw new EmbeddingException("Unable to compute " + k + "-dimensional embedding");
		}
		int m = dataset.numFeatures();
		double[][] R = new double[m][k];
		for (int f = 0; f < m; f++) {
			for (int c = 0; c < k; c++) {
				R[f][c] = random.nextGaussian() / Math.sqrt(k);
			}
		}
		DenseMatrix Z = new DenseMatrix(dataset.size(), k);
		for (DataEntry e : dataset) {
			double value = e.get();
			if (value != 0) {
				for (int c = 0; c < k; c++) {
					Z.add(e.objectIndex(), c, value * R[e.featureIndex()][c]);
				}
			}
		}
		return new Embedding(dataset, Z);
	}
}
