/*
 * Writes hard and soft dendrograms to tab-separated text, reads the text back and requires that
 * writing the result again gives the same text. The reader must skip comment and blank lines and
 * must throw IOException on malformed trees. Soft weight errors must report the line they occur
 * on, and both round trips must also hold under a locale whose decimal separator is a comma. The
 * helpers leaf, node and writeHard build the input trees and capture the written text.
 */
package ucd.mlg.clustering.hierarchical.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

import org.junit.Test;

import ucd.mlg.clustering.hierarchical.util.HardClusterNode;
import ucd.mlg.clustering.hierarchical.util.HardDendrogram;
import ucd.mlg.clustering.hierarchical.util.LeafClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftClusterNode;
import ucd.mlg.clustering.hierarchical.util.SoftDendrogram;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;

public class DendrogramStorageRoundTripTest {

	/**
	 * Four objects with one zero feature, so leaves can hold indices 0 to 3.
	 */
	private final Dataset dataset = new MatrixDataset(new DenseMatrix(4, 1), true);

	private static LeafClusterNode leaf(String id, int... indices) {
		LeafClusterNode node = new LeafClusterNode(id);
		for (int i : indices) {
			node.add(i);
		}
		return node;
	}

	private static SoftClusterNode node(String id, double score, double freq, double[] w, SoftClusterNode... children) {
		// With no children a leaf is built; otherwise the first two children become the left and
		// right child.
		SoftClusterNode node = children.length == 0 ? new SoftClusterNode(id, new DenseVector(w))
				: new SoftClusterNode(id, new DenseVector(w), children[0], children[1]);
		for (SoftClusterNode child : children) {
			// Each child's parent is set here, so the tree is linked both ways.
			child.setParent(node);
		}
		node.setScore(score);
		node.setFrequency(freq);
		return node;
	}

	private String writeHard(HardDendrogram tree) throws IOException {
		StringWriter out = new StringWriter();
		new HardDendrogramStorage().write(out, tree);
		return out.toString();
	}

	@Test
	public void hardRoundTrip() throws IOException {
		HardDendrogram tree = new HardDendrogram(dataset);
		// Merges are named X1, X2 and so on in merge order, which is why the next line can fetch
		// X1 by id.
		tree.merge(leaf("0", 0), leaf("1", 1)).setScore(0.85149);
		tree.merge(tree.getNode("X1"), leaf("2", 2, 3)).setScore(0.4);
		String text = writeHard(tree);

		// The comment line and the blank line put in front must be skipped by the reader.
		HardDendrogram read = new HardDendrogramStorage().read(new StringReader("# note\n\n" + text), dataset);
		// Writing the read tree must reproduce the first text exactly.
		assertEquals(text, writeHard(read));
		HardClusterNode root = read.getRootNode();
		assertEquals("X2", root.getId());
		assertEquals("X1", root.getLeftChild().getId());
		assertEquals(Arrays.asList(2, 3), root.getRightChild().contents());
		// Only 0.851 of the score 0.85149 survives the written text, so the read score is that
		// shorter value.
		assertEquals(0.851, root.getLeftChild().getScore(), 1e-12);
		// Three leaves: "0", "1" and "2", where leaf "2" holds objects 2 and 3.
		assertEquals(3, read.getLeafCount());
	}

