/*
 * Checks MatrixStats, VectorStats and VectorUtils on small hand-worked inputs. The first test
 * covers row, column and whole-matrix statistics; the second runs each vector statistic on a
 * DenseVector and on a row view of a matrix; the third covers sorting, ranking, normalising,
 * differences and joins.
 */
package ucd.mlg.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import org.junit.Test;

public class MatrixVectorStatsTest {

	@Test
	public void matrixStatisticsByRowAndColumn() {
		DenseMatrix A = new DenseMatrix(new double[][] { { 1, 2, 0 }, { 4, 0, 6 } });
		assertArrayEquals(new double[] { 3, 10 }, MatrixStats.rowSums(A), 0);
		assertArrayEquals(new double[] { 2.5, 1, 3 }, MatrixStats.columnMeans(A), 1e-12);
		// Population variance: row (1,2,0) has mean 1 and squared deviations summing to 2, giving
		// 2/3; row (4,0,6) has mean 10/3 and squared deviations summing to 168/9, giving 56/9.
		assertArrayEquals(new double[] { 2 / 3.0, 56 / 9.0 }, MatrixStats.rowVariances(A), 1e-12);
		assertArrayEquals(new double[] { 2.25, 1, 9 }, MatrixStats.columnVariances(A), 1e-12);
		int[] maxIndices = new int[2];
		// Each row's maximum is returned, and the array passed in receives its column.
		assertArrayEquals(new double[] { 2, 6 }, MatrixStats.rowMax(A, maxIndices), 0);
		assertArrayEquals(new int[] { 1, 2 }, maxIndices);
		// Row positions of each column's minimum: 1 in row 0, then 0 in row 1, then 0 in row 0.
		assertArrayEquals(new int[] { 0, 1, 0 }, MatrixStats.columnMinIndices(A));
		// The range spans the whole matrix: minimum 0, maximum 6.
		assertArrayEquals(new double[] { 0, 6 }, MatrixStats.range(A), 0);
		assertEquals(13 / 6.0, MatrixStats.mean(A), 1e-12);
		// A has 2 zero cells, and the test expects the share of nonzero cells, 4 of 6.
		assertEquals(4 / 6.0, MatrixStats.sparsity(A), 1e-12);
		// Natural log, with a zero probability adding nothing, so a one-hot row has entropy 0.
		assertArrayEquals(new double[] { Math.log(2), 0 },
				MatrixStats.rowEntropies(new DenseMatrix(new double[][] { { 0.5, 0.5 }, { 1, 0 } })), 1e-12);

		DenseMatrix B = new DenseMatrix(new double[][] { { 1, 2 }, { 4, 3 } });
		assertEquals(4, MatrixStats.trace(B), 0);
		// Trace is 1 + 3; the off-diagonal mean is (2 + 4)/2.
		assertEquals(3, MatrixStats.meanOffDiagonal(B), 0);
		// Row sums are 3 and 7.
		assertArrayEquals(new double[] { 1 / Math.sqrt(3), 1 / Math.sqrt(7) }, MatrixStats.inverseRootRowSums(B), 1e-12);
	}

