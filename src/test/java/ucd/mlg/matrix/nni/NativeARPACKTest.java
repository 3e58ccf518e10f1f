/*
 * Compares the native ARPACK path with JavaARPACK: eigen-decompositions of one symmetric matrix in
 * four storage forms for both ends of the spectrum, SVDs of tall and wide matrices in dense and
 * sparse form, the mapping of an ARPACK error code to ARPACKException, and the printed output of
 * TestARPACK. Eigenvectors and singular vectors are compared only up to sign. The tests rely on
 * the nni_arpack and nni_nmf native libraries being loaded.
 */
package ucd.mlg.matrix.nni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UpperSymmPackMatrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import org.junit.Test;

import ucd.mlg.clustering.nmf.nni.NativeNMF;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.matrix.TruncatedEVD;
import ucd.mlg.matrix.TruncatedSVD;

/**
 * The JNI library nni_arpack against JavaARPACK, through ARPACK's native path.
 */
public class NativeARPACKTest {

	private static final double TOL = 1e-8;

	/**
	 * A fixed seed makes every run build the same matrix.
	 */
	private static DenseMatrix randomMatrix(int rows, int cols, long seed) {
		Random random = new Random(seed);
		DenseMatrix A = new DenseMatrix(rows, cols);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// some zeros, so that the sparse forms are sparse
				A.set(i, j, random.nextInt(3) == 0 ? 0.0 : random.nextDouble());
			}
		}
		return A;
	}

	/** Columns of E and F agree up to sign */
	private static void assertSameVectors(DenseMatrix E, DenseMatrix F) {
		assertEquals(E.numRows(), F.numRows());
		assertEquals(E.numColumns(), F.numColumns());
		for (int c = 0; c < E.numColumns(); c++) {
			// The sign of the dot product decides whether F's column is flipped; a zero dot
			// product gives signum 0, and then the check passes only where E's entries are within
			// TOL of zero.
			double dot = 0;
			for (int i = 0; i < E.numRows(); i++) {
				dot += E.get(i, c) * F.get(i, c);
			}
			for (int i = 0; i < E.numRows(); i++) {
				assertEquals(E.get(i, c), Math.signum(dot) * F.get(i, c), TOL);
			}
		}
	}

	private static void assertSameSVD(TruncatedSVD expected, TruncatedSVD actual) {
		assertArrayEquals(expected.getS(), actual.getS(), TOL);
		assertSameVectors(expected.getU(), actual.getU());
		assertSameVectors(expected.getV(), actual.getV());
	}

	@Test
	public void librariesLoad() {
		assertTrue("nni_arpack not loaded", NativeARPACK.isLoaded);
		assertTrue("nni_nmf not loaded", NativeNMF.isLoaded);
	}

	@Test
	public void evdOfEachMatrixTypeMatchesJava() throws ARPACKException {
		DenseMatrix B = randomMatrix(8, 8, 1);
		// B + Bᵀ is symmetric, as the eigen-decomposition needs.
		DenseMatrix S = (DenseMatrix) B.add(B.transpose(new DenseMatrix(8, 8)));
		// Dense, packed upper, pairwise and compressed-row forms of the same S.
		Matrix[] forms = { S, new UpperSymmPackMatrix(S), new DensePairwiseMatrix(S), new CompRowMatrix(S) };
		for (Matrix A : forms) {
			// A copy kept to check, after both factorings, that A itself was not changed.
			Matrix before = A.copy();
			for (boolean largest : new boolean[] { true, false }) {
				// The reference is computed from a fresh dense copy of S each time, so the form
				// under test cannot affect it.
				TruncatedEVD expected = JavaARPACK.factorEVD(new DenseMatrix(S), 3, largest);
				TruncatedEVD actual = ARPACK.factorEVD(A, 3, largest);
				String form = A.getClass().getSimpleName() + " largest=" + largest;
				assertArrayEquals(form, expected.getEigenvalues(), actual.getEigenvalues(), TOL);
				assertSameVectors(expected.getEigenvectors(), actual.getEigenvectors());
			}
			// the caller's arrays are left as they were
			assertEquals(0.0, before.add(-1, A).norm(Matrix.Norm.Maxvalue), 0.0);
		}
	}

	@Test
	public void svdOfTallAndWideMatricesMatchesJava() throws ARPACKException {
		DenseMatrix tall = randomMatrix(9, 5, 2);
		TruncatedSVD expected = JavaARPACK.factorSVD(tall, 3);
		assertSameSVD(expected, ARPACK.factorSVD(tall, 3));
		assertSameSVD(expected, ARPACK.factorSVD(new CompRowMatrix(tall), 3));

		// a wide matrix is the transposed tall one: U and V swap
		DenseMatrix wide = new DenseMatrix(5, 9);
		tall.transpose(wide);
		// Swapping U and V of the tall result gives the expected result for the transposed matrix.
		TruncatedSVD swapped = new TruncatedSVD(expected.getS(), expected.getV(), expected.getU());
		assertSameSVD(swapped, ARPACK.factorSVD(wide, 3));
		assertSameSVD(swapped, ARPACK.factorSVD(new CompRowMatrix(wide), 3));
	}

	@Test
	public void arpackErrorCodeBecomesException() {
		DenseMatrix A = randomMatrix(5, 5, 3);
		try {
			// Asking for 5 values of a 5x5 matrix must fail with ARPACK's error code and message.
			ARPACK.factorEVD(A, 5, true);
			fail("k = n accepted");
		} catch (ARPACKException e) {
			assertEquals(-3, e.getErrorId());
			assertEquals("NCV must be greater than NEV and less than or equal to N.", e.getReasonString());
		}
		try {
			// The sparse SVD path reports the same error code.
			ARPACK.factorSVD(new CompRowMatrix(A), 5);
			fail("k = n accepted");
		} catch (ARPACKException e) {
			assertEquals(-3, e.getErrorId());
		}
	}

	@Test
	public void testARPACKPrintsTheSingularValuesOfItsMatrix() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally, so it comes back even when main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TestARPACK.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Takes the comma-separated list printed after "Leading singular values: [" and compares
		// its first two values to five decimals.
		String line = printed.toString().split("Leading singular values: \\[")[1].split("]")[0];
		String[] values = line.split(",");
		assertEquals(2.44787, Double.parseDouble(values[0]), 1e-5);
		assertEquals(0.36762, Double.parseDouble(values[1]), 1e-5);
	}
}
