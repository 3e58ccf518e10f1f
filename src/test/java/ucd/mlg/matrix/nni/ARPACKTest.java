/*
 * Checks JavaARPACK.factorSVD directly on a 3x5 wide matrix: its two singular values must equal
 * the two largest from MTJ's full SVD, U must have 3 rows and V 5, and each pair must satisfy
 * A·v_i = s_i·u_i, which holds whatever sign the vectors come out with.
 */
package ucd.mlg.matrix.nni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.SVD;

import org.junit.Test;

import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.TruncatedSVD;

/** The Java path, called directly, since the tests load the native library. */
public class ARPACKTest {

	@Test
	public void javaSVDOfAWideMatrixFactorsTheTransposeAndSwapsUAndV() throws Exception {
		DenseMatrix A = new DenseMatrix(new double[][] { { 1, 3, 5, 0, 2 }, { 2, 4, 7, 1, 0 }, { 0, 1, 2, 1, 3 } });
		TruncatedSVD svd = JavaARPACK.factorSVD(A, 2);
		// MTJ returns singular values in descending order, so the first two are the largest.
		double[] s = SVD.factorize(A).getS();
		assertArrayEquals(new double[] { s[0], s[1] }, svd.getS(), 1e-8);
		assertEquals(3, svd.getU().numRows());
		assertEquals(5, svd.getV().numRows());
		// A v_i = s_i u_i
		for (int i = 0; i < 2; i++) {
			DenseVector Av = new DenseVector(3);
			A.mult(new DenseVector(MatrixUtils.viewColumn(svd.getV(), i)), Av);
			// Each u_i is scaled by its singular value and compared with A·v_i.
			DenseVector su = new DenseVector(MatrixUtils.viewColumn(svd.getU(), i)).scale(svd.getS()[i]);
			assertArrayEquals(su.getData(), Av.getData(), 1e-8);
		}
	}
}
