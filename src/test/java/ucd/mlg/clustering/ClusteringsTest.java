package ucd.mlg.clustering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.core.data.MatrixDataset;

public class ClusteringsTest {

	final MatrixDataset dataset = new MatrixDataset(4, 3);

	@Test
	public void hardClusteringKeepsSizesInStepWithMembership() {
		HardClustering c = new HardClustering(dataset, 2, new int[] { 0, 0, 1, -1 });
		assertArrayEquals(new int[] { 2, 1 }, c.getClusterSizes());
		assertEquals(3, c.getAssignedCount());

		assertTrue(c.assign(0, 1));
		assertFalse(c.assign(0, 1));
		assertTrue(c.assign(1, -1));
		assertArrayEquals(new int[] { 0, 2 }, c.getClusterSizes());
		assertTrue(c.hasEmpty());
		c.clear(1);
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, c.getMembership());
		c.assignMembership(new int[] { 1, 5, 0, -3 });
		assertArrayEquals(new int[] { 1, -1, 0, -1 }, c.getMembership());
		assertArrayEquals(new int[] { 1, 1 }, c.getClusterSizes());

		c.setClusterName(0, "a");
		HardClustering copy = c.copy();
		copy.assign(0, 0);
		assertArrayEquals(new int[] { 1, 1 }, c.getClusterSizes());
		assertEquals("a", copy.getClusterName(0));
		try {
			new HardClustering(dataset, 2, new int[] { 0, 2, 0, 0 });
			org.junit.Assert.fail("cluster index 2 with k=2");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void hardBiclusteringTracksFeaturesAndCopiesNamesAndId() {
		HardBiclustering b = new HardBiclustering(dataset, 2);
		b.assign(0, 0);
		b.assignFeature(2, 1);
		b.assignFeature(1, 1);
		b.assignFeature(1, 0);
		assertEquals(2, b.getAssignedFeatureCount());
		assertEquals(1, b.getFeatureCount(1));
		// a cluster with features but no objects is not empty
		assertFalse(b.isEmpty(1));
		b.clear(1);
		assertTrue(b.isEmpty(1));
		assertArrayEquals(new int[] { -1, 0, -1 }, b.getFeatureMembership());

		b.setClusterName(1, "B");
		b.setId("run");
		HardBiclustering copy = b.copy();
		assertEquals("B", copy.getClusterName(1));
		assertEquals("run", copy.getId());
		copy.assignFeature(0, 0);
		assertFalse(b.isFeatureAssigned(0));
	}

	@Test
	public void softClusteringsCountPositiveWeights() {
		DenseMatrix V = new DenseMatrix(new double[][] { { 0.7, 0.3 }, { 0, 0 }, { 0, 1 }, { -1, 0 } });
		SoftClustering s = new SoftClustering(dataset, V);
		assertEquals(2, s.size());
		assertTrue(s.isAssigned(0));
		assertFalse(s.isAssigned(3));
		assertEquals(2, s.getAssignedCount());
		s.clear(1);
		assertFalse(s.isAssigned(2));
		s.setClusterName(0, "x");
		SoftClustering copy = s.copy();
		copy.setWeight(0, 0, 0);
		assertEquals(0.7, s.getWeight(0, 0), 0);
		assertEquals("x", copy.getClusterName(0));

		SoftBiclustering sb = new SoftBiclustering(dataset, 2);
		sb.setWeight(1, 1, 0.5);
		sb.setFeatureWeight(2, 1, 0.5);
		assertEquals(1, sb.getAssignedFeatureCount());
		sb.clear(1);
		assertFalse(sb.isFeatureAssigned(2));
		assertEquals(0, sb.getAssignedCount());
	}

	@Test
	public void overlappingClusteringLetsObjectsShareClusters() {
		HardClustering hard = new HardClustering(dataset, 2, new int[] { 0, 1, 1, -1 });
		hard.setClusterName(1, "one");
		OverlappingClustering o = new OverlappingClustering(hard);
		assertEquals("one", o.getClusterName(1));
		o.assign(0, 1);
		assertArrayEquals(new int[] { 0, 1 }, o.getAssignedClusterIndices(0));
		assertEquals(3, o.getAssignedCount());
		assertArrayEquals(new int[] { 1, 3 }, o.getClusterSizes());
		assertArrayEquals(new double[] { 1, 0, 0, 0, 1, 1, 1, 0 },
				new DenseMatrix(o.buildPartitionMatrix()).getData(), 0);

		o.setId("ov");
		OverlappingClustering copy = o.copy();
		copy.get(1).remove(0);
		assertEquals("ov", copy.getId());
		assertEquals(2, o.getAssignedClusterCount(0));
	}
}
