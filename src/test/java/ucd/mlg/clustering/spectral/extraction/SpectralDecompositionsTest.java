/*
 * Checks the embeddings produced by the affinity, normalised-cut, SL and bipartite decompositions
 * on block-structured inputs whose answer is known. Each test reads the result through inner
 * products or signs of the rows of the embedded matrix Z. embed applies a decomposition to the
 * shared six-object DATASET. It also asserts that the embedding keeps that dataset, is not
 * bipartite, and has 6 rows and the requested number of columns.
 */
package ucd.mlg.clustering.spectral.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.uib.cipr.matrix.Matrix;

import org.junit.Test;

import ucd.mlg.clustering.spectral.SpectralClusterersTest;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.prep.extraction.Embedding;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.matrix.DensePairwiseMatrix;

/**
 * Decompositions of two groups of three objects (0-2 and 3-5).
 */
public class SpectralDecompositionsTest {

	static final Dataset DATASET = new MatrixDataset(6, 2);

	/** 1 within a group, 0.1 across. */
	static DensePairwiseMatrix kernel() {
		DensePairwiseMatrix S = new DensePairwiseMatrix(6);
		for (int i = 0; i < 6; i++) {
			// Only pairs with j >= i are set, which covers each unordered pair once.
			for (int j = i; j < 6; j++) {
				S.set(i, j, i / 3 == j / 3 ? 1 : 0.1);
			}
		}
		return S;
	}

	static Matrix embed(AffinityDecomposition decomposition, int columns) throws EmbeddingException {
		Embedding embedding = decomposition.apply(DATASET);
		assertTrue(embedding.getOriginalDataset() == DATASET);
		assertFalse(embedding.isBipartite());
		Matrix Z = embedding.getObjectFeatureMatrix();
		assertEquals(6, Z.numRows());
		assertEquals(columns, Z.numColumns());
		return Z;
	}

	/**
	 * Rows of the same group must point the same way, and rows of different groups must be
	 * orthogonal, so their inner product tells the two cases apart.
	 */
	static double dot(Matrix Z, int i, int j) {
		double dot = 0;
		for (int c = 0; c < Z.numColumns(); c++) {
			dot += Z.get(i, c) * Z.get(j, c);
		}
		return dot;
	}

	@Test
	public void affinityRowsAreOrthogonalGroupIndicators() throws EmbeddingException {
		// the top 2 eigenvectors span the group indicators: rows of norm^2 1/3
		Matrix Z = embed(new AffinityDecomposition(kernel(), 2), 2);
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				// An indicator vector of a three-object group, normalised, has entries 1/sqrt(3).
				// Two rows of one group therefore meet in 1/3, and rows across groups meet in 0.
				assertEquals(i / 3 == j / 3 ? 1.0 / 3 : 0, dot(Z, i, j), 1e-8);
			}
		}
	}

	@Test
	public void ncutRowsAreUnitGroupIndicators() throws EmbeddingException {
		Matrix Z = embed(new NCutAffinityDecomposition(kernel(), 2), 2);
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				// After normalised cut the rows have unit length: 1 within a group and 0 across.
				assertEquals(i / 3 == j / 3 ? 1 : 0, dot(Z, i, j), 1e-8);
			}
		}
	}

	@Test
	public void slDropsTheConstantEigenvector() throws EmbeddingException {
		// the kept second eigenvector has one sign per group; row normalisation makes it +-1
		Matrix Z = embed(new SLDecomposition(kernel(), 1), 1);
		for (int i = 0; i < 6; i++) {
			// The sign of the eigenvector is arbitrary, so each row is compared with row 0, and
			// the sign flips for objects 3 to 5.
			assertEquals(1, Math.abs(Z.get(i, 0)), 1e-8);
			assertEquals(Z.get(0, 0) * (i < 3 ? 1 : -1), Z.get(i, 0), 1e-8);
		}
	}

	@Test
	public void bipartiteStacksFeaturesAboveObjects() throws EmbeddingException {
		// 6 objects in 2 groups of 3, 8 features in 2 groups of 4
		Dataset dataset = SpectralClusterersTest.groups(2, 3, 4, false);
		Embedding embedding = new BipartiteDecomposition(2).apply(dataset);
		assertTrue(embedding.getOriginalDataset() == dataset);
		assertTrue(embedding.isBipartite());
		Matrix Z = embedding.getObjectFeatureMatrix();
		// 14 = 8 feature rows followed by 6 object rows.
		assertEquals(14, Z.numRows());
		assertEquals(2, Z.numColumns());
		// column 0 is constant; the sign of column 1 gives the group of a feature or object
		double sign = Math.signum(Z.get(0, 1));
		for (int r = 0; r < 14; r++) {
			assertEquals(Z.get(0, 0), Z.get(r, 0), 1e-8);
			// Rows 0 to 7 are features in groups of 4; rows 8 to 13 are objects in groups of 3.
			// For example, r = 11 is object 3, in group 1.
			int group = r < 8 ? r / 4 : (r - 8) / 3;
			assertEquals("row " + r, group == 0 ? sign : -sign, Math.signum(Z.get(r, 1)), 0);
		}
	}
}
