/*
 * Checks the metric helpers on five points on a line, where objects 0 and 1 form cluster 0,
 * objects 2 and 3 form cluster 1, and object 4 is unclustered. Distances come from a Euclidean
 * matrix and similarities from a copy set to 10 minus distance. The tests cover all-pairs
 * comparisons between two sets of vectors by rows, columns or arrays, then cluster-to-cluster
 * matrices and per-cluster scores. They also cover object-to-cluster matrices for each linkage,
 * including how an object's own cluster and the unclustered object are treated.
 */
package ucd.mlg.metrics.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Vector;

import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DenseBinaryVector;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.metrics.cluster.InterClusterDistance;
import ucd.mlg.metrics.cluster.InterClusterSimilarity;
import ucd.mlg.metrics.cluster.IntraCentroidDistance;
import ucd.mlg.metrics.cluster.IntraClusterDistance;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.similarity.EuclideanDistance;
import ucd.mlg.metrics.similarity.MinkowskiDistance;

public class MetricUtilsTest {

	/** Points 0, 1, 4, 6 and 2 on a line; the last one is unclustered. */
	static final MatrixDataset LINE = new MatrixDataset(new DenseMatrix(new double[][] { { 0 }, { 1 }, { 4 }, { 6 }, { 2 } }));
	/**
	 * The label -1 leaves object 4, at 2, in no cluster.
	 */
	static final HardClustering CLUSTERING = new HardClustering(LINE, 2, new int[] { 0, 0, 1, 1, -1 });
	static final DensePairwiseMatrix D = new EuclideanDistance().buildDistanceMatrix(LINE);

	/** S = 10 - D */
	static DensePairwiseMatrix similarities() {
		// Copied so the shared D keeps its distances; the diagonal becomes 10.
		DensePairwiseMatrix S = D.copy();
		for (int i = 0; i < S.getData().length; i++)
			S.getData()[i] = 10 - S.getData()[i];
		return S;
	}

	static double[] row(DenseMatrix M, int row) {
		return new double[] { M.get(row, 0), M.get(row, 1) };
	}

	static DenseMatrix transpose(DenseMatrix M) {
		return (DenseMatrix) M.transpose(new DenseMatrix(M.numColumns(), M.numRows()));
	}

	@Test
	public void vectorRowAndColumnComparisons() {
		DenseMatrix A = new DenseMatrix(new double[][] { { 0, 0 }, { 3, 4 } });
		DenseMatrix B = new DenseMatrix(new double[][] { { 1, 1 }, { 0, 4 }, { 3, 0 } });
		MinkowskiDistance manhattan = new MinkowskiDistance();
		// These are the Manhattan distances of each row of A to each row of B; for example, (3,4)
		// to (1,1) is 2 + 3 = 5.
		double[] expected = new DenseMatrix(new double[][] { { 2, 4, 3 }, { 5, 3, 4 } }).getData();

		assertArrayEquals(expected, MetricUtils.calcRowDistances(A, B, manhattan).getData(), 0);
		assertArrayEquals(expected, MetricUtils.calcColumnDistances(transpose(A), transpose(B), manhattan).getData(), 0);
		Vector[] rowsA = MatrixUtils.getRowVectors(A), rowsB = MatrixUtils.getRowVectors(B);
		assertArrayEquals(expected, MetricUtils.calcDistances(rowsA, rowsB, manhattan).getData(), 0);
		// Similarities are exp(-d) of the same table.
		assertEquals(Math.exp(-5), MetricUtils.calcRowSimilarities(A, B, manhattan).get(1, 0), 1e-12);
		assertEquals(Math.exp(-4), MetricUtils.calcColumnSimilarities(transpose(A), transpose(B), manhattan).get(0, 1), 1e-12);
		assertEquals(Math.exp(-3), MetricUtils.calcSimilarities(rowsA, rowsB, manhattan).get(0, 2), 1e-12);

		// The only zero count is for positions where the second vector is true and the first
		// false; the other three cases occur once each.
		assertArrayEquals(new int[] { 1, 0, 1, 1 }, MetricUtils.calcContingency(
				new DenseBinaryVector(new boolean[] { true, true, false }), new DenseBinaryVector(new boolean[] { true, false, false })));
	}

