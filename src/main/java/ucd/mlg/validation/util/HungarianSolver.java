package ucd.mlg.validation.util;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseMatrix;

/**
 * Hungarian method (with row and column potentials) for the minimum-cost assignment of the rows
 * of a cost matrix to its columns. Rectangular matrices are allowed: min(rows, columns) pairs
 * are matched.
 */
public class HungarianSolver {

	/**
	 * @param cost rows x columns matrix of finite costs
	 * @return array indexed by column: the row matched to each column, or -1 if it is unmatched
	 * @throws MatchingException if a cost is NaN or infinite
	 */
	public int[] match(DenseMatrix cost) throws MatchingException {
		int rows = cost.numRows();
		int cols = cost.numColumns();
		for (double value : cost.getData()) {
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				throw new MatchingException("Cost matrix holds a non-finite value: " + value);
			}
		}
		if (rows <= cols) {
			return solve(cost, false);
		}
		// Solve the transpose (columns as rows); it gives the column matched to each row.
		int[] colOfRow = solve(cost, true);
		int[] result = new int[cols];
		for (int i = 0; i < rows; i++) {
			if (colOfRow[i] != -1) {
				result[colOfRow[i]] = i;
			}
		}
		return result;
	}

	/**
	 * Assigns every row of the n x m problem (n <= m) to a distinct column.
	 * 
	 * @param transpose whether the problem is the transpose of the given matrix
	 * @return for each column of the problem, its row, or -1
	 */
	protected static int[] solve(DenseMatrix cost, boolean transpose) {
		int n = transpose ? cost.numColumns() : cost.numRows();
		int m = transpose ? cost.numRows() : cost.numColumns();
		// 1-based potentials; p[j] is the row given column j, 0 meaning none.
		double[] u = new double[n + 1];
		double[] v = new double[m + 1];
		int[] p = new int[m + 1];
		int[] way = new int[m + 1];
		for (int i = 1; i <= n; i++) {
			p[0] = i;
			int j0 = 0;
			double[] minv = new double[m + 1];
			Arrays.fill(minv, Double.POSITIVE_INFINITY);
			boolean[] used = new boolean[m + 1];
			do {
				used[j0] = true;
				int i0 = p[j0];
				double delta = Double.POSITIVE_INFINITY;
				int j1 = 0;
				for (int j = 1; j <= m; j++) {
					if (!used[j]) {
						double c = transpose ? cost.get(j - 1, i0 - 1) : cost.get(i0 - 1, j - 1);
						double cur = c - u[i0] - v[j];
						if (cur < minv[j]) {
							minv[j] = cur;
							way[j] = j0;
						}
						if (minv[j] < delta) {
							delta = minv[j];
							j1 = j;
						}
					}
				}
				for (int j = 0; j <= m; j++) {
					if (used[j]) {
						u[p[j]] += delta;
						v[j] -= delta;
					} else {
						minv[j] -= delta;
					}
				}
				j0 = j1;
			} while (p[j0] != 0);
			// Flip the augmenting path back to the root.
			do {
				int j1 = way[j0];
				p[j0] = p[j1];
				j0 = j1;
			} while (j0 != 0);
		}
		int[] rowOfCol = new int[m];
		for (int j = 1; j <= m; j++) {
			rowOfCol[j - 1] = p[j] - 1;
		}
		return rowOfCol;
	}
}
