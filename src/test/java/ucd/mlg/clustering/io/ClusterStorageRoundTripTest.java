/*
 * Writes clusterings through four storage formats into strings and reads them back against one
 * shared four-object dataset. The tests check that ids, cluster names, memberships and weights
 * survive each format, and that malformed text makes read throw IOException. The hard helper gives
 * any HardClustering, including a HardBiclustering, the same fixed membership, and V supplies the
 * soft weights. write, assertSameMatrix and assertRejected are the plumbing every test goes
 * through. Expected text is compared only after line separators are turned into "\n", so the
 * checks do not depend on the platform.
 */
package ucd.mlg.clustering.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import org.junit.Test;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardBiclustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.OverlappingClustering;
import ucd.mlg.clustering.SoftBiclustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;

public class ClusterStorageRoundTripTest {

	/** 4 objects o0..o3 with 3 features. */
	private final Dataset dataset = new MatrixDataset("d", new DenseMatrix(4, 3), true,
			new String[] { "o0", "o1", "o2", "o3" }, new String[] { "f0", "f1", "f2" });

	/** Object 1 is unassigned, cluster 2 is empty. */
	private HardClustering hard(HardClustering clustering) {
		// Objects 0 and 3 go to cluster 1 and object 2 to cluster 0, so each format must carry an
		// unassigned object and a named cluster with no members.
		clustering.assign(0, 1);
		clustering.assign(2, 0);
		clustering.assign(3, 1);
		clustering.setClusterName(0, "A");
		clustering.setClusterName(1, "B");
		clustering.setClusterName(2, "C");
		return clustering;
	}

	/** Object 0's only weight is in cluster 0, object 3 has none. */
	private static final double[][] V = { { 1, 0 }, { 0.25, 0.75 }, { 0.6, 0.4 }, { 0, 0 } };

	/**
	 * The text goes to an in-memory StringWriter, so a test can compare it with a literal or feed
	 * it back through a StringReader.
	 */
	private static String write(ClusterStorage storage, Clustering clustering) throws IOException {
		StringWriter out = new StringWriter();
		storage.write(out, clustering);
		return out.toString();
	}

	/**
	 * Checks the row count and each cell that expected holds, within delta. A delta of 0, as in
	 * the delimited test, demands exact values.
	 */
	private static void assertSameMatrix(double[][] expected, Matrix actual, double delta) {
		assertEquals(expected.length, actual.numRows());
		for (int i = 0; i < expected.length; i++) {
			for (int j = 0; j < expected[i].length; j++) {
				assertEquals(expected[i][j], actual.get(i, j), delta);
			}
		}
	}

