package ucd.mlg.matrix.nni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.SVD;

import org.junit.Test;

import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;

/** Without the native library, ARPACK takes the Java path. */
public class ARPACKTest {

	static final double[][] TALL = { { 1, 2, 0 }, { 3, 4, 1 }, { 5, 7, 2 }, { 0, 1, 1 }, { 2, 0, 3 } };

	@Test
	public void truncatedEVDFindsLargestAndSmallestEigenpairs() throws Exception {
		// blocks [[2,1],[1,2]] (eigenvalues 3 and 1), [5] and [0.5]
		DensePairwiseMatrix A = new DensePairwiseMatrix(4);
		A.set(0, 0, 2);
		A.set(0, 1, 1);
		A.set(1, 1, 2);
		A.set(2, 2, 5);
		A.set(3, 3, 0.5);

		TruncatedEVD largest = ARPACK.factorEVD(A, 2, true);
		assertArrayEquals(new double[] { 5, 3 }, largest.getEigenvalues(), 1e-9);
		DenseMatrix E = largest.getEigenvectors();
		assertEquals(1, Math.abs(E.get(2, 0)), 1e-9);
		assertEquals(1 / Math.sqrt(2), Math.abs(E.get(0, 1)), 1e-9);
		assertEquals(E.get(0, 1), E.get(1, 1), 1e-9);

		double[] smallest = ARPACK.factorEVD(A, 2, false).getEigenvalues();
		java.util.Arrays.sort(smallest);
		assertArrayEquals(new double[] { 0.5, 1 }, smallest, 1e-9);
	}

	static void assertTruncatedSVD(Matrix A, int k) throws Exception {
		TruncatedSVD svd = ARPACK.factorSVD(A, k);
		double[] s = SVD.factorize(A).getS();
		assertArrayEquals(new double[] { s[0], s[1] }, svd.getS(), 1e-8);
		assertEquals(A.numRows(), svd.getU().numRows());
		assertEquals(A.numColumns(), svd.getV().numRows());
		// A v_i = s_i u_i
		for (int i = 0; i < k; i++) {
			DenseVector Av = new DenseVector(A.numRows());
			A.mult(new DenseVector(MatrixUtils.viewColumn(svd.getV(), i)), Av);
			DenseVector su = new DenseVector(MatrixUtils.viewColumn(svd.getU(), i)).scale(svd.getS()[i]);
			assertArrayEquals(su.getData(), Av.getData(), 1e-8);
		}
	}

	@Test
	public void truncatedSVDOfTallAndWideMatrices() throws Exception {
		DenseMatrix tall = new DenseMatrix(TALL);
		assertTruncatedSVD(tall, 2);
		assertTruncatedSVD(tall.transpose(new DenseMatrix(3, 5)), 2);
	}
}
