/*
 * Exercises the static helpers in ClusterUtils on one five-object dataset and a two-cluster hard
 * clustering that leaves object 4 unassigned. The tests cover conversions between hard, soft and
 * overlapping clusterings, then centroids, medoids and seed-based assignment, then co-assignment
 * matrices, member lists and masking. JUnit 4 builds a fresh instance for every test method, so a
 * change one test makes to the fields never reaches another.
 */
package ucd.mlg.clustering.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;

import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class ClusterUtilsTest {

	/** Two groups of two objects: (0,0),(0,2) and (10,0),(10,2); object 4 at (0,1.5). */
	final MatrixDataset dataset = new MatrixDataset(new DenseMatrix(new double[][] {
			{ 0, 0 }, { 0, 2 }, { 10, 0 }, { 10, 2 }, { 0, 1.5 } }));

	/**
	 * Membership -1 leaves object 4 in no cluster, which gives every conversion below an
	 * unassigned case to carry through.
	 */
	final HardClustering hard = new HardClustering(dataset, 2, new int[] { 0, 0, 1, 1, -1 });

	/**
	 * Copies the matrix cell by cell into nested arrays so that assertArrayEquals can compare
	 * whole weight tables.
	 */
	static double[][] rows(DenseMatrix M) {
		double[][] r = new double[M.numRows()][M.numColumns()];
		for (int i = 0; i < r.length; i++)
			for (int j = 0; j < r[i].length; j++)
				r[i][j] = M.get(i, j);
		return r;
	}

	@Test
	public void conversionsBetweenClusteringTypes() {
		SoftClustering soft = ClusterUtils.toSoftClustering(hard);
		// Each assigned object gets weight 1 in its own cluster and 0 elsewhere, while unassigned
		// object 4 gets an all-zero row.
		assertArrayEquals(new double[][] { { 1, 0 }, { 1, 0 }, { 0, 1 }, { 0, 1 }, { 0, 0 } },
				rows((DenseMatrix) soft.getWeights()));

		// each object goes to its heaviest cluster if that weight reaches the threshold
		SoftClustering weights = new SoftClustering(dataset, new DenseMatrix(new double[][] {
				{ 0.9, 0 }, { 0.6, 0.4 }, { 0.2, 0.8 }, { 0, 0 }, { 0.5, 0.5 } }));
		// Trace with threshold 0.6: row 0 peaks at 0.9 and row 1 at exactly 0.6, so both go to
		// cluster 0 and the threshold is inclusive; row 2 goes to cluster 1 on 0.8; all-zero row 3
		// and row 4, whose 0.5 falls short, stay at -1.
		assertArrayEquals(new int[] { 0, 0, 1, -1, -1 }, ClusterUtils.toHardClustering(weights, 0.6).getMembership());

		OverlappingClustering overlap = ClusterUtils.toOverlappingClustering(weights, 0.3);
		// At threshold 0.3 both 0.5 weights of object 4 pass, so it sits in two clusters, whereas
		// object 0 keeps only cluster 0 because its 0 weight fails.
		assertArrayEquals(new int[] { 0, 1 }, overlap.getAssignedClusterIndices(4));
		assertArrayEquals(new int[] { 0 }, overlap.getAssignedClusterIndices(0));
		// Hard to overlapping and back again keeps every membership, including -1 for object 4.
		assertArrayEquals(new int[] { 0, 0, 1, 1, -1 },
				ClusterUtils.toHardClustering(ClusterUtils.toOverlappingClustering(hard)).getMembership());

		// soft weights from the average similarity to each cluster's other members
		DensePairwiseMatrix S = new EuclideanDistance().buildSimilarityMatrix(dataset);
		SoftClustering averaged = ClusterUtils.toSoftClustering(hard, S);
		// Object 2 belongs to cluster 1, so its weight for cluster 0 is the mean similarity to
		// both members of that cluster, objects 0 and 1.
		assertEquals((S.get(2, 0) + S.get(2, 1)) / 2, averaged.getWeight(2, 0), 1e-12);
		// For its own cluster an object averages only over the other members, so object 0 takes
		// the single similarity to object 1.
		assertEquals(S.get(0, 1), averaged.getWeight(0, 0), 1e-12);
		// An unassigned object gets zero weight rather than an average.
		assertEquals(0, averaged.getWeight(4, 0), 0);
	}

	@Test
	public void centroidsMedoidsAndNearestSeeds() {
		DenseVector[] centroids = ClusterUtils.buildCentroids(hard);
		// Cluster 0 holds (0,0) and (0,2), whose mean is (0,1).
		assertArrayEquals(new double[] { 0, 1 }, centroids[0].getData(), 1e-12);
		assertArrayEquals(new double[] { 10, 1 }, centroids[1].getData(), 1e-12);
		// fuzzy centroids weight the objects by squared membership
		SoftClustering soft = new SoftClustering(dataset, new DenseMatrix(new double[][] {
				{ 1, 0 }, { 0.5, 0 }, { 0, 1 }, { 0, 1 }, { 0, 0 } }));
		// Squared memberships are 1 for object 0 and 0.25 for object 1, so the second coordinate
		// is (0·1 + 2·0.25) / 1.25 = 0.4.
		assertArrayEquals(new double[] { 0, 0.4 }, ClusterUtils.buildCentroids(soft)[0].getData(), 1e-12);

		// Objects 1 at (0,2) and 2 at (10,0) average to (5,1).
		assertArrayEquals(new double[] { 5, 1 }, ClusterUtils.buildCentroid(dataset, Arrays.asList(1, 2)).getData(), 1e-12);
		// An empty member list yields null instead of a centroid.
		assertNull(ClusterUtils.buildCentroid(dataset, Arrays.<Integer>asList()));
		// The weights are indexed by object: 1 for object 1 at (0,2) and 3 for object 3 at (10,2),
		// giving (0·1 + 10·3)/4 = 7.5 and (2·1 + 2·3)/4 = 2.
		assertArrayEquals(new double[] { 7.5, 2 }, ClusterUtils.buildWeightedCentroid(dataset,
				Arrays.asList(1, 3), new double[] { 0, 1, 0, 3, 0 }).getData(), 1e-12);
		MatrixDataset missing = new MatrixDataset(new DenseMatrix(new double[][] { { 2, Double.NaN }, { 4, Double.NaN } }));
		// NaN values are skipped, so column 0 averages 2 and 4 to 3, and column 1, holding nothing
		// else, comes out as 0.
		assertArrayEquals(new double[] { 3, 0 }, ClusterUtils.buildRobustCentroid(missing, Arrays.asList(0, 1)).getData(), 0);

		HardClustering uneven = new HardClustering(dataset, 2, new int[] { 0, 0, 1, 1, 0 });
		EuclideanDistance euclidean = new EuclideanDistance();
		// centroid of cluster 0 is (0, 7/6), closest to object 4 at (0,1.5)
		assertArrayEquals(new int[] { 4, 2 }, ClusterUtils.getMedoidIndices(uneven, euclidean));
		// Working from a precomputed similarity matrix instead of the measure must pick the same
		// objects.
		assertArrayEquals(new int[] { 4, 2 },
				ClusterUtils.getRepresentativeIndices(uneven, euclidean.buildSimilarityMatrix(dataset)));

		Vector[] seeds = { new DenseVector(new double[] { 9, 9 }), new DenseVector(new double[] { 1, 1 }) };
		// Seed 0 is (9,9) and seed 1 is (1,1); every object goes to its nearer seed, so the
		// left-hand points, object 4 at (0,1.5) among them, take cluster 1.
		assertArrayEquals(new int[] { 1, 1, 0, 0, 1 }, ClusterUtils.buildHardClustering(dataset, seeds, euclidean).getMembership());
		// Here the seeds are object indices, so cluster 0 grows from object 1 at (0,2) and cluster
		// 1 from object 3, and object 4 joins cluster 0.
		assertArrayEquals(new int[] { 0, 0, 1, 1, 0 }, ClusterUtils.buildHardClustering(dataset,
				euclidean.buildSimilarityMatrix(dataset), new int[] { 1, 3 }).getMembership());
	}

	@Test
	public void coAssignmentListsAndMasks() {
		// A cell holds 1 when both objects share a cluster and 0 otherwise; the assertions below
		// show that the diagonal and any pair with the unassigned object are also 0.
		DensePairwiseMatrix C = ClusterUtils.buildCoAssignmentMatrix(hard);
		assertEquals(1, C.get(1, 0), 0);
		assertEquals(1, C.get(2, 3), 0);
		assertEquals(0, C.get(1, 2), 0);
		assertEquals(0, C.get(4, 0), 0);
		assertEquals(0, C.get(0, 0), 0);

		// Unassigned object 4 is dropped from the per-cluster arrays.
		assertArrayEquals(new int[][] { { 0, 1 }, { 2, 3 } }, ClusterUtils.toArrays(hard));
		assertEquals(Arrays.asList(2, 3), ClusterUtils.toLists(hard)[1]);
		// Only assigned objects are listed, in index order.
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, ClusterUtils.getAssignedIndices(hard));

		// A copy is masked so that hard keeps its memberships for the soft conversion further
		// down.
		HardClustering masked = hard.copy();
		// A false entry unassigns that object, so object 1 becomes -1; object 4 stays -1 whatever
		// its mask says.
		ClusterUtils.removeMasked(new boolean[] { true, false, true, true, true }, masked);
		assertArrayEquals(new int[] { 0, -1, 1, 1, -1 }, masked.getMembership());
		SoftClustering soft = ClusterUtils.toSoftClustering(hard);
		ClusterUtils.removeMasked(new boolean[] { true, true, false, true, true }, soft);
		// Four objects were assigned, and masking object 2 leaves three.
		assertEquals(3, soft.getAssignedCount());
	}

	@Test(expected = IllegalArgumentException.class)
	public void confusionTableNeedsNaturalClasses() {
		// The dataset was built without natural classes, so building a confusion table must throw.
		ClusterUtils.buildConfusionTable(hard);
	}
}
