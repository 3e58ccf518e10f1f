package ucd.mlg.validation.agreement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.SoftClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.agreement.ContingencyAgreement.ContingencyStatistic;

public class ClusterAgreementTest {

	static void assertMatrix(double[][] expected, DenseMatrix actual) {
		assertEquals(expected.length, actual.numRows());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i].length, actual.numColumns());
			for (int j = 0; j < expected[i].length; j++) {
				assertEquals(i + "," + j, expected[i][j], actual.get(i, j), 1e-12);
			}
		}
	}

	/** Rows are the reference's clusters, columns the base's. */
	@Test
	public void agreementsCompareEveryReferenceClusterWithEveryBaseCluster() throws Exception {
		MatrixDataset dataset = new MatrixDataset(4, 1);
		HardClustering reference = new HardClustering(dataset, 2, new int[] { 0, 0, 1, 1 });
		HardClustering base = new HardClustering(dataset, 3, new int[] { 2, 2, 0, 1 });
		double r3 = Math.sqrt(3);
		EuclideanAgreement euclidean = new EuclideanAgreement();
		assertMatrix(new double[][] { { r3, r3, 0 }, { 1, 1, 2 } }, euclidean.compareClusters(reference, base));
		assertEquals(Objective.MINIMIZE, euclidean.getObjective());
		// A soft reference (the correspondence consensus) is compared by its weights.
		SoftClustering soft = new SoftClustering(dataset, new DenseMatrix(new double[][] { { 1, 0 }, { 1, 0 },
				{ 0, 0.5 }, { 0, 1 } }));
		assertEquals(0.5, euclidean.compareClusters(soft, base).get(1, 1), 1e-12);

		ContingencyAgreement error = new ContingencyAgreement(ContingencyStatistic.Error);
		assertMatrix(new double[][] { { 0.75, 0.75, 0 }, { 0.25, 0.25, 1 } }, error.compareClusters(reference, base));
		assertEquals(Objective.MINIMIZE, error.getObjective());
		// Soft clusterings are hardened first.
		assertMatrix(new double[][] { { 0.75, 0.75, 0 }, { 0.25, 0.25, 1 } }, error.compareClusters(soft, base));
	}
}
