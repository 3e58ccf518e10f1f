/*
 * Checks two membership rules: labels outside 0 to k-1 become -1 and are left out of the cluster
 * sizes. A bicluster that holds only a feature is not empty until it is cleared.
 */
package ucd.mlg.clustering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ucd.mlg.core.data.MatrixDataset;

public class ClusteringsTest {

	final MatrixDataset dataset = new MatrixDataset(4, 3);

	@Test
	public void assignMembershipDropsOutOfRangeLabels() {
		HardClustering c = new HardClustering(dataset, 2);
		// With 2 clusters, 5 and -3 are out of range, so clusters 0 and 1 each keep one object.
		c.assignMembership(new int[] { 1, 5, 0, -3 });
		assertArrayEquals(new int[] { 1, -1, 0, -1 }, c.getMembership());
		assertArrayEquals(new int[] { 1, 1 }, c.getClusterSizes());
	}

	@Test
	public void biclusterWithFeaturesButNoObjectsIsNotEmpty() {
		HardBiclustering b = new HardBiclustering(dataset, 2);
		b.assign(0, 0);
		b.assignFeature(2, 1);
		assertFalse(b.isEmpty(1));
		b.clear(1);
		assertTrue(b.isEmpty(1));
	}
}
