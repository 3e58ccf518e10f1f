/*
 * Checks the kernel matrix helpers on small hand-made matrices: distances derived from a linear
 * kernel, normalisation and a zero-trace shift of the diagonal, nearest-neighbour sparsification,
 * and block-diagonal reordering by a clustering. Symmetric matrices are built from full row arrays
 * and compared as dense arrays, so both triangles are checked.
 */
package ucd.mlg.metrics.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.DotProduct;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class KernelUtilsTest {

	static DensePairwiseMatrix pairwise(double[][] rows) {
		return new DensePairwiseMatrix(new DenseMatrix(rows));
	}

	static double[] data(PairwiseMatrix K) {
		return new DenseMatrix(K).getData();
	}

	@Test
	public void linearKernelGivesEuclideanDistances() {
		MatrixDataset points = new MatrixDataset(new DenseMatrix(new double[][] { { 0, 0 }, { 3, 4 }, { 1, 0 } }));
		PrecomputedKernel kernel = new PrecomputedKernel(points, new DotProduct().buildSimilarityMatrix(points));
		DensePairwiseMatrix D = new EuclideanDistance().buildDistanceMatrix(points);

		assertArrayEquals(data(D), data(KernelUtils.buildDistanceMatrix(kernel)), 1e-12);
		// The squared distance is K(i,i) + K(j,j) - 2K(i,j): for (0,1) that is 0 + 25 - 0 = 25,
		// and for (2,1) it is 1 + 25 - 2·3 = 20.
		PairwiseMatrix D2 = KernelUtils.buildSquaredDistanceMatrix(kernel);
		assertEquals(25, D2.get(0, 1), 1e-12);
		assertEquals(20, D2.get(2, 1), 1e-12);
		// the kernel itself is left as it was
		assertEquals(25, kernel.getMatrix().get(1, 1), 0);
		// Scaling one matrix by 2 leaves the alignment at 1.
		assertEquals(1, KernelUtils.alignment(D, (DensePairwiseMatrix) D.copy().scale(2)), 1e-12);
	}

	@Test
	public void normaliseAndShiftTheDiagonal() {
		DensePairwiseMatrix K = pairwise(new double[][] { { 2, 4, 0 }, { 4, 1, 3 }, { 0, 3, 0 } });
		// each entry (i, j) is divided by sqrt(K(i, i) * K(j, j)); a zero diagonal counts as 1
		KernelUtils.normalize(new PrecomputedKernel(new MatrixDataset(3, 1), K));
		// Entry (0,1) becomes 4/sqrt(2·1), while (1,2) keeps 3 because K(2,2) = 0 counts as 1.
		double r = 4 / Math.sqrt(2);
		assertArrayEquals(data(pairwise(new double[][] { { 1, r, 0 }, { r, 1, 3 }, { 0, 3, 0 } })), data(K), 1e-12);

		DensePairwiseMatrix T = pairwise(new double[][] { { 1, 5, 0 }, { 5, 2, 0 }, { 0, 0, 3 } });
		// The trace 1 + 2 + 3 = 6 over 3 rows gives a shift of -2, applied to the diagonal entries
		// only.
		assertEquals(-2, KernelUtils.applyZeroTraceShift(T), 1e-12);
		assertArrayEquals(new double[] { -1, 0, 1 }, MatrixUtils.getDiagonalVaues(T), 1e-12);
		assertEquals(5, T.get(1, 0), 0);
	}

	@Test
	public void localizeKeepsNearestNeighbourPairs() {
		// nearest neighbours: 0 -> 1, 1 -> 2, 2 -> 1, 3 -> 2
		DensePairwiseMatrix K = pairwise(new double[][] {
				{ 9, 5, 1, 0 }, { 5, 9, 6, 2 }, { 1, 6, 9, 4 }, { 0, 2, 4, 9 } });
		// Keeping only mutual nearest neighbours leaves the pair 1-2 and the diagonal.
		assertArrayEquals(data(pairwise(new double[][] {
				{ 9, 0, 0, 0 }, { 0, 9, 6, 0 }, { 0, 6, 9, 0 }, { 0, 0, 0, 9 } })), data(KernelUtils.localize(K, 1, true)), 0);
		// Without that requirement every pair chosen by either end survives: 0-1, 1-2 and 2-3.
		assertArrayEquals(data(pairwise(new double[][] {
				{ 9, 5, 0, 0 }, { 5, 9, 6, 0 }, { 0, 6, 9, 4 }, { 0, 0, 4, 9 } })), data(KernelUtils.localize(K, 1, false)), 0);
	}

	@Test
	public void arrangeBlockDiagonalGroupsClustersThenUnclustered() {
		DensePairwiseMatrix K = new DensePairwiseMatrix(4);
		for (int i = 0; i < 4; i++)
			for (int j = i; j < 4; j++)
				K.set(i, j, 10 * i + j);
		HardClustering clustering = new HardClustering(new MatrixDataset(4, 1), 2, new int[] { 1, 0, -1, 0 });
		// new order 1, 3, 0, 2
		DensePairwiseMatrix R = KernelUtils.arrangeBlockDiagonal(K, clustering);
		// Cluster 0 (objects 1 and 3) comes first, then cluster 1 (object 0), then the unclustered
		// object 2, so R(0, 1) is K(1, 3) = 13.
		assertEquals(K.get(1, 3), R.get(0, 1), 0);
		assertEquals(K.get(0, 2), R.get(2, 3), 0);
		assertEquals(K.get(3, 3), R.get(1, 1), 0);
		assertEquals(K.get(3, 0), R.get(1, 2), 0);
		// a random order within clusters keeps the blocks
		DensePairwiseMatrix shuffled = KernelUtils.arrangeBlockDiagonal(K, clustering, true);
		assertEquals(K.get(0, 0), shuffled.get(2, 2), 0);
		// Object 0 is alone in its cluster, so it stays at position 2, and the symmetric entry
		// between 1 and 3 is the same whichever of them comes first.
		assertEquals(K.get(1, 3), shuffled.get(0, 1), 0);
	}
}