	@Test
	public void clusterMatricesAndDiameters() {
		DensePairwiseMatrix S = similarities();
		DensePairwiseMatrix CS = MetricUtils.buildClusterSimilarityMatrix(CLUSTERING, new InterClusterSimilarity(S, Linkage.AVERAGE));
		assertEquals(5.5, CS.get(1, 0), 1e-12);
		// The AVERAGE of cluster 0 with itself includes the self pairs: (10 + 9 + 9 + 10)/4 = 9.5.
		assertEquals(9.5, CS.get(0, 0), 1e-12);
		assertEquals(4.5, MetricUtils.buildClusterDistanceMatrix(CLUSTERING, new InterClusterDistance(D)).get(0, 1), 1e-12);
		// a similarity metric is turned into a distance by 1/(1+s)
		assertEquals(1 / (1 + 5.5), MetricUtils.buildClusterDistanceMatrix(CLUSTERING, new InterClusterSimilarity(S, Linkage.AVERAGE)).get(0, 1), 1e-12);

		// Each cluster has a single pair, at distances 1 and 2.
		assertArrayEquals(new double[] { 1, 2 }, MetricUtils.intraClusterDiameters(CLUSTERING, new IntraClusterDistance(D)), 1e-12);
		// mean distances to the centroid are 0.5 and 1, as cohesions 1/(1+d)
		assertArrayEquals(new double[] { 2.0 / 3, 0.5 },
				MetricUtils.intraClusterCohesions(CLUSTERING, new IntraCentroidDistance(LINE, new EuclideanDistance())), 1e-12);
	}

	@Test
	public void objectToClusterMatricesForEachLinkage() {
		DensePairwiseMatrix S = similarities();
		// object 0: similarity 9 to the other member of its cluster, 6 and 4 to cluster 1;
		// the unclustered object 4: 8 and 9 to cluster 0, 8 and 6 to cluster 1
		DenseMatrix average = MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, S);
		// Own-cluster similarity leaves object 0 itself out, giving 9, while cluster 1 averages 6
		// and 4.
		assertArrayEquals(new double[] { 9, 5 }, row(average, 0), 1e-12);
		assertArrayEquals(new double[] { 8.5, 7 }, row(average, 4), 1e-12);
		// SINGLE takes the largest similarity, COMPLETE the smallest and TOTAL the sum, so only
		// the cluster 1 column changes across these three.
		assertArrayEquals(new double[] { 9, 6 }, row(MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, S, Linkage.SINGLE, false, false), 0), 0);
		assertArrayEquals(new double[] { 9, 4 }, row(MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, S, Linkage.COMPLETE, false, false), 0), 0);
		assertArrayEquals(new double[] { 9, 10 }, row(MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, S, Linkage.TOTAL, false, false), 0), 0);
		// With the first flag set, the unclustered object's row comes out as zeros instead of 8.5
		// and 7.
		assertArrayEquals(new double[] { 0, 0 }, row(MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, S, Linkage.AVERAGE, true, false), 4), 0);

		// distances always include the object itself and leave unclustered objects out
		assertArrayEquals(new double[] { 0, 4 }, row(MetricUtils.buildObjectClusterDistanceMatrix(CLUSTERING, D, Linkage.SINGLE), 0), 0);
		DenseMatrix complete = MetricUtils.buildObjectClusterDistanceMatrix(CLUSTERING, D, Linkage.COMPLETE);
		// Object 3, at 6, is 6 and 5 from cluster 0, and 2 and 0 from cluster 1 when it counts
		// itself.
		assertArrayEquals(new double[] { 6, 2 }, row(complete, 3), 0);
		assertArrayEquals(new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE }, row(complete, 4), 0);
	}

	@Test
	public void objectToOwnClusterCountsTheObjectOnce() {
		// object 0 with itself (similarity 10, distance 0) and with object 1 (similarity 9, distance 1)
		assertArrayEquals(new double[] { 9.5, 5 }, row(MetricUtils.buildObjectClusterSimilarityMatrix(CLUSTERING, similarities(), Linkage.AVERAGE, true, true), 0), 1e-12);
		// The default distance matrix averages 0 and 1 for the own cluster and 4 and 6 for the
		// other.
		assertArrayEquals(new double[] { 0.5, 5 }, row(MetricUtils.buildObjectClusterDistanceMatrix(CLUSTERING, D), 0), 1e-12);
	}
}
