/*
 * Round-trips matrices and vectors through the MatrixStorage formats and checks what each reader
 * accepts and rejects. Matrix Market output is checked both as exact text and by reading it back,
 * while the delimited and dense plain-text formats are checked for row rules. Every reader must
 * signal bad input with IOException, and every writer must pass a failing Writer's IOException up
 * to the caller. A single 2x3 matrix with zeros, a negative value and fractions serves most round
 * trips.
 */
package ucd.mlg.matrix.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import org.junit.Test;

import ucd.mlg.matrix.sparse.SparsePairwiseMatrix;

public class MatrixStorageRoundTripTest {

	private static final DenseMatrix A = new DenseMatrix(new double[][] { { 1.5, 0, -2 }, { 0, 3.25, 4 } });

	/**
	 * Compares shape and then every cell within 1e-9, so storage types with different internal
	 * layouts can be compared.
	 */
	private static void assertSameMatrix(Matrix expected, Matrix actual) {
		assertEquals(expected.numRows(), actual.numRows());
		assertEquals(expected.numColumns(), actual.numColumns());
		for (int i = 0; i < expected.numRows(); i++) {
			for (int j = 0; j < expected.numColumns(); j++) {
				assertEquals(expected.get(i, j), actual.get(i, j), 1e-9);
			}
		}
	}

	private static String write(MatrixStorage storage, Matrix M) throws IOException {
		StringWriter out = new StringWriter();
		storage.write(out, M);
		return out.toString();
	}

	/**
	 * Each text must make read throw IOException; any other result fails the test.
	 */
	private static void assertRejected(MatrixStorage storage, String... texts) {
		for (String text : texts) {
			try {
				storage.read(new StringReader(text));
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void matrixMarketRoundTrip() throws IOException {
		MatrixMarketStorage storage = new MatrixMarketStorage();
		Matrix general = storage.read(new StringReader(write(storage, A)));
		// General coordinate input is read back as a CompRowMatrix.
		assertTrue(general instanceof CompRowMatrix);
		assertSameMatrix(A, general);

		// A symmetric matrix is written as its lower triangle and read back whole.
		DenseMatrix S = new DenseMatrix(new double[][] { { 1, 2, 0 }, { 2, 0, 3 }, { 0, 3, 1 } });
		// Zeros are left out and only the lower triangle is written, giving four entries, each
		// with three decimals as the expected text shows.
		String text = write(new MatrixMarketStorage(3), S);
		assertEquals("%%MatrixMarket matrix coordinate real symmetric\n3 3 4\n"
				+ "1 1 1.000\n2 1 2.000\n3 2 3.000\n3 3 1.000\n", text);
		Matrix read = storage.read(new StringReader(text));
		assertTrue(read instanceof SparsePairwiseMatrix);
		assertSameMatrix(S, read);
	}

	@Test
	public void matrixMarketTypesAndHeaderlessInput() throws IOException {
		MatrixMarketStorage storage = new MatrixMarketStorage();
		// Array format lists values column by column and skips the "% c" comment, so the third
		// value, 3, lands at (0,1).
		Matrix dense = storage.read(new StringReader("%%MatrixMarket matrix array real general\n% c\n2 2\n1\n2\n3\n4\n"));
		assertTrue(dense instanceof DenseMatrix);
		assertEquals(3, dense.get(0, 1), 0);

		// Coordinate input without a header line is rejected unless the caller names the matrix
		// type, as the next read does.
		assertRejected(storage, "2 2 1\n1 2 3.0\n");
		Matrix explicit = storage.read(new StringReader("2 2 1\n1 2 3.0\n"), MatrixMarketStorage.InputMatrixType.COMPROW);
		assertEquals(3, explicit.get(0, 1), 0);
	}

	@Test
	public void delimitedMatrixRoundTrip() throws IOException {
		DelimitedMatrixStorage storage = new DelimitedMatrixStorage(';', 2);
		String text = write(storage, A);
		// Line endings are normalised so the comparison holds on any platform; the text shows ';'
		// between values and two decimals.
		assertEquals("1.50;0.00;-2.00\n0.00;3.25;4.00\n", text.replace(System.lineSeparator(), "\n"));
		assertSameMatrix(A, storage.read(new StringReader(text)));
	}

	@Test
	public void delimitedMatrixRowRules() throws IOException {
		DelimitedMatrixStorage storage = new DelimitedMatrixStorage();
		// Empty fields read as 0 in place; a short row keeps 0 in its missing trailing columns.
		Matrix M = storage.read(new StringReader("4,,6\n\n, 5\n7\n"));
		// The blank line is skipped, leaving three rows, and ", 5" with its leading space still
		// gives 5.
		assertSameMatrix(new DenseMatrix(new double[][] { { 4, 0, 6 }, { 0, 5, 0 }, { 7, 0, 0 } }), M);
		// Rejected are empty input, a row longer than the first, and a non-numeric field.
		assertRejected(storage, "", "1,2\n3,4,5\n", "1,x\n");
	}

	@Test
	public void denseMatrixRoundTrip() throws IOException {
		DenseMatrixStorage storage = new DenseMatrixStorage();
		assertSameMatrix(A, storage.read(new StringReader(write(storage, A))));
		// The first line gives rows and columns; rejected are a one-number header, a non-numeric
		// header, a row with too many values, more rows than declared, and a bad value.
		assertRejected(storage, "2\n1 2\n", "a 2\n", "1 2\n1 2 3\n", "1 2\n1 2\n3 4\n", "1 2\n1 x\n");
	}

	@Test
	public void delimitedVectorRoundTrip() throws IOException {
		double[] v = { 1, -2.5, 0.125 };
		// Both a comma and a newline must work as delimiters.
		for (char delim : new char[] { ',', '\n' }) {
			DelimitedVectorStorage storage = new DelimitedVectorStorage(delim, 3);
			StringWriter out = new StringWriter();
			storage.write(out, new DenseVector(v));
			assertArrayEquals(v, storage.read(new StringReader(out.toString())).getData(), 1e-12);
		}
		DelimitedVectorStorage storage = new DelimitedVectorStorage();
		// Whitespace and a comma followed by a newline are accepted between values.
		assertArrayEquals(new double[] { 1, 2 }, storage.read(new StringReader(" 1,\n2\n")).getData(), 0);
		try {
			// Unlike the matrix reader, this one does not read an empty field as 0 but rejects it.
			storage.read(new StringReader("1,,2"));
			fail("accepted two delimiters in a row");
		} catch (IOException expected) {
		}
	}

	@Test
	public void writersReportAFailingWriter() {
		// Every write throws, which standes in for a writer that cannot take output.
		Writer failing = new Writer() {
			public void write(char[] text, int offset, int length) throws IOException {
				throw new IOException("disk full");
			}

			public void flush() {
			}

			public void close() {
			}
		};
		MatrixStorage[] storages = { new MatrixMarketStorage(), new DenseMatrixStorage(), new DelimitedMatrixStorage() };
		// Each writer must let the IOException reach the caller.
		for (MatrixStorage storage : storages) {
			try {
				storage.write(failing, A);
				fail(storage.getClass().getSimpleName() + " kept quiet");
			} catch (IOException expected) {
			}
		}
		try {
			new DelimitedVectorStorage().write(failing, new DenseVector(3));
			fail("DelimitedVectorStorage kept quiet");
		} catch (IOException expected) {
		}
	}
}
