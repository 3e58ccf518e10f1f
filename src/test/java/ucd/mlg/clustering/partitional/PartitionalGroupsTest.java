/*
 * Checks partitional clusterers that cluster only the objects a mask keeps and predict memberships
 * for the rest. clusterAndPredict sets the mask and prediction and reseeds the random clusters, so
 * each run starts the same way. It then merges the clustered and predicted memberships and asserts
 * that each object appears in exactly one of them. Other tests check that spherical k-means leaves
 * the given dataset with unit rows, that the weak clusterer's centroids are its sampled seeds, and
 * that fuzzy c-means weights sum to one per object.
 */
package ucd.mlg.clustering.partitional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;
import static ucd.mlg.clustering.SeparatedGroups.seedRandomClusters;
import static ucd.mlg.clustering.SeparatedGroups.sparseDataset;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrices;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.capability.PredictiveSamplingClusterer;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.SparseColumnDataset;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class PartitionalGroupsTest {

	/** Clusters the objects the mask keeps, predicts the rest, and returns both memberships merged. */
	private static int[] clusterAndPredict(PredictiveSamplingClusterer clusterer, Dataset data, boolean[] mask)
			throws ClusteringException {
		clusterer.setMask(mask);
		clusterer.setPredict(true);
		seedRandomClusters(1);
		// Cloned so that merging the predictions below does not write into the array the
		// clustering returned.
		int[] membership = ((HardClustering) clusterer.findClusters(data)).getMembership().clone();
		int[] predicted = clusterer.getPredictedMembership();
		for (int i = 0; i < membership.length; i++) {
			// A sampled object must have no prediction, and an unsampled one must have no
			// clustered membership.
			assertEquals("object " + i, -1, mask[i] ? predicted[i] : membership[i]);
			if (!mask[i])
				membership[i] = predicted[i];
		}
		return membership;
	}

	/** Keeps four objects of every six, as many of one group as of the other. */
	private static boolean[] sampleMask(int n) {
		boolean[] mask = new boolean[n];
		for (int i = 0; i < n; i++)
			mask[i] = i % 6 < 4;
		return mask;
	}

	@Test
	public void centroidAndMedianClusterersFindSampledGroupsAndPredictTheRest() throws ClusteringException {
		Dataset data = dataset(2, 8);
		PredictiveSamplingClusterer[] clusterers = { new KMeans(2), new KMeansLLoyd(new EuclideanDistance(), 2),
				new KMedianClusterer(new EuclideanDistance(), 2) };
		for (PredictiveSamplingClusterer clusterer : clusterers)
			assertGroups(2, clusterAndPredict(clusterer, data, sampleMask(16)));
	}

	@Test
	public void sphericalKMeansNormalisesDenseAndSparseDataAndFindsGroups() throws ClusteringException {
		for (Dataset data : new Dataset[] { dataset(2, 8), sparseDataset(2, 8) }) {
			assertGroups(2, clusterAndPredict(new SphericalKMeans(2), data, sampleMask(16)));
			// The check runs on the caller's dataset after clustering, so spherical k-means must
			// have normalised those rows in place.
			for (int i = 0; i < data.size(); i++)
				assertEquals(1, data.getObject(i).norm(Vector.Norm.Two), 1e-12);
		}
	}

	@Test
	public void weakClustererSeedsWithSampledObjectsAndKeepsThem() throws ClusteringException {
		// only objects 0 and 1, one per group, are in the sample, so they must be the seeds
		Dataset data = dataset(2, 6);
		// Only objects 0 and 1 are sampled, and with two clusters each seed is one of them.
		boolean[] mask = new boolean[12];
		mask[0] = mask[1] = true;
		WeakClusterer clusterer = new WeakClusterer(new EuclideanDistance(), 2);
		int[] membership = clusterAndPredict(clusterer, data, mask);
		assertGroups(2, membership);
		// With delta 0, the centroid of each seed's cluster must still equal that object exactly
		// after the other ten are predicted.
		for (int obIndex = 0; obIndex < 2; obIndex++)
			assertArrayEquals(Matrices.getArray(data.getObject(obIndex)),
					clusterer.getCentroids()[membership[obIndex]].getData(), 0);
	}

	@Test
	public void fuzzyCMeansFindsGroupsOnDenseAndSparseCosinePaths() throws ClusteringException {
		FuzzyCMeans dense = new FuzzyCMeans(new EuclideanDistance(), 2);
		FuzzyCMeans sparseCosine = new FuzzyCMeans(2);
		// Reseeded before each run, so the dense and sparse runs start from the same random state.
		seedRandomClusters(1);
		assertGroups(2, ClusterUtils.getObjectMembership(dense.findClusters(dataset(2, 8))));
		seedRandomClusters(1);
		assertGroups(2, ClusterUtils.getObjectMembership(sparseCosine.findClusters(sparseDataset(2, 8))));
	}

	@Test
	public void fuzzyCMeansWeightsOfAnObjectOnACentroidSumToOne() throws ClusteringException {
		// cluster 0 starts with object 5 alone, so the first centroid of cluster 0 is that object
		DenseMatrix A = new DenseMatrix(new double[][] { { 0, 1, 0, 10, 11, 10 }, { 0, 0, 1, 0, 0, 1 } });
		Dataset[] datasets = { new MatrixDataset(A, false), new SparseColumnDataset(new CompRowMatrix(A)) };
		FuzzyCMeans[] clusterers = { new FuzzyCMeans(new EuclideanDistance(), 3), new FuzzyCMeans(3) };
		for (int d = 0; d < 2; d++) {
			// Cluster 2 also starts with object 0 alone, so objects 0 and 5 each sit at zero
			// distance from a starting centroid, and their weights must still sum to 1.
			clusterers[d].setInitStrategy(new InitPrecomputed(new HardClustering(datasets[d], 3, new int[] { 2, 1, 1, 1, 1, 0 })));
			Matrix V = clusterers[d].findClusters(datasets[d]).getWeights();
			for (int i = 0; i < 6; i++)
				assertEquals("dataset " + d + " row " + i, 1, V.get(i, 0) + V.get(i, 1) + V.get(i, 2), 1e-9);
		}
	}
}
