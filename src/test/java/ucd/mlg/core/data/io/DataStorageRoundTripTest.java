/*
 * Checks that TabDataStorage and SparseDataStorage write datasets and read them back with the same
 * values, feature ids, object ids and natural classes, and that the tab reader and the sparse id
 * check reject bad input with IOException. A shared toy dataset carries a NaN, a missing object id
 * and an unclassified object through each round trip. The sparse tests write their files into a
 * JUnit temporary folder that is made before each test and deleted after it.
 */
package ucd.mlg.core.data.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.core.data.MatrixRelationalDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;

public class DataStorageRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 3 objects x 2 features; object 1 has no id and object 0 no class. */
	private static MatrixDataset toy() {
		// The NaN at (0,1) checks that a missing value survives the tab format.
		DenseMatrix A = new DenseMatrix(new double[][] { { 1.0, Double.NaN }, { 2.5, 3.0 }, { 0.5, 1.0 } });
		MatrixDataset dataset = new MatrixDataset("toy", A, true, new String[] { "a", null, "c" },
				new String[] { "height", "weight" });
		// Object 0 is never assigned, so the dataset has an object without a class.
		HardClustering classes = new HardClustering(dataset, 2);
		classes.assign(1, 0);
		classes.assign(2, 1);
		classes.setClusterName(0, "big");
		classes.setClusterName(1, "small");
		dataset.setNaturalClasses(classes);
		return dataset;
	}

	private static void assertSameData(Dataset expected, Dataset actual) {
		assertEquals(expected.size(), actual.size());
		assertEquals(expected.numFeatures(), actual.numFeatures());
		for (int j = 0; j < expected.numFeatures(); j++) {
			assertEquals(expected.getFeatureId(j), actual.getFeatureId(j));
		}
		for (int i = 0; i < expected.size(); i++) {
			for (int j = 0; j < expected.numFeatures(); j++) {
				// JUnit treats two NaN values as equal in this comparison, so the missing value at
				// (0,1) passes as well.
				assertEquals(expected.get(i, j), actual.get(i, j), 1e-4);
			}
		}
	}

	@Test
	public void tabRoundTrip() throws IOException {
		MatrixDataset original = toy();
		StringWriter out = new StringWriter();
		new TabDataStorage().writeData(out, original);
		// A comment line and a blank line are put in front of the written text, so the reader must
		// skip both before the header.
		MatrixDataset read = new TabDataStorage().readData(new StringReader("% toy\n\n" + out), "toy");

		assertSameData(original, read);
		assertTrue(Double.isNaN(read.get(0, 1)));
		assertEquals("a", read.getObjectId(0));
		// A null id comes back as "x" followed by the object's 1-based position, so object 1 reads
		// as "x2".
		assertEquals("x2", read.getObjectId(1));
		HardClustering classes = (HardClustering) read.getNaturalClasses();
		assertFalse(classes.isAssigned(0));
		// Cluster indices may change on reading, so each name is looked up through the index the
		// object was read into.
		assertEquals("big", classes.getClusterName(classes.getClusterIndex(1)));
		assertEquals("small", classes.getClusterName(classes.getClusterIndex(2)));
	}

	@Test
	public void tabReaderRejectsMalformedLinesAndKeepsASingleClass() throws IOException {
		// Each case breaks one rule: the header holds the object count n, the feature count m and
		// m feature names, and each object line holds an id, a class or "?", and m values.
		String[] bad = {
				"2\t1\n",                          // header under 3 fields
				"x\t1\tf\n",                        // count not an integer
				"1\t2\tf1\n",                       // fewer than m+2 header fields
				"1\t1\tf1\na\t?\t1\t2\n",           // object line with m+3 fields
				"1\t1\tf1\na\t?\tone\n",            // value not a number
				"1\t1\tf1\na\t?\t1\nb\t?\t2\n" };   // more objects than the header's count
		for (String text : bad) {
			try {
				new TabDataStorage().readData(new StringReader(text), "bad");
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
		// "nan" reads as NaN, and since only one object names a class, the reader builds a single
		// cluster.
		MatrixDataset one = new TabDataStorage().readData(new StringReader("2\t1\tf1\na\tc\t1\nb\t?\tnan\n"), "one");
		assertEquals(1, one.getNaturalClasses().size());
		assertTrue(Double.isNaN(one.get(1, 0)));
	}

	@Test
	public void sparseRoundTrip() throws IOException {
		MatrixDataset original = toy();
		// The NaN is replaced by 0 and object 1 gets an id before this round trip, so no value or
		// id is missing here.
		original.set(0, 1, 0);
		original.setObjectId(1, "b");
		File dir = tmp.getRoot();
		new SparseDataStorage().writeDataset(original, dir);
		Dataset read = new SparseDataStorage().readDataset(dir, "toy");

		assertSameData(original, read);
		assertEquals("b", read.getObjectId(1));
		Clustering classes = read.getNaturalClasses();
		assertEquals(2, classes.size());
		// The sparse reader returns the classes as an OverlappingClustering; object 2 is in
		// cluster 1, while object 0 is in none.
		assertTrue(((OverlappingClustering) classes).isAssigned(2, 1));
		assertFalse(((OverlappingClustering) classes).isAssigned(0));
	}

	@Test
	public void sparseRelationalRoundTrip() throws IOException {
		DensePairwiseMatrix S = new DensePairwiseMatrix(3);
		S.set(0, 1, 0.5);
		S.set(2, 2, 1.0);
		MatrixRelationalDataset original = new MatrixRelationalDataset("rel", S, true, new String[] { "p", "q", "r" });
		File dir = tmp.getRoot();
		new SparseDataStorage().writeDataset(original, dir);
		// A relational dataset has no features, so no feature id file is written.
		assertFalse(new File(dir, "rel.fids").exists());

		Dataset read = new SparseDataStorage().readDataset(dir, "rel");
		assertTrue(read instanceof MatrixRelationalDataset);
		assertEquals("q", read.getObjectId(1));
		// The value set at (0,1) is read back at (1,0), because the pairwise matrix is symmetric.
		assertEquals(0.5, ((MatrixRelationalDataset) read).getMatrix().get(1, 0), 1e-12);
		assertEquals(1.0, ((MatrixRelationalDataset) read).getMatrix().get(2, 2), 1e-12);
	}

	@Test
	public void sparseDefaultIdsAndIdCountCheck() throws IOException {
		File dir = tmp.getRoot();
		try (FileWriter w = new FileWriter(new File(dir, "m.sparse"))) {
			// The file has 2 rows and 3 columns but is read as 3 objects, so rows are features and
			// columns objects; entry "2 3 2.0" becomes object 2, feature 1.
			w.write("%%MatrixMarket matrix coordinate real general\n2 3 2\n1 1 1.0\n2 3 2.0\n");
		}
		Dataset read = new SparseDataStorage().readDataset(dir, "m");
		assertEquals(3, read.size());
		// Without id files, ids default to "x" or "f" plus the 1-based position.
		assertEquals("x3", read.getObjectId(2));
		assertEquals("f2", read.getFeatureId(1));
		assertEquals(2.0, read.get(2, 1), 0);

		// An ids file with only 2 lines for 3 objects must fail the read.
		try (FileWriter w = new FileWriter(new File(dir, "m.ids"))) {
			w.write("d1\nd2\n");
		}
		try {
			new SparseDataStorage().readDataset(dir, "m");
			fail("accepted 2 ids for 3 objects");
		} catch (IOException expected) {
		}
	}
}
