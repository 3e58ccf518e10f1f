/*
 * Expects an NMI of 1: once the objects labelled -1 are dropped, both labellings split the
 * remaining objects identically.
 */
package ucd.mlg.validation.external;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NMIMeasureTest {

	@Test
	public void unassignedObjectsAreLeftOut() throws Exception {
		assertEquals(1, new NMIMeasure().compare(2, new int[] { 0, 0, 0, 0, 1, 1, 1, 1 }, 2,
				new int[] { 0, -1, 0, 0, -1, 1, 1, -1 }), 1e-12);
	}
}
