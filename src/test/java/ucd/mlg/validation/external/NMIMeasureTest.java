package ucd.mlg.validation.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.external.NMIMeasure.NormalizationStrategy;

public class NMIMeasureTest {

	static final int[] HALVES = { 0, 0, 0, 0, 1, 1, 1, 1 };

	@Test
	public void identicalPartitionsGiveOneAndIndependentOnesZero() throws Exception {
		NMIMeasure nmi = new NMIMeasure();
		assertEquals(1, nmi.compare(2, HALVES, 2, new int[] { 1, 1, 1, 1, 0, 0, 0, 0 }), 1e-12);
		assertEquals(0, nmi.compare(2, HALVES, 2, new int[] { 0, 1, 0, 1, 0, 1, 0, 1 }), 1e-12);
		double partial = nmi.compare(2, HALVES, 3, new int[] { 0, 0, 0, 1, 1, 2, 2, 2 });
		assertTrue(partial > 0 && partial < 1);
		// Unnormalised: two equal halves share one bit.
		assertEquals(1, new NMIMeasure(NormalizationStrategy.None).compare(2, HALVES, 2, HALVES), 1e-12);
	}

	@Test
	public void unassignedObjectsAreLeftOut() throws Exception {
		NMIMeasure nmi = new NMIMeasure();
		assertEquals(1, nmi.compare(2, HALVES, 2, new int[] { 0, -1, 0, 0, -1, 1, 1, -1 }), 1e-12);
		// The same through clusterings, against the dataset's natural classes.
		MatrixDataset dataset = new MatrixDataset(8, 1);
		dataset.setNaturalClasses(new HardClustering(dataset, 2, HALVES));
		assertEquals(1, nmi.validate(new HardClustering(dataset, 2, new int[] { -1, 1, 1, 1, 0, 0, -1, 0 })), 1e-12);
		try {
			nmi.compare(2, HALVES, 2, new int[] { -1, -1, -1, -1, -1, -1, -1, -1 });
			fail("nothing to compare");
		} catch (ValidationException e) {
		}
	}
}
