/*
 * Checks each similarity metric against pair values worked out by hand on four small vectors, then
 * checks that the batch forms agree with the pair form. The batch forms are the per-object arrays
 * computed against a dataset and the full similarity and distance matrices. They are tried on the
 * dense dataset for every metric and on a sparse copy for the cosine and dot-product metrics. The
 * last test covers NaN entries, which are skipped only when a metric is built with the checking
 * flag.
 */
package ucd.mlg.metrics.similarity;

import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import org.junit.Test;

import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.matrix.PairwiseMatrix;

public class SimilarityMetricsTest {

	/** a=(1,2,3), b=2a, c=a reversed, d=(1,3,0). */
	static final MatrixDataset DATA = new MatrixDataset(new DenseMatrix(new double[][] {
			{ 1, 2, 3 }, { 2, 4, 6 }, { 3, 2, 1 }, { 1, 3, 0 } }));

	static Vector v(double... values) {
		return new DenseVector(values);
	}

	static void assertPair(SimilarityMetric metric, int i, int j, double similarity, double distance) {
		Vector x = DATA.getObject(i), y = DATA.getObject(j);
		assertEquals(metric + " similarity", similarity, metric.similarity(x, y), 1e-12);
		assertEquals(metric + " distance", distance, metric.distance(x, y), 1e-12);
	}

	@Test
	public void pairValuesOfEachMetric() {
		// a·c = 3 + 4 + 3 = 10 and |a| = |c| = sqrt(14).
		double cosAC = 10 / 14.0;
		assertPair(new CosineSimilarity(), 0, 1, 1, 0);
		assertPair(new CosineSimilarity(), 0, 2, cosAC, 1 - cosAC);
		assertPair(new ScaledCosineSimilarity(), 0, 2, (1 + cosAC) / 2, (1 - cosAC) / 2);
		// a·b = 2 + 8 + 18 = 28, and the expected distance is 1 - 28.
		assertPair(new DotProduct(), 0, 1, 28, -27);
		assertPair(new EuclideanDistance(), 0, 1, Math.exp(-Math.sqrt(14)), Math.sqrt(14));
		// The default Minkowski order sums absolute differences, 1 + 2 + 3 = 6; order 3 gives the
		// cube root of 1 + 8 + 27.
		assertPair(new MinkowskiDistance(), 0, 1, Math.exp(-6), 6);
		assertPair(new MinkowskiDistance(3), 0, 1, Math.exp(-Math.cbrt(36)), Math.cbrt(36));
		assertPair(new PearsonCorrelation(), 0, 1, 1, 0);
		assertPair(new PearsonCorrelation(), 0, 2, -1, 2);
		assertPair(new AbsPearsonCorrelation(), 0, 2, 1, 0);
		assertPair(new NormalizedPearsonCorrelation(), 0, 2, 0, 1);
		assertPair(new RankCorrelation(), 0, 2, -1, 2);
		// The ranks of d are (2, 3, 1) against (1, 2, 3) for a; the centred ranks give a
		// covariance of -1 over a variance of 2, so -0.5.
		assertPair(new RankCorrelation(), 0, 3, -0.5, 1.5);
		// a constant vector has no correlation rather than NaN
		assertEquals(0, new PearsonCorrelation().similarity(v(1, 2, 3), v(4, 4, 4)), 0);
	}

	static final SimilarityMetric[] METRICS = { new CosineSimilarity(), new ScaledCosineSimilarity(), new DotProduct(),
			new EuclideanDistance(), new MinkowskiDistance(2), new PearsonCorrelation(), new AbsPearsonCorrelation(),
			new NormalizedPearsonCorrelation(), new RankCorrelation() };

	/** The dataset and matrix forms give the pairwise values, also on a sparse dataset. */
	static void assertBatchFormsAgree(SimilarityMetric metric, Dataset dataset) {
		PairwiseMatrix S = metric.buildSimilarityMatrix(dataset);
		PairwiseMatrix D = metric.buildDistanceMatrix(dataset);
		for (int i = 0; i < dataset.size(); i++) {
			Vector x = DATA.getObject(i);
			double[] sims = metric.similarity(dataset, x);
			double[] dists = metric.distance(dataset, x);
			for (int j = 0; j < dataset.size(); j++) {
				Vector y = DATA.getObject(j);
				String where = metric + " on " + dataset.getClass().getSimpleName() + " (" + i + "," + j + ")";
				// Each batch value at j is compared with the pair call taking y first, and the
				// matrices are read at (j, i) for similarity and (i, j) for distance, so both
				// argument orders are exercised.
				assertEquals(where, metric.similarity(y, x), sims[j], 1e-12);
				assertEquals(where, metric.distance(y, x), dists[j], 1e-12);
				assertEquals(where, metric.similarity(x, y), S.get(j, i), 1e-12);
				assertEquals(where, metric.distance(x, y), D.get(i, j), 1e-12);
			}
		}
	}

	@Test
	public void datasetAndMatrixFormsAgreeWithPairValues() {
		for (SimilarityMetric metric : METRICS)
			assertBatchFormsAgree(metric, DATA);
		SparseColumnDataset sparse = new SparseColumnDataset(DATA);
		// Only the two cosine metrics and the dot product are run on the sparse copy.
		for (SimilarityMetric metric : new SimilarityMetric[] { new CosineSimilarity(), new ScaledCosineSimilarity(),
				new DotProduct() })
			assertBatchFormsAgree(metric, sparse);
	}

	@Test
	public void missingValuesAreSkippedOnlyWhenChecked() {
		Vector x = v(1, Double.NaN, 3, 5), y = v(2, 7, 6, Double.NaN);
		// With indices 1 and 3 skipped, (1, 3) meets (2, 6): squared differences 1 + 9, dot
		// product 2 + 18, and an exact linear relation for Pearson.
		assertEquals(Math.sqrt(10), new MinkowskiDistance(true, 2).distance(x, y), 1e-12);
		assertEquals(20, new DotProduct(true).similarity(x, y), 1e-12);
		assertEquals(1, new PearsonCorrelation(true).similarity(x, y), 1e-12);
		assertEquals(Double.NaN, new PearsonCorrelation().similarity(x, y), 0);
	}
}