	@Test
	public void hardReaderRejectsMalformedTrees() {
		// Each text breaks one rule of the format, where a leaf line carries an id and indices and
		// a merge line carries an id, two child ids and a score.
		String[] bad = {
				"leaf\t0\n",                                            // leaf without indices
				"leaf\t0\tone\n",                                       // index not a number
				"leaf\t0\t0\nleaf\t1\t1\nmerge\tX1\t0\t1\t0.5\nleaf\t2\t2\n", // leaf after a merge
				"leaf\t0\t0\nmerge\tX1\t0\t9\t0.5\n",                   // unknown child
				"leaf\t0\t0\nleaf\t1\t1\nmerge\tX1\t0\t1\n",            // merge without score
				"leaf\t0\t0\nleaf\t1\t1\nmerge\tX1\t0\t1\thigh\n" };    // score not a number
		for (String text : bad) {
			try {
				new HardDendrogramStorage().read(new StringReader(text), dataset);
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void softRoundTrip() throws IOException {
		SoftClusterNode a = node("A", 0.9, 0.5, new double[] { 0.9, 0.1, 0 });
		SoftClusterNode b = node("B", 0.8, 0.5, new double[] { 0, 0.2, 0.75 });
		// The parent's weights are the mean of its children's: (0.9+0)/2 = 0.45, (0.1+0.2)/2 =
		// 0.15 and (0+0.75)/2 = 0.375; its frequency 1 is 0.5 + 0.5.
		SoftClusterNode x = node("X1", 0.7, 1, new double[] { 0.45, 0.15, 0.375 }, a, b);
		SoftDendrogram tree = new SoftDendrogram(3, new ArrayList<SoftClusterNode>(Arrays.asList(x)),
				new ArrayList<SoftClusterNode>(Arrays.asList(a, b, x)));
		List<String> ids = Arrays.asList("o1", "o2", "o3");
		SoftDendrogramStorage storage = new SoftDendrogramStorage();
		StringWriter out = new StringWriter();
		storage.write(out, tree, ids);

		// The list starts with a stale entry, and after reading it must hold exactly the three
		// written ids.
		List<String> readIds = new ArrayList<String>(Arrays.asList("stale"));
		// The file starts with a comment line that must be skipped.
		SoftDendrogram read = storage.read(new StringReader("# toy\n" + out), readIds);
		assertEquals(ids, readIds);
		StringWriter again = new StringWriter();
		storage.write(again, read, readIds);
		// Writing the read tree with the read ids must reproduce the first text.
		assertEquals(out.toString(), again.toString());
		SoftClusterNode root = read.getRootNode();
		assertEquals("B", root.getRightChild().getId());
		assertEquals(0.375, root.getWeights().get(2), 1e-12);
		assertEquals(1.0, root.getFrequency(), 1e-12);
	}

	@Test
	public void softReaderRejectsMalformedTrees() {
		// After the id come two numbers and then one comma-separated weight per object named on
		// the objects line.
		String leafA = "leaf\tA\t1\t1\t0.5,0.5\n", leafB = "leaf\tB\t1\t1\t0,1\n";
		// The objects line names two objects, so every node needs exactly two weights; the last
		// text has the header but no nodes.
		String[] bad = {
				leafA,                                                  // leaf before objects
				"objects\ta,b\nleaf\tA\t1\t1\t0.5\n",                   // too few weights
				"objects\ta,b\nleaf\tA\t1\t1\t0.5,x\n",                 // weight not a number
				"objects\ta,b\n" + leafA + "merge\tX\tA\tC\t1\t1\t1,1\n", // unknown child
				"objects\ta,b\n" + leafA + leafB + "merge\tX\tA\tB\t1\t1\t1\n", // too few merge weights
				"objects\ta,b\n" + leafA + leafB + "merge\tX\tA\tB\t1\t1\t1,1\nleaf\tC\t1\t1\t1,1\n", // leaf after merge
				"objects\ta,b\n" };                                     // no nodes
		for (String text : bad) {
			try {
				new SoftDendrogramStorage().read(new StringReader(text), new ArrayList<String>());
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void softReaderRejectsTooManyWeights() {
		String leafA = "leaf\tA\t1\t1\t0.5,0.5\n", leafB = "leaf\tB\t1\t1\t0,1\n";
		String[] bad = { "objects\ta,b\nleaf\tA\t1\t1\t0.5,0.5,0\n", "objects\ta,b\n" + leafA + leafB + "merge\tX\tA\tB\t1\t1\t1,1,1\n" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new SoftDendrogramStorage().read(new StringReader(bad[i]), new ArrayList<String>());
				fail("accepted: " + bad[i]);
			} catch (IOException expected) {
				assertTrue(expected.getMessage().startsWith("Invalid number of values for weights on line " + (2 + 2 * i)));
			}
		}
	}

	@Test
	public void roundTripsUnderACommaDecimalLocale() throws IOException {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, the same character that separates the
		// soft weights, so both round trips must still give identical text under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			hardRoundTrip();
			softRoundTrip();
		} finally {
			// Restored in finally, so later tests keep the default locale even if a round trip
			// fails.
			Locale.setDefault(locale);
		}
	}
}
