/*
 * Builds one fixed five-object hard dendrogram before each test. The tests check that cutting it
 * into k clusters undoes the last merges and that truncate keeps only the top merges. They also
 * check that the soft copy keeps the same tree and depths, and that subNodes visits every node
 * below the root once.
 */
package ucd.mlg.clustering.hierarchical.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.MatrixDataset;

public class HardDendrogramTest {

	HardDendrogram dendrogram;

	/** Five objects merged as X1=(0,1), X2=(2,3), X3=(X2,4), X4=(X1,X3). */
	@Before
	public void buildTree() {
		// Five objects of two features; only their number matters to the tree.
		dendrogram = new HardDendrogram(new MatrixDataset(5, 2));
		LeafClusterNode[] leaves = new LeafClusterNode[5];
		for (int i = 0; i < leaves.length; i++) {
			leaves[i] = new LeafClusterNode("L" + i);
			leaves[i].add(i);
		}
		// Merge nodes are named X1 to X4 in the order they are made.
		HardClusterNode x1 = dendrogram.merge(leaves[0], leaves[1]);
		HardClusterNode x2 = dendrogram.merge(leaves[2], leaves[3]);
		HardClusterNode x3 = dendrogram.merge(x2, leaves[4]);
		dendrogram.merge(x1, x3).setScore(0.5);
		// X3's score is set after it has been merged under the root, and truncate must still carry
		// it over.
		x3.setScore(2);
	}

	@Test
	public void cutsUndoTheLastMerges() {
		// k=1 keeps the root, with every object in the one cluster
		HardClustering one = dendrogram.buildClustering(1);
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, one.getMembership());
		assertEquals("X4", one.getClusterName(0));

		// Two clusters undo X4: objects 0 and 1 under X1, and objects 2, 3 and 4 under X3.
		assertArrayEquals(new int[] { 0, 0, 1, 1, 1 }, dendrogram.buildClustering(2).getMembership());
		HardClustering three = dendrogram.buildClustering(3);
		// Three clusters also undo X3, which leaves X1, X2 and leaf 4.
		assertArrayEquals(new int[] { 0, 0, 1, 1, 2 }, three.getMembership());
		assertEquals("X2", three.getClusterName(1));
		// Five clusters undo every merge, and each object is still assigned.
		assertEquals(5, dendrogram.buildClustering(5).getAssignedCount());
		try {
			// Six clusters exceed the five objects and must throw IndexOutOfBoundsException.
			dendrogram.buildClustering(6);
			org.junit.Assert.fail("more clusters than objects");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void truncateKeepsTheTopMergesOverCutClusters() {
		// Keeps X4 and X3 over the three clusters a cut at 3 gives.
		HardDendrogram top = dendrogram.truncate(3);

		assertEquals(3, top.getLeafCount());
		assertEquals(2, top.getMergeList().size());
		assertEquals("X4", top.getRootNode().getId());
		assertEquals(0.5, top.getRootNode().getScore(), 0);
		assertEquals(2, top.getNode("X3").getScore(), 0);
		// X3 still covers three objects, 2, 3 and 4, though it now sits over one leaf for X2 and
		// one for object 4.
		assertEquals(3, top.getNode("X3").size());
		assertSame(top.getRootNode(), top.getNode("X1").getParent());
		// the cut clusters X1, X2 and object 4 become its leaves, in node order
		assertArrayEquals(new int[] { 2, 2, 0, 0, 1 }, top.buildClustering(3).getMembership());
		// the original tree is left as it was
		assertEquals(5, dendrogram.getLeafCount());
	}

	@Test
	public void softCopyKeepsTheTreeAndDepths() {
		// The copy must keep each node's depth and parent links, looked up by the same ids.
		SoftDendrogram soft = new SoftDendrogram(dendrogram);
		for (HardClusterNode node : dendrogram.getNodeList())
			assertEquals(node.getId(), node.getDepth(), soft.getNode(node.getId()).getDepth());
		assertSame(soft.getRootNode(), soft.getNode("X1").getParent());
	}

	@Test
	public void subNodesListEveryNodeBelowOnce() {
		List<String> ids = new ArrayList<String>();
		for (BinaryTreeNode node : dendrogram.getRootNode().subNodes())
			ids.add(node.getId());
		// Pre-order, left branch before right, with the root itself left out.
		assertEquals(Arrays.asList("X1", "L0", "L1", "X3", "X2", "L2", "L3", "L4"), ids);
	}
}
