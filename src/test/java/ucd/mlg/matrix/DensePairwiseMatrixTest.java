/*
 * Checks DensePairwiseMatrix, a symmetric matrix kept as one packed triangle: where values land in
 * the packed array, that a write to one triangle shows in the other, the matrix-vector product,
 * both iterators, reading a one-triangle coordinate file, and overwriting from a sparse matrix.
 */
package ucd.mlg.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Iterator;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.io.MatrixVectorReader;
import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

import org.junit.Test;

public class DensePairwiseMatrixTest {

	static final double[][] A = { { 4, 1, 2 }, { 1, 5, 3 }, { 2, 3, 6 } };

	@Test
	public void packedSymmetricStorageServesBothTriangles() throws Exception {
		DensePairwiseMatrix S = new DensePairwiseMatrix(new DenseMatrix(A));
		// Packed order runs down the columns of the upper triangle:
		// (0,0),(0,1),(1,1),(0,2),(1,2),(2,2), which gives 4,1,5,2,3,6.
		assertArrayEquals(new double[] { 4, 1, 5, 2, 3, 6 }, S.getData(), 0);
		S.set(2, 0, 7);
		assertEquals(7, S.get(0, 2), 0);

		// the BLAS product agrees with the dense one
		S.set(0, 2, 2);
		DenseVector x = new DenseVector(new double[] { 1, -1, 2 });
		DenseVector y = new DenseVector(3), expected = new DenseVector(3);
		S.mult(x, y);
		new DenseMatrix(A).mult(x, expected);
		assertArrayEquals(expected.getData(), y.getData(), 1e-12);

		// every cell once through the iterator, each stored cell once through the pair iterator
		double total = 0;
		for (MatrixEntry e : S)
			total += e.get();
		// All nine cells sum to 27; the pair iterator visits only the six stored cells,
		// 4+1+5+2+3+6 = 21.
		assertEquals(27, total, 0);
		double pairTotal = 0;
		for (Iterator<MatrixEntry> it = S.pairIterator(); it.hasNext();)
			pairTotal += it.next().get();
		assertEquals(21, pairTotal, 0);

		// read from a coordinate file listing one triangle
		DensePairwiseMatrix R = new DensePairwiseMatrix(new MatrixVectorReader(new StringReader(
				"%%MatrixMarket matrix coordinate real symmetric\n3 3 2\n2 1 1.5\n3 3 2\n")));
		// The single off-diagonal entry fills both (1,0) and (0,1), and unlisted cells stay 0.
		assertArrayEquals(new double[] { 0, 1.5, 0, 1.5, 0, 0, 0, 0, 2 }, new DenseMatrix(R).getData(), 0);
	}

	@Test
	public void setFromASparseMatrixClearsTheCellsItDoesNotStore() {
		DensePairwiseMatrix S = new DensePairwiseMatrix(new DenseMatrix(A));
		FlexCompRowMatrix B = new FlexCompRowMatrix(3, 3);
		B.set(0, 1, 1);
		B.set(1, 0, 1);
		// Only the (0,1) cell, the one B stores in this triangle, keeps a value, here 2; every
		// other packed cell, the diagonal included, is cleared.
		S.set(2, B);
		assertArrayEquals(new double[] { 0, 2, 0, 0, 0, 0 }, S.getData(), 0);
	}
}
