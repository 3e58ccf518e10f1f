/*
 * Checks that NMF biclustering under both objectives, and symmetric NMF on a dense and a sparse
 * kernel, recover the two groups built by SeparatedGroups. assertBiclusters takes object
 * memberships from the soft result, then ties each feature's larger weight column to the cluster
 * of its group. The symmetric test forces the Java factorisation by clearing NativeNMF.isLoaded,
 * and restores the flag afterwards.
 */
package ucd.mlg.clustering.nmf;

import static org.junit.Assert.assertEquals;
import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;
import static ucd.mlg.clustering.SeparatedGroups.sparseDataset;

import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.nmf.NMFBiclusterer.NMFObjective;
import ucd.mlg.clustering.nmf.nni.NativeNMF;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.sparse.SparsePairwiseMatrix;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.DotProduct;

public class NMFGroupsTest {

	/** Asserts that objects and features are found together: features 2g and 2g+1 belong with group g. */
	private static void assertBiclusters(SoftBiclustering clustering) {
		// Objects 0 and 1 stand for the two groups. Features 0 and 1 are compared with object 0's
		// cluster and features 2 and 3 with object 1's. A tie in U counts as column 1.
		int[] objects = ClusterUtils.getObjectMembership(clustering);
		assertGroups(2, objects);
		Matrix U = clustering.getFeatureWeights();
		for (int f = 0; f < 4; f++)
			assertEquals("feature " + f, objects[f / 2], U.get(f, 0) > U.get(f, 1) ? 0 : 1);
	}

	@Test
	public void nmfBiclustererFindsObjectAndFeatureGroupsForBothObjectives() throws ClusteringException {
		assertBiclusters(new NMFBiclusterer(NMFObjective.ED, 2).findClusters(dataset(2, 8)));
		// The divergence objective runs on the sparse form of the data.
		assertBiclusters(new NMFBiclusterer(NMFObjective.DIV, 2).findClusters(sparseDataset(2, 8)));
	}

	@Test
	public void symmetricNMFFindsGroupsInDenseAndSparseKernels() throws ClusteringException {
		Dataset data = dataset(2, 8);
		PairwiseMatrix dense = new DotProduct().buildSimilarityMatrix(data);
		// the same kernel, storing only the pairs within a group
		FlexCompRowMatrix within = new FlexCompRowMatrix(16, 16);
		// j starts at i % 2 and steps by 2, so only pairs of equal parity are stored. For example,
		// row 3 keeps columns 1, 3, 5 and so on.
		for (int i = 0; i < 16; i++)
			for (int j = i % 2; j < 16; j += 2)
				within.set(i, j, dense.get(i, j));
		PairwiseMatrix sparse = new SparsePairwiseMatrix(within);
		// The flag is static and shared, so its value is saved here and put back in finally, even
		// when an assertion fails.
		boolean loaded = NativeNMF.isLoaded;
		NativeNMF.isLoaded = false; // the Java factorisation
		try {
			for (PairwiseMatrix K : new PairwiseMatrix[] { dense, sparse })
				assertGroups(2, ClusterUtils.getObjectMembership(new SymmetricNMFClusterer(new PrecomputedKernel(data, K), 2).findClusters(data)));
		} finally {
			NativeNMF.isLoaded = loaded;
		}
	}
}
