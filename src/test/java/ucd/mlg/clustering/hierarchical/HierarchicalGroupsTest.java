/*
 * Checks the hierarchical clusterers on data with clearly separated groups. The clusterers covered
 * are the agglomerative ones, Buckshot and bisecting k-means. The tests check merge scores in the
 * dendrogram, which objects Buckshot samples when a mask is set, and the smallest sample Buckshot
 * takes. Bisecting k-means must reject a trial that leaves one half empty, and average-similarity
 * selection must not split a singleton.
 */
package ucd.mlg.clustering.hierarchical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;
import static ucd.mlg.clustering.SeparatedGroups.matrix;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.hierarchical.BisectingKMeans.ClusterSelection;
import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.clustering.init.ClusterInitialization;
import ucd.mlg.clustering.init.InitOrdered;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.metrics.cluster.InterClusterDistance;
import ucd.mlg.metrics.cluster.Linkage;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class HierarchicalGroupsTest {

	@Test
	public void agglomerativeDendrogramScoresEveryMergeAsASimilarity() throws ClusteringException {
		Dataset data = dataset(3, 4);
		// Average-linkage distance between clusters, taken from the Euclidean distance matrix.
		InterClusterDistance metric = new InterClusterDistance(new EuclideanDistance().buildDistanceMatrix(data), Linkage.AVERAGE);
		HardDendrogram dendrogram = new AgglomerativeClusterer(metric, 3).buildDendrogram(data);
		assertEquals(12, dendrogram.getLeafCount());
		HardClusterNode root = dendrogram.getRootNode();
		// average linkage distances only grow, so the root merge scores lowest
		assertEquals(1 / (1e-14 + metric.evaluate(root.getLeftChild().contents(), root.getRightChild().contents())),
				root.getScore(), 1e-12);
		// Since the root merge scores lowest, every merge in the list must score at least as much.
		for (HardClusterNode merge : dendrogram.getMergeList())
			assertTrue(merge.getScore() >= root.getScore());
	}

	@Test
	public void agglomerativeClusterersFindGroups() throws ClusteringException {
		Dataset data = dataset(3, 4);
		InterClusterDistance metric = new InterClusterDistance(new EuclideanDistance().buildDistanceMatrix(data), Linkage.COMPLETE);
		PrecomputedKernel kernel = new PrecomputedKernel(data, new EuclideanDistance().buildSimilarityMatrix(data));
		// All three must find the same three groups; the kernel variant works from the similarity
		// matrix instead of the distance metric.
		AgglomerativeClusterer[] clusterers = { new AgglomerativeClusterer(metric, 3),
				new FastAgglomerativeClusterer(metric, 3), new KernelAgglomerativeClusterer(kernel, 3) };
		for (AgglomerativeClusterer clusterer : clusterers)
			assertGroups(3, clusterer.findClusters(data).getMembership());
	}

	@Test
	public void buckshotSamplesOnlyObjectsTheMaskKeepsAndFindsGroups() throws ClusteringException {
		Dataset data = dataset(2, 10);
		// Built from the cosine similarity matrix of the same dataset.
		BuckshotClusterer clusterer = new BuckshotClusterer(new CosineSimilarity().buildSimilarityMatrix(data));
		assertGroups(2, clusterer.findClusters(data).getMembership());
		// 16 objects take part, so 4 are sampled
		boolean[] mask = new boolean[20];
		// Every fifth object is masked out: objects 0, 5, 10 and 15, which leaves 16.
		for (int i = 0; i < 20; i++)
			mask[i] = i % 5 != 0;
		clusterer.setMask(mask);
		HardDendrogram dendrogram = clusterer.buildDendrogram(data);
		// The dendrogram's leaves are the sampled objects, so their number equals the sample size.
		assertEquals(4, dendrogram.getLeafCount());
		for (HardClusterNode leaf : dendrogram.getLeafNodes())
			for (int obIndex : leaf.contents())
				assertTrue("object " + obIndex, mask[obIndex]);
		// k-means on the whole dataset leaves the held-out objects out too
		HardClustering clustering = clusterer.findClusters(data);
		// After clustering, assignment must follow the mask exactly: masked objects stay
		// unassigned and every other object gets a cluster.
		for (int obIndex = 0; obIndex < 20; obIndex++)
			assertEquals("object " + obIndex, mask[obIndex], clustering.isAssigned(obIndex));
	}

	@Test
	public void buckshotSamplesAtLeastKObjects() throws ClusteringException {
		// 15 objects would give a sample of 3, too few leaves to cut into 5 clusters
		Dataset data = dataset(5, 3);
		// Asks for five clusters from fifteen objects.
		BuckshotClusterer clusterer = new BuckshotClusterer(new CosineSimilarity().buildSimilarityMatrix(data), 5);
		// The sample is raised to five leaves, one per cluster.
		assertEquals(5, clusterer.buildDendrogram(data).getLeafCount());
		// All fifteen objects are still assigned after k-means on the whole dataset.
		assertEquals(15, clusterer.findClusters(data).getAssignedCount());
	}

	@Test
	public void bisectingKMeansSplitsBySizeAndByAverageSimilarity() throws ClusteringException {
		Dataset data = dataset(3, 6);
		// Runs once for each cluster selection rule.
		for (ClusterSelection selection : ClusterSelection.values())
			assertGroups(3, new BisectingKMeans(new EuclideanDistance(), 3, selection).findClusters(data).getMembership());
	}

	@Test
	public void bisectionWithAnEmptyHalfDoesNotWinTheTrials() throws ClusteringException {
		// the first trial starts with every object in one half, which k-means never leaves
		ClusterInitialization init = new ClusterInitialization() {
			// Counts the calls, so only the first trial gets the degenerate start.
			int calls;

			public Clustering selectClusters(Dataset dataset, int k) {
				// An all-zero membership puts every object in cluster 0 and leaves cluster 1
				// empty; later calls use the ordered initialisation.
				return calls++ == 0 ? new HardClustering(dataset, k, new int[dataset.size()])
						: new InitOrdered().selectClusters(dataset, k);
			}
		};
		BisectingKMeans clusterer = new BisectingKMeans(new EuclideanDistance(), 2);
		// With two trials, the second, properly started trial must win over the first.
		clusterer.setTrials(2);
		clusterer.setInitStrategy(init);
		Dataset data = dataset(2, 5);
		assertGroups(2, clusterer.findClusters(data).getMembership());
	}

	@Test
	public void averageSimilaritySelectionDoesNotSplitASingleton() throws ClusteringException {
		// three groups of six and one outlier (object 18) make four clusters, so the fifth
		// comes from splitting a group, not the outlier
		DenseMatrix A = new DenseMatrix(19, 6);
		// Rows 0 to 17 are copied from the three separated groups of six.
		DenseMatrix groups = matrix(3, 6);
		for (int i = 0; i < 18; i++)
			for (int f = 0; f < 6; f++)
				A.set(i, f, groups.get(i, f));
		// Row 18 is zero except for -100 in its first feature, far from every group.
		A.set(18, 0, -100);
		// Asks for five clusters with average-similarity selection.
		HardClustering clustering = new BisectingKMeans(new EuclideanDistance(), 5, ClusterSelection.AVGSIM).findClusters(new MatrixDataset(A));
		assertFalse(clustering.toString(), clustering.hasEmpty());
	}
}
