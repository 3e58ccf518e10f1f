package ucd.mlg.validation.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

public class HungarianSolverTest {

	@Test
	public void matchesEachColumnToItsRowAtMinimumCost() throws Exception {
		HungarianSolver solver = new HungarianSolver();
		// Rows 0 and 1 both prefer column 0; the optimum (cost 10) is rows 2,0,1 -> columns 1,2,0.
		assertArrayEquals(new int[] { 1, 2, 0 },
				solver.match(new DenseMatrix(new double[][] { { 1, 2, 8 }, { 1, 9, 9 }, { 9, 1, 9 } })));
		// More columns than rows: one column stays unmatched.
		assertArrayEquals(new int[] { 1, 0, -1 },
				solver.match(new DenseMatrix(new double[][] { { 5, 1, 3 }, { 1, 4, 2 } })));
		// More rows than columns: one row stays unmatched.
		assertArrayEquals(new int[] { 2, 0 },
				solver.match(new DenseMatrix(new double[][] { { 4, 1 }, { 2, 6 }, { 1, 3 } })));
		try {
			solver.match(new DenseMatrix(new double[][] { { 1, Double.NaN }, { 0, 1 } }));
			fail("NaN cost");
		} catch (MatchingException e) {
		}
	}
}