	/**
	 * Each text must make read throw IOException, and an accepted text fails the test. Any other
	 * exception type escapes and errors the test instead.
	 */
	private void assertRejected(ClusterStorage storage, String... texts) {
		for (String text : texts) {
			try {
				storage.read(new StringReader(text), dataset);
				fail("accepted: " + text);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void defaultHardBiclusteringRoundTrip() throws IOException {
		HardBiclustering original = (HardBiclustering) hard(new HardBiclustering(dataset, 3));
		// The id holds two spaces, but the read-back expects "my run" with one, so the default
		// format collapses the run of whitespace.
		original.setId("my  run");
		// Feature 1 stays unassigned, so the feature membership compared after reading also holds
		// an unassigned entry.
		original.assignFeature(0, 2);
		original.assignFeature(2, 0);
		DefaultClusterStorage storage = new DefaultClusterStorage();
		HardBiclustering read = (HardBiclustering) storage.read(new StringReader(write(storage, original)), dataset);

		assertEquals("my run", read.getId());
		assertEquals("B", read.getClusterName(1));
		assertArrayEquals(original.getMembership(), read.getMembership());
		assertArrayEquals(original.getFeatureMembership(), read.getFeatureMembership());
	}

	@Test
	public void defaultSoftRoundTrips() throws IOException {
		DefaultClusterStorage storage = new DefaultClusterStorage();
		SoftClustering soft = new SoftClustering(dataset, new DenseMatrix(V));
		Clustering read = storage.read(new StringReader(write(storage, soft)), dataset);
		// A soft clustering with no feature weights must come back as a plain SoftClustering. The
		// 1e-3 tolerance allows the written weights to be rounded.
		assertFalse(read instanceof SoftBiclustering);
		assertSameMatrix(V, ((SoftClustering) read).getWeights(), 1e-3);

		// Rows are the three features: feature 1 has weight only in cluster 0 and feature 2 only
		// in cluster 1.
		double[][] U = { { 0.5, 0.5 }, { 0.125, 0 }, { 0, 1 } };
		SoftBiclustering bi = new SoftBiclustering(dataset, new DenseMatrix(V), new DenseMatrix(U));
		SoftBiclustering biRead = (SoftBiclustering) storage.read(new StringReader(write(storage, bi)), dataset);
		assertSameMatrix(V, biRead.getWeights(), 1e-3);
		assertSameMatrix(U, biRead.getFeatureWeights(), 1e-3);
	}

	@Test
	public void defaultReaderRejectsMalformedFiles() {
		assertRejected(new DefaultClusterStorage(),
				"",                                                 // no clustering at all
				"%Clusters 2\n",                                    // no %%Clustering line
				"%%Clustering hard\n%Objects\n0 1\n",               // data before %Clusters
				"%%Clustering hard\n%Clusters two\n",               // k not a number
				"%%Clustering hard\n%Clusters 2 A,B,C\n",           // 3 names for 2 clusters
				"%%Clustering hard\n%Clusters 2\n0 1\n",            // unknown header line
				"%%Clustering hard\n%Clusters 2\n%Objects\n0 1 1\n", // 3 fields on a hard line
				"%%Clustering soft\n%Clusters 2\n%Objects\n0 0.5\n"); // 1 weight for 2 clusters
	}

	@Test
	public void hardStorageRoundTrip() throws IOException {
		HardClustering original = hard(new HardClustering(dataset, 3));
		HardClusterStorage storage = new HardClusterStorage();
		String text = write(storage, original);
		// One "name = [ids]" line per cluster, in cluster order, with ids separated by commas and
		// no spaces. The empty cluster C is still written, so the size of 3 survives.
		assertEquals("A = [o2]\nB = [o0,o3]\nC = []\n", text.replace(System.lineSeparator(), "\n"));
		HardClustering read = storage.read(new StringReader(text), dataset);
		assertEquals(3, read.size());
		assertEquals("C", read.getClusterName(2));
		assertArrayEquals(original.getMembership(), read.getMembership());

		// The first text names an id, o9, that is not in the dataset; the second has no "=".
		assertRejected(storage, "A = [o0,o9]\n", "A [o0]\n");
	}

	@Test
	public void softClusteringWrittenAsHardKeepsClusterZero() throws IOException {
		HardClusterStorage storage = new HardClusterStorage();
		String text = write(storage, new SoftClustering(dataset, new DenseMatrix(V)));
		HardClustering read = storage.read(new StringReader(text), dataset);
		// Traced through V: object 0 (1, 0) goes to 0, object 1 (0.25, 0.75) goes to 1, object 2
		// (0.6, 0.4) goes to 0, and object 3 (0, 0) has no weight and becomes -1. Object 0's
		// weight sitting in cluster 0 does not make it unassigned.
		assertArrayEquals(new int[] { 0, 1, 0, -1 }, read.getMembership());
	}

	@Test
	public void overlappingStorageRoundTrip() throws IOException {
		OverlappingClustering original = new OverlappingClustering(dataset, 2);
		// Object 2 is put in both clusters below, and only cluster 0 is named. Cluster 1 reads
		// back as "C2", a default name built from its 1-based index.
		original.setClusterName(0, "sport news");
		original.get(0).addAll(Arrays.asList(0, 2));
		original.get(1).addAll(Arrays.asList(2, 3));
		OverlappingClusterStorage storage = new OverlappingClusterStorage();
		OverlappingClustering read = storage.read(new StringReader(write(storage, original)), dataset);
		assertEquals(2, read.size());
		assertEquals("sport news", read.getClusterName(0));
		assertEquals("C2", read.getClusterName(1));
		for (int c = 0; c < 2; c++) {
			assertEquals(new HashSet<Integer>(original.get(c)), new HashSet<Integer>(read.get(c)));
		}

		// Unknown ids are dropped, and a cluster left with no member is skipped.
		read = storage.read(new StringReader("x: o9\n\ny: o1, o9,\n"), dataset);
		// "x: o9" loses its only member and is skipped. The blank line is accepted, and "y: o1,
		// o9," keeps o1 despite the spaces and the trailing comma.
		assertEquals(1, read.size());
		assertEquals("y", read.getClusterName(0));
		assertTrue(read.isAssigned(1, 0));
		assertRejected(storage, "x: o1\n# note\n");
	}

	@Test
	public void delimitedStorageRoundTrip() throws IOException {
		DelimitedClusterStorage storage = new DelimitedClusterStorage();
		HardBiclustering hard = (HardBiclustering) hard(new HardBiclustering(dataset, 3));
		String text = write(storage, hard);
		// One row per object and one column per cluster, with 1 where the object is assigned.
		// Object 1 gives the all-zero second row, and the empty cluster 2 gives the zero last
		// column.
		assertEquals("0,1,0\n0,0,0\n1,0,0\n0,1,0\n", text.replace(System.lineSeparator(), "\n"));
		assertSameMatrix(new double[][] { { 0, 1, 0 }, { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 } },
				storage.read(new StringReader(text), dataset).getWeights(), 0);

		// This biclustering has no earlier feature assignments, so only row 1 of the feature
		// matrix gets a 1, in column 2.
		hard.assignFeature(1, 2);
		StringWriter features = new StringWriter();
		storage.writeFeatureClustering(features, hard);
		assertEquals("0,0,0\n0,0,1\n0,0,0\n", features.toString().replace(System.lineSeparator(), "\n"));

		SoftClustering soft = new SoftClustering(dataset, new DenseMatrix(V));
		assertSameMatrix(V, storage.read(new StringReader(write(storage, soft)), dataset).getWeights(), 1e-4);
		// Two rows against a dataset of four objects.
		assertRejected(storage, "1,0\n0,1\n");
	}

	@Test
	public void blankObjectIdsAreWrittenAsX1ToXn() throws IOException {
		// The dataset has no object ids, so the writers use 1-based x1..x4 for the objects and C1,
		// C2 for the unnamed clusters.
		HardClustering blank = new HardClustering(new MatrixDataset(new DenseMatrix(4, 1)), 2, new int[] { 0, 0, 1, 1 });
		assertEquals("C1 = [x1,x2]\nC2 = [x3,x4]\n", write(new HardClusterStorage(), blank).replace(System.lineSeparator(), "\n"));
		assertEquals("C1: x1,x2\nC2: x3,x4\n", write(new OverlappingClusterStorage(), blank).replace(System.lineSeparator(), "\n"));
	}
}
