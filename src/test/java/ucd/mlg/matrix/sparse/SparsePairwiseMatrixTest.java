package ucd.mlg.matrix.sparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.io.MatrixVectorReader;

import org.junit.Test;

import ucd.mlg.matrix.MatrixStats;

public class SparsePairwiseMatrixTest {

	static SparsePairwiseMatrix read(String coordinates) throws IOException {
		return new SparsePairwiseMatrix(new MatrixVectorReader(new StringReader(
				"%%MatrixMarket matrix coordinate real symmetric\n" + coordinates)));
	}

	/** The first stored entry is off the diagonal: its mirror must take part too. */
	@Test
	public void productsAndRowSumsCountTheMirrorOfTheFirstStoredEntry() throws IOException {
		SparsePairwiseMatrix S = read("3 3 2\n1 2 2\n2 2 1\n");

		DenseVector y = new DenseVector(3);
		S.mult(new DenseVector(new double[] { 1, 1, 1 }), y);
		assertArrayEquals(new double[] { 2, 3, 0 }, y.getData(), 1e-12);
		assertArrayEquals(new double[] { 2, 3, 0 }, MatrixStats.rowSums(S), 1e-12);
		assertArrayEquals(new DenseMatrix(new double[][] { { 0, 2, 0 }, { 2, 1, 0 }, { 0, 0, 0 } }).getData(),
				new DenseMatrix(S).getData(), 1e-12);
	}

	@Test
	public void readsOneTriangleAndServesBoth() throws IOException {
		// lower-triangle coordinates, as a symmetric file may list them; row 2 is empty
		SparsePairwiseMatrix S = read("4 4 4\n1 1 4\n3 1 1\n4 2 5\n4 4 2\n");

		assertEquals(1, S.get(0, 2), 0);
		assertEquals(1, S.get(2, 0), 0);
		assertEquals(5, S.get(3, 1), 0);
		assertEquals(0, S.get(1, 2), 0);

		// the full iterator visits both mirrors, the pair iterator each stored pair once
		int count = 0;
		for (MatrixEntry e : S) {
			assertEquals(S.get(e.column(), e.row()), e.get(), 0);
			count++;
		}
		assertEquals(6, count);
		double pairSum = 0;
		for (Iterator<MatrixEntry> it = S.pairIterator(); it.hasNext();)
			pairSum += it.next().get();
		assertEquals(12, pairSum, 0);

		// a write through either mirror changes the one stored value
		S.set(1, 3, 7);
		assertEquals(7, S.get(3, 1), 0);
		try {
			S.set(1, 2, 1);
			org.junit.Assert.fail("no slot for (1,2)");
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
