package ucd.mlg.clustering.spectral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.init.InitOrthogonal;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.clustering.spectral.extraction.NCutAffinityDecomposition;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.prep.extraction.EmbeddingException;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.CosineSimilarity;

/**
 * Spectral clusterers on groups of objects that each use their own block of features.
 */
public class SpectralClusterersTest {

	/**
	 * Objects and features of group g are o*g..o*g+o-1 and f*g..f*g+f-1. An object's own features
	 * hold 1 to 1.4, the next group's features (chain) 0.3, the others 0.02.
	 */
	public static MatrixDataset groups(int g, int o, int f, boolean chain) {
		DenseMatrix A = new DenseMatrix(g * o, g * f);
		for (int i = 0; i < g * o; i++) {
			for (int j = 0; j < g * f; j++) {
				int gi = i / o, gj = j / f;
				A.set(i, j, gi == gj ? 1 + 0.1 * ((i + j) % 5) : (chain && gj == gi + 1) ? 0.3 : 0.02);
			}
		}
		return new MatrixDataset(A, true);
	}

	/** Asserts that two objects share a cluster exactly when they share a group of size size. */
	static void assertGroups(int size, int[] membership) {
		for (int i = 0; i < membership.length; i++) {
			assertTrue(membership[i] >= 0);
			for (int j = 0; j < membership.length; j++) {
				assertEquals(i + "," + j, i / size == j / size, membership[i] == membership[j]);
			}
		}
	}

	static int[] argmaxRows(Matrix W) {
		int[] m = new int[W.numRows()];
		for (int i = 0; i < m.length; i++) {
			for (int c = 1; c < W.numColumns(); c++) {
				if (W.get(i, c) > W.get(i, m[i])) {
					m[i] = c;
				}
			}
		}
		return m;
	}

	static PrecomputedKernel kernel(Dataset dataset) {
		return new PrecomputedKernel(dataset, new CosineSimilarity().buildSimilarityMatrix(dataset));
	}

	@Test
	public void njwAndSpectralLearningSeparateKernelGroups() throws ClusteringException {
		// groups 0-5 and 6-11; 0-2 and 3-5 are subgroups, so SL's second kept eigenvector is
		// their contrast instead of an arbitrary vector. Orthogonal seeds, because random
		// clusters with equal group shares leave a k-means cluster empty.
		DensePairwiseMatrix K = new DensePairwiseMatrix(12);
		for (int i = 0; i < 12; i++) {
			for (int j = i; j < 12; j++) {
				K.set(i, j, i / 6 != j / 6 ? 0.05 : (i / 3 == j / 3 || i > 5) ? 1 : 0.7);
			}
		}
		Dataset dataset = new MatrixDataset(12, 2);
		PrecomputedKernel kernel = new PrecomputedKernel(dataset, K);
		assertGroups(6, new NJWClusterer(kernel, 2, new InitOrthogonal()).findClusters(dataset).getMembership());
		assertGroups(6, new SpectralLearning(kernel, 2, new InitOrthogonal()).findClusters(dataset).getMembership());
	}

	@Test
	public void njwStartsFromAPrecomputedClusteringOfTheOriginalDataset() throws ClusteringException {
		// the prior is bound to the dataset, NJW clusters its embedding of it
		Dataset dataset = groups(3, 4, 2, false);
		HardClustering prior = new HardClustering(dataset, 3, new int[] {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2});
		int[] membership = new NJWClusterer(kernel(dataset), 3, new InitPrecomputed(prior)).findClusters(dataset).getMembership();
		assertArrayEquals(prior.getMembership(), membership);
	}

	@Test
	public void spectralKernelKMeansWeightedAndUnweighted() throws ClusteringException {
		Dataset dataset = groups(2, 5, 2, false);
		for (boolean weighted : new boolean[] {true, false}) {
			HardClustering c = new SpectralKernelKMeans(kernel(dataset), 2, weighted).findClusters(dataset);
			assertTrue(c.getDataset() == dataset);
			assertGroups(5, c.getMembership());
		}
	}

	@Test
	public void bipartiteClustererCoclustersObjectsAndFeatures() throws ClusteringException {
		// plain: k=2 dimensions; useLogK: log2(4)=2 dimensions for 4 chained groups
		for (int g : new int[] {2, 4}) {
			Dataset dataset = groups(g, 2, 3, g == 4);
			BipartiteSpectralClusterer clusterer = new BipartiteSpectralClusterer(g, g == 4);
			HardBiclustering c = clusterer.findClusters(dataset);
			assertTrue(c.getDataset() == dataset);
			assertEquals(2, clusterer.getEmbedding().numFeatures());
			int[] objects = c.getMembership();
			int[] features = c.getFeatureMembership();
			for (int j = 0; j < 3 * g; j++) {
				assertEquals("feature " + j, objects[2 * (j / 3)], features[j]);
			}
			assertGroups(2, objects);
		}
	}

	@Test
	public void sscAndKsscGiveSoftBiclusterings() throws ClusteringException {
		Dataset dataset = groups(2, 3, 4, false);
		SoftBiclustering[] results = {
			new SSCClusterer(2).findClusters(dataset),
			new KSSCClusterer(kernel(dataset), 2).findClusters(dataset)
		};
		for (SoftBiclustering c : results) {
			int[] objects = ClusterUtils.toHardClustering(c).getMembership();
			assertGroups(3, objects);
			int[] features = argmaxRows(c.getFeatureWeights());
			for (int j = 0; j < 8; j++) {
				assertEquals("feature " + j, objects[3 * (j / 4)], features[j]);
			}
		}
	}

	@Test
	public void decompositionWithKNotBelowSizeFailsTheClusterer() {
		Dataset dataset = groups(2, 3, 2, false);
		PrecomputedKernel kernel = kernel(dataset);
		try {
			new NCutAffinityDecomposition(kernel.getMatrix(), 6).apply(dataset);
			fail();
		}
		catch (EmbeddingException e) {
			// expected: ARPACK needs k below the matrix size 6
		}
		try {
			new NJWClusterer(kernel, 6).findClusters(dataset);
			fail();
		}
		catch (ClusteringException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to perform decomposition"));
		}
	}
}
