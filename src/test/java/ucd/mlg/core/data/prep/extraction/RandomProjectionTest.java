package ucd.mlg.core.data.prep.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import org.junit.Test;

import ucd.mlg.core.data.SparseColumnDataset;

public class RandomProjectionTest {

	@Test
	public void projectsSparseObjectsLinearlyWithAFreshMatrix() throws EmbeddingException {
		// 40 features x 4 objects, stored sparse; group {0,1} uses features 0-1, group {2,3}
		// features 30-31, and object 1 (3) is twice object 0 (2)
		int[][] nz = new int[40][0];
		nz[0] = nz[1] = new int[] {0, 1};
		nz[30] = nz[31] = new int[] {2, 3};
		CompRowMatrix A = new CompRowMatrix(40, 4, nz);
		A.set(0, 0, 1); A.set(0, 1, 2); A.set(1, 0, 3); A.set(1, 1, 6);
		A.set(30, 2, 4); A.set(30, 3, 8); A.set(31, 2, 5); A.set(31, 3, 10);
		SparseColumnDataset dataset = new SparseColumnDataset(A);
		RandomProjection projection = new RandomProjection(3);
		Embedding first = projection.apply(dataset);
		assertTrue(first.getOriginalDataset() == dataset);
		assertFalse(first.isBipartite());
		Matrix Z = first.getObjectFeatureMatrix();
		assertEquals(4, Z.numRows());
		assertEquals(3, Z.numColumns());
		Matrix Z2 = projection.apply(dataset).getObjectFeatureMatrix();
		boolean differ = false;
		for (int c = 0; c < 3; c++) {
			assertEquals(2 * Z.get(0, c), Z.get(1, c), 1e-12);
			assertEquals(2 * Z.get(2, c), Z.get(3, c), 1e-12);
			differ |= Z.get(0, c) != Z2.get(0, c);
		}
		assertTrue(differ);
	}
}