	@Test
	public void vectorStatisticsOnDenseVectorsAndViews() {
		double[] values = { 2, 4, 4, 4, 5, 5, 7, 9 };
		DenseMatrix M = new DenseMatrix(new double[][] { values });
		// The same numbers pass through a DenseVector and a row view, so every statistic must work
		// on both.
		for (Vector x : new Vector[] { new DenseVector(values), MatrixUtils.viewRow(M, 0) }) {
			assertEquals(40, VectorStats.sum(x), 0);
			assertEquals(5, VectorStats.mean(x), 0);
			// Mean 5; squared deviations 9,1,1,1,0,0,4,16 sum to 32, and 32/8 = 4 is the
			// population variance.
			assertEquals(4, VectorStats.variance(x), 1e-12);
			// With an even count the median averages the middle values 4 and 5.
			assertEquals(4.5, VectorStats.median(x), 0);
			assertArrayEquals(new double[] { 2, 9 }, VectorStats.range(x), 0);
			// Index of the first and of the last element, where 9 and 2 sit.
			assertEquals(7, VectorStats.maxIndex(x));
			assertEquals(0, VectorStats.minIndex(x));
			assertEquals(9, VectorStats.max(x), 0);
		}
		// Mean 4 and population deviation sqrt(6), since (9+0+9)/3 = 6.
		assertArrayEquals(new double[] { -3 / Math.sqrt(6), 0, 3 / Math.sqrt(6) },
				VectorStats.zScores(new DenseVector(new double[] { 1, 4, 7 })).getData(), 1e-12);
		assertEquals(Math.log(2), VectorStats.entropy(new DenseVector(new double[] { 0.5, 0, 0.5 })), 1e-12);
		// Three equal bins over 2..9 have width 7/3: 2 and the three 4s fall in the first, the two
		// 5s in the second, and 7 and 9 in the last.
		assertArrayEquals(new int[] { 4, 2, 2 }, VectorStats.histogram(new DenseVector(values), 3));
	}

	@Test
	public void vectorSortingRankingAndNormalising() {
		DenseVector v = new DenseVector(new double[] { 5, 1, 9 });
		int[] indices = new int[3];
		// false gives ascending order, and indices receives each sorted value's original position.
		assertArrayEquals(new double[] { 1, 5, 9 }, VectorUtils.sort(v, false, indices).getData(), 0);
		assertArrayEquals(new int[] { 1, 0, 2 }, indices);
		// Without a flag the order is descending: 9 at 2, 5 at 0, 1 at 1.
		assertArrayEquals(new int[] { 2, 0, 1 }, VectorUtils.sortIndices(v));
		// Zero-based ascending rank of each element: 5 is second, 1 first, 9 third.
		assertArrayEquals(new int[] { 1, 2, 0 }, VectorUtils.rank(v));

		assertArrayEquals(new double[] { 0.6, 0.8 }, ((DenseVector) VectorUtils.normalizeL2(new DenseVector(new double[] { 3, 4 }))).getData(), 1e-12);
		// The L1 norm is |1| + |−3| = 4, and signs are kept.
		assertArrayEquals(new double[] { 0.25, -0.75 }, ((DenseVector) VectorUtils.normalizeL1(new DenseVector(new double[] { 1, -3 }))).getData(), 1e-12);
		assertArrayEquals(new double[] { 0, 0.5, 1 }, ((DenseVector) VectorUtils.normalizeRange(new DenseVector(new double[] { 2, 4, 6 }))).getData(), 1e-12);
		assertArrayEquals(new double[] { -1, 1 }, ((DenseVector) VectorUtils.normalizeZeroMean(new DenseVector(new double[] { 1, 3 }))).getData(), 1e-12);

		DenseVector x = new DenseVector(new double[] { 3, 1 }), y = new DenseVector(new double[] { 1, 2 });
		// diff sums the signed differences, (3−1)+(1−2) = 1; absDiff sums their magnitudes to 3;
		// squaredDiff returns the root of 4 + 1.
		assertEquals(1, VectorUtils.diff(x, y), 0);
		assertEquals(3, VectorUtils.absDiff(x, y), 0);
		assertEquals(Math.sqrt(5), VectorUtils.squaredDiff(x, y), 1e-12);
		// join concatenates to (3,1,1,2), and resizing to 5 pads with 0.
		assertArrayEquals(new double[] { 3, 1, 1, 2, 0 },
				VectorUtils.resize(VectorUtils.join(new Vector[] { x, y }), 5).getData(), 0);
		assertArrayEquals(new double[] { 2, 4 }, VectorUtils.toArray(MatrixUtils.viewColumn(new DenseMatrix(new double[][] { { 2 }, { 4 } }), 0)), 0);
	}
}
