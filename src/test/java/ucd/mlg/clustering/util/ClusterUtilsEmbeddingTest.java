package ucd.mlg.clustering.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.prep.extraction.Embedding;

/**
 * Clusterings of embeddings of a dataset of 4 objects (groups 0-1, 2-3) and 3 features (groups
 * 0, 1-2) mapped back to the dataset.
 */
public class ClusterUtilsEmbeddingTest {

	@Test
	public void embeddedClusteringsGoBackToTheOriginalDataset() {
		Dataset original = new MatrixDataset(4, 3);
		// plain: one embedded row per object
		Embedding plain = new Embedding(original, new DenseMatrix(4, 2));
		HardClustering c = (HardClustering) ClusterUtils.transformEmbeddedClustering(
			new HardClustering(plain, 2, new int[] {1, 1, 0, 0}));
		assertTrue(c.getDataset() == original);
		assertArrayEquals(new int[] {1, 1, 0, 0}, c.getMembership());

		// bipartite: the 3 feature rows come first, then the 4 object rows
		Embedding bipartite = new Embedding(original, new DenseMatrix(7, 2));
		HardBiclustering b = (HardBiclustering) ClusterUtils.transformEmbeddedClustering(
			new HardClustering(bipartite, 2, new int[] {0, 1, 1, 0, 0, 1, 1}));
		assertTrue(b.getDataset() == original);
		assertArrayEquals(new int[] {0, 0, 1, 1}, b.getMembership());
		assertArrayEquals(new int[] {0, 1, 1}, b.getFeatureMembership());

		DenseMatrix W = new DenseMatrix(7, 2);
		for (int r = 0; r < 7; r++) {
			W.set(r, 0, r);
		}
		SoftBiclustering s = (SoftBiclustering) ClusterUtils.transformEmbeddedClustering(
			new SoftClustering(bipartite, W));
		assertEquals(2, s.getFeatureWeight(2, 0), 0);
		assertEquals(3, s.getWeight(0, 0), 0);
		assertEquals(6, s.getWeight(3, 0), 0);
	}
}
