package ucd.mlg.validation.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.agreement.ClusteringAgreement;
import ucd.mlg.validation.external.NMIMeasure;

public class ValidationUtilsTest {

	@Test
	public void orderByStabilityPutsTheMostAgreedClusteringsFirst() throws Exception {
		MatrixDataset dataset = new MatrixDataset(8, 1);
		int[] halves = { 0, 0, 0, 0, 1, 1, 1, 1 };
		List<Clustering> clusterings = new ArrayList<Clustering>();
		clusterings.add(new HardClustering(dataset, 2, new int[] { 0, 1, 0, 1, 0, 1, 0, 1 }));
		clusterings.add(new HardClustering(dataset, 2, halves));
		clusterings.add(new HardClustering(dataset, 2, new int[] { 0, 0, 0, 1, 1, 1, 1, 1 }));
		clusterings.add(new HardClustering(dataset, 2, halves));
		clusterings.add(new HardClustering(dataset, 2, halves));
		final NMIMeasure nmi = new NMIMeasure();
		ClusteringAgreement disagreement = new ClusteringAgreement() {
			public double compare(Clustering c1, Clustering c2) throws ValidationException {
				return 1 - nmi.compare(c1, c2);
			}

			public Objective getObjective() {
				return Objective.MINIMIZE;
			}
		};
		for (ClusteringAgreement agreement : new ClusteringAgreement[] { nmi, disagreement }) {
			int[] order = ValidationUtils.orderByStability(clusterings, agreement);
			assertEquals(5, order.length);
			int[] mostStable = Arrays.copyOf(order, 3);
			Arrays.sort(mostStable);
			assertArrayEquals(new int[] { 1, 3, 4 }, mostStable);
			assertArrayEquals(new int[] { 2, 0 }, Arrays.copyOfRange(order, 3, 5));
		}
	}
}
