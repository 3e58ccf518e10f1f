/*
 * Checks MatrixUtils on small matrices whose results are easy to work out by hand: inverse and
 * pseudo-inverse, determinant, row, column and whole-matrix normalisations, a copied transpose
 * view, and vertical and horizontal stacking.
 */
package ucd.mlg.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrices;
import no.uib.cipr.matrix.Matrix;

import org.junit.Test;

public class MatrixUtilsTest {

	static DenseMatrix M(double[][] rows) {
		return new DenseMatrix(rows);
	}

	static void assertMatrix(double[][] expected, Matrix A) {
		// Copying into a DenseMatrix lets any Matrix type be compared cell by cell within 1e-9.
		assertArrayEquals(M(expected).getData(), new DenseMatrix(A).getData(), 1e-9);
	}

	@Test
	public void inversesUndoTheMatrix() {
		DenseMatrix A = M(new double[][] { { 2, 1 }, { 1, 3 } });
		assertMatrix(new double[][] { { 1, 0 }, { 0, 1 } }, A.mult(MatrixUtils.inverse(A), new DenseMatrix(2, 2)));

		// a non-square matrix goes to the pseudo-inverse, whose left product is the identity
		DenseMatrix T = M(new double[][] { { 1, 2, 0 }, { 3, 4, 1 }, { 5, 7, 2 }, { 0, 1, 1 } });
		// A 4x3 input gives a 3x4 pseudo-inverse, so P·T is 3x3.
		DenseMatrix P = MatrixUtils.inverse(T);
		assertEquals(3, P.numRows());
		double[][] I3 = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		assertMatrix(I3, P.mult(T, new DenseMatrix(3, 3)));
		// and for a wide matrix the right product
		DenseMatrix W = new DenseMatrix(3, 4);
		T.transpose(W);
		// W is 3x4, so W times its pseudo-inverse is 3x3.
		assertMatrix(I3, W.mult(MatrixUtils.pseudoInverse(W), new DenseMatrix(3, 3)));
	}

	@Test
	public void determinantCountsRowSwaps() {
		assertEquals(1, MatrixUtils.determinant(Matrices.identity(3)), 1e-12);
		// 1·4 − 2·3 = −2.
		assertEquals(-2, MatrixUtils.determinant(M(new double[][] { { 1, 2 }, { 3, 4 } })), 1e-12);
		// One row swap of the identity flips the sign to −1.
		assertEquals(-1, MatrixUtils.determinant(M(new double[][] { { 0, 1, 0 }, { 1, 0, 0 }, { 0, 0, 1 } })), 1e-12);
		// Expanding along the first row gives 2·(3·4 − 2·1) + 1·(1·1 − 3·1) = 20 − 2 = 18.
		assertEquals(18, MatrixUtils.determinant(M(new double[][] { { 2, 0, 1 }, { 1, 3, 2 }, { 1, 1, 4 } })), 1e-9);
	}

	@Test
	public void normalisationsScaleRowsColumnsAndRange() {
		double[][] a = { { 3, 4 }, { 1, 0 } };
		// Row (3,4) has L2 norm 5, which gives 0.6 and 0.8; row (1,0) already has norm 1.
		assertMatrix(new double[][] { { 0.6, 0.8 }, { 1, 0 } }, MatrixUtils.normalizeRowL2(M(a)));
		assertMatrix(new double[][] { { 3 / 7.0, 4 / 7.0 }, { 1, 0 } }, MatrixUtils.normalizeRowL1(M(a)));
		// Each column is divided by its sum, 4 in both.
		assertMatrix(new double[][] { { 0.75, 1 }, { 0.25, 0 } }, MatrixUtils.normalizeColumnL1(M(a)));
		assertMatrix(new double[][] { { 3 / Math.sqrt(10), 1 }, { 1 / Math.sqrt(10), 0 } }, MatrixUtils.normalizeColumnL2(M(a)));
		// Min-max works over the whole matrix, minimum 0 and maximum 4, so 3 becomes 0.75, not the
		// 1 a per-column scaling would give.
		assertMatrix(new double[][] { { 0.75, 1 }, { 0.25, 0 } }, MatrixUtils.normalizeMinMax(M(a)));
		assertMatrix(new double[][] { { 0.75, 1 }, { 0.25, 0 } }, MatrixUtils.normalizeRange(M(a)));
		// zero mean and unit (population) deviation; a constant row is only shifted
		assertMatrix(new double[][] { { -1, 1 }, { 0, 0 } }, MatrixUtils.normalizeRowZeroMean(M(new double[][] { { 1, 3 }, { 5, 5 } })));
		// Column 0 (3,1) has mean 2 and deviation 1; column 1 (4,0) has mean 2 and deviation 2, so
		// both map to 1 and −1.
		assertMatrix(new double[][] { { 1, 1 }, { -1, -1 } }, MatrixUtils.normalizeColumnZeroMean(M(a)));
	}

	@Test
	public void aCopiedTransposeViewLeavesTheOriginalUnchanged() {
		DenseMatrix A = M(new double[][] { { 1, 2 }, { 3, 4 } });
		Matrix copy = new TransposeViewMatrix(A).copy();
		copy.set(0, 1, 9);
		// The copy holds the transposed values {1,3},{2,4}, with (0,1) overwritten by 9.
		assertMatrix(new double[][] { { 1, 9 }, { 2, 4 } }, copy);
		assertMatrix(new double[][] { { 1, 2 }, { 3, 4 } }, A);
	}

	@Test
	public void stackingPlacesBlocksOneAfterAnother() {
		DenseMatrix A = M(new double[][] { { 1, 2 } });
		DenseMatrix B = M(new double[][] { { 3, 4 }, { 5, 6 } });
		assertMatrix(new double[][] { { 1, 2 }, { 3, 4 }, { 5, 6 } }, MatrixUtils.stackVertical(new Matrix[] { A, B }));
		DenseMatrix C = M(new double[][] { { 7 }, { 8 } });
		assertMatrix(new double[][] { { 3, 4, 7 }, { 5, 6, 8 } }, MatrixUtils.stackHorizontal(new Matrix[] { B, C }));
		try {
			// A has 1 row and C has 2, so they cannot sit side by side.
			MatrixUtils.stackHorizontal(new Matrix[] { A, C });
			org.junit.Assert.fail("row counts differ");
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
