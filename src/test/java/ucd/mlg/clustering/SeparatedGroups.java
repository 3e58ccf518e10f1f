package ucd.mlg.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Random;
import java.util.stream.IntStream;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ucd.mlg.clustering.init.InitRandomClusters;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.SparseColumnDataset;

/**
 * Well-separated test groups for the clusterer tests. Object i belongs to group i % groups and has
 * about 10 on the two features of its group (2g and 2g+1) and less than 1 on every other feature, so
 * the groups are apart both in distance and in direction, and all values are non-negative.
 */
public final class SeparatedGroups {

	private SeparatedGroups() { }

	/** objects x features */
	public static DenseMatrix matrix(int groups, int size) {
		Random random = new Random(42);
		DenseMatrix A = new DenseMatrix(groups * size, 2 * groups);
		for (int i = 0; i < groups * size; i++)
			for (int f = 0; f < 2 * groups; f++)
				A.set(i, f, (f / 2 == i % groups ? 10 : 0) + random.nextDouble());
		return A;
	}

	public static MatrixDataset dataset(int groups, int size) {
		return new MatrixDataset(matrix(groups, size));
	}

	/** The same objects, storing each object's own features and, for every other run of objects, the rest. */
	public static SparseColumnDataset sparseDataset(int groups, int size) {
		DenseMatrix A = matrix(groups, size);
		int[][] nz = new int[2 * groups][];
		for (int f = 0; f < 2 * groups; f++) {
			final int group = f / 2;
			nz[f] = IntStream.range(0, groups * size).filter(i -> i % groups == group || i / groups % 2 == 0).toArray();
		}
		CompRowMatrix C = new CompRowMatrix(2 * groups, groups * size, nz);
		for (MatrixEntry e : C)
			e.set(A.get(e.column(), e.row()));
		return new SparseColumnDataset(C);
	}

	/** Seeds the generator that every InitRandomClusters, and so every default initialisation, draws from. */
	public static void seedRandomClusters(final long seed) {
		new InitRandomClusters() { { random = new Random(seed); } };
	}

	/** Asserts that the membership assigns every object and puts two objects together exactly when their groups match. */
	public static void assertGroups(int groups, int[] membership) {
		for (int i = 0; i < membership.length; i++) {
			assertNotEquals("object " + i + " unassigned", -1, membership[i]);
			for (int j = 0; j < i; j++)
				assertEquals("objects " + j + "," + i, i % groups == j % groups, membership[i] == membership[j]);
		}
	}
}
