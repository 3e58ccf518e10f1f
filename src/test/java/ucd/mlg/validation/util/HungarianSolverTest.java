package ucd.mlg.validation.util;

import static org.junit.Assert.assertArrayEquals;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

public class HungarianSolverTest {

	@Test
	public void resultIsIndexedByColumnWithMinusOneForAnUnmatchedColumn() throws Exception {
		// column 0 goes to row 1, column 1 to row 0; with two rows column 2 stays unmatched
		assertArrayEquals(new int[] { 1, 0, -1 },
				new HungarianSolver().match(new DenseMatrix(new double[][] { { 5, 1, 3 }, { 1, 4, 2 } })));
	}
}
