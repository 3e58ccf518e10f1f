/*
 * Checks the cluster-level metrics against values worked out by hand, on four points on a line
 * split into the clusters {0,1} and {2,3}. A Euclidean distance matrix is built once and shared by
 * every test. Similarity tests use a copy turned into 10 minus distance, so the same pairs give
 * mirrored numbers. Each linkage is checked for both distance and similarity, then the
 * empty-cluster results and the centroid-based metrics.
 */
package ucd.mlg.metrics.cluster;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.uib.cipr.matrix.DenseMatrix;

import org.junit.Test;

import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.matrix.DensePairwiseMatrix;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class ClusterMetricsTest {

	/** Points 0, 1, 4 and 6 on a line. */
	static final MatrixDataset LINE = new MatrixDataset(new DenseMatrix(new double[][] { { 0 }, { 1 }, { 4 }, { 6 } }));
	static final DensePairwiseMatrix D = new EuclideanDistance().buildDistanceMatrix(LINE);
	static final List<Integer> A = Arrays.asList(0, 1), B = Arrays.asList(2, 3), ABC = Arrays.asList(0, 1, 2);

	/** S = 10 - D */
	static DensePairwiseMatrix similarities() {
		// Copying first keeps the shared distance matrix D intact for the other tests.
		DensePairwiseMatrix S = D.copy();
		// Every stored value becomes 10 - d, so the diagonal turns from 0 into 10, which the NCut
		// associations below rely on.
		for (int i = 0; i < S.getData().length; i++)
			S.getData()[i] = 10 - S.getData()[i];
		return S;
	}

	@Test
	public void interClusterLinkages() {
		// cross distances 4, 6, 3 and 5
		double[] distances = { 3, 6, 4.5, 18 };
		DensePairwiseMatrix S = similarities();
		// The cross similarities are 6, 4, 7 and 5, so SINGLE takes the largest (7) and COMPLETE
		// the smallest (4), the reverse of the distance case; AVERAGE is 22/4.
		double[] sims = { 7, 4, 5.5, 22 };
		Linkage[] linkages = { Linkage.SINGLE, Linkage.COMPLETE, Linkage.AVERAGE, Linkage.TOTAL };
		for (int l = 0; l < linkages.length; l++) {
			assertEquals(linkages[l].toString(), distances[l], new InterClusterDistance(D, linkages[l]).evaluate(A, B), 1e-12);
			assertEquals(linkages[l].toString(), sims[l], new InterClusterSimilarity(S, linkages[l]).evaluate(A, B), 1e-12);
		}
		// an empty cluster is infinitely far, or 0 through the ArrayList overload
		List<Integer> none = Arrays.asList();
		assertEquals(Double.MAX_VALUE, new InterClusterDistance(D, Linkage.AVERAGE).evaluate(A, none), 0);
		assertEquals(-Double.MAX_VALUE, new InterClusterSimilarity(S, Linkage.COMPLETE).evaluate(A, none), 0);
		assertEquals(0, new InterClusterDistance(D).evaluate(new ArrayList<Integer>(A), new ArrayList<Integer>()), 0);
		assertEquals(4.5, new InterClusterDistance(D).evaluate(new ArrayList<Integer>(A), new ArrayList<Integer>(B)), 1e-12);

		// cut 22 over the associations 2*10+2*9 = 38 and 2*10+2*8 = 36
		assertEquals(22 / 38.0 + 22 / 36.0, new InterClusterNCut(S).evaluate(A, B), 1e-12);
		// MinMax divides the same cut of 22 once by the product of both associations, instead of
		// summing two ratios as NCut does.
		assertEquals(22 / (38.0 * 36), new InterClusterMinMax(S).evaluate(A, B), 1e-12);
	}

	@Test
	public void intraClusterLinkages() {
		// pair distances 1, 4 and 3, each seen in both orders
		double[] expected = { 1, 4, 8 / 3.0, 16 };
		// AVERAGE is the total 16 over the 6 ordered pairs of distinct members, so self pairs are
		// left out.
		Linkage[] linkages = { Linkage.SINGLE, Linkage.COMPLETE, Linkage.AVERAGE, Linkage.TOTAL };
		for (int l = 0; l < linkages.length; l++)
			assertEquals(linkages[l].toString(), expected[l], new IntraClusterDistance(D, linkages[l]).evaluate(ABC), 1e-12);
	}

	@Test
	public void centroidMetrics() {
		EuclideanDistance metric = new EuclideanDistance();
		// centroids 0.5 and 5
		assertEquals(4.5, new InterCentroidDistance(LINE, metric).evaluate(A, B), 1e-12);
		assertEquals(Math.exp(-4.5), new InterCentroidSimilarity(LINE, metric).evaluate(A, B), 1e-12);
		assertEquals(Double.MAX_VALUE, new InterCentroidDistance(LINE, metric).evaluate(A, Arrays.<Integer>asList()), 0);
		// centroid 5/3 lies 5/3, 2/3 and 7/3 from the members
		assertEquals(14 / 9.0, new IntraCentroidDistance(LINE, metric).evaluate(ABC), 1e-12);
		// The mean of exp(-d) over the three member-to-centroid distances; 14/9 above is the mean
		// of the distances themselves, (5 + 2 + 7)/9.
		assertEquals((Math.exp(-5 / 3.0) + Math.exp(-2 / 3.0) + Math.exp(-7 / 3.0)) / 3,
				new IntraCentroidSimilarity(LINE, metric).evaluate(ABC), 1e-12);
	}
}
