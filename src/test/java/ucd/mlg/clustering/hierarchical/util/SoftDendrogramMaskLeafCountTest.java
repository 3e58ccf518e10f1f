package ucd.mlg.clustering.hierarchical.util;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.util.ArrayList;

import org.junit.Test;

import ucd.mlg.clustering.hierarchical.io.SoftDendrogramStorage;

/**
 * With the leaf-count cut-off at its default value, the example tree read from examples/toy.tree
 * must show all its nodes: three leaves and two internal nodes.
 */
public class SoftDendrogramMaskLeafCountTest {

	@Test
	public void leafCountAboveTheTreesShowsTheWholeTree() throws Exception {
		SoftDendrogram tree = new SoftDendrogramStorage().read(new FileReader("examples/toy.tree"), new ArrayList<String>());
		SoftDendrogramMask mask = new SoftDendrogramMask(CutOffStrategy.LEAF_COUNT, SoftDendrogramMask.DEFAULT_LEAF_VALUE);
		mask.setDendrogram(tree);
		assertEquals(3, mask.getVisibleLeafCount());
		assertEquals(2, mask.getVisibleInternalCount());
	}
}
