/*
 * Runs kernel k-means and its adjusted and normalised-cut variants from fixed starting memberships
 * through InitPrecomputed. One test checks that they recover the separated groups from
 * SeparatedGroups, one that a start already matching the true partition is kept, and one that
 * masked objects come out unassigned. startedFrom attaches a linear kernel built from the dataset
 * it is given, along with the start. This lets the clusterers be built with a null kernel, as long
 * as the same dataset is later passed to findClusters.
 */
package ucd.mlg.clustering.kernel;

import static org.junit.Assert.assertArrayEquals;
import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.core.data.MatrixDataset;
import ucd.mlg.metrics.kernel.PrecomputedKernel;
import ucd.mlg.metrics.similarity.DotProduct;
import ucd.mlg.metrics.similarity.EuclideanDistance;

public class KernelKMeansGroupsTest {

	@Test
	public void weightedAdjustedAndNormalisedCutKernelKMeansFindGroups() throws ClusteringException {
		Dataset data = dataset(2, 8);
		PrecomputedKernel linear = new PrecomputedKernel(data, new DotProduct().buildSimilarityMatrix(data));
		PrecomputedKernel affinity = new PrecomputedKernel(data, new EuclideanDistance().buildSimilarityMatrix(data));
		// a random start whose clusters hold as many of one group as of the other can make every
		// object change sides at once, so the start has the first two objects of each group swapped
		int[] start = new int[16];
		double[] weights = new double[16];
		for (int i = 0; i < 16; i++) {
			// Traced: objects 0 to 3 start in clusters 1, 0, 1, 0 instead of i % 2, and every
			// later object starts in i % 2. The weights cycle through 1, 2 and 3.
			start[i] = i < 4 ? 1 - i % 2 : i % 2;
			weights[i] = 1 + i % 3;
		}
		KernelKMeans weighted = new KernelKMeans(linear, 2);
		weighted.setWeights(weights);
		KernelKMeans[] clusterers = { weighted, new AdjustedKernelKMeans(linear, 2), new NCutKernelKMeans(affinity, 2) };
		for (KernelKMeans clusterer : clusterers) {
			// Each clusterer gets its own InitPrecomputed built over the same start array.
			clusterer.setInitStrategy(new InitPrecomputed(new HardClustering(data, 2, start)));
			assertGroups(2, clusterer.findClusters(data).getMembership());
		}
	}

	/** Kernel k-means with a linear kernel on points of a line, started from the given membership. */
	static KernelKMeans startedFrom(KernelKMeans clusterer, Dataset data, int... start) {
		clusterer.setKernel(new PrecomputedKernel(data, new DotProduct().buildSimilarityMatrix(data)));
		clusterer.setInitStrategy(new InitPrecomputed(new HardClustering(data, 2, start)));
		return clusterer;
	}

	@Test
	public void adjustedKernelKMeansKeepsTheTruePartition() throws ClusteringException {
		// Two blocks on a line, 1 to 3 and 10 to 12. The start given below already separates them,
		// so the expected result equals the start.
		Dataset data = new MatrixDataset(new DenseMatrix(new DenseVector(new double[] { 1, 2, 3, 10, 11, 12 })), true);
		KernelKMeans clusterer = startedFrom(new AdjustedKernelKMeans(null, 2), data, 0, 0, 0, 1, 1, 1);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 1 }, clusterer.findClusters(data).getMembership());
	}

	@Test
	public void kernelKMeansLeavesMaskedObjectsOutOfTheStart() throws ClusteringException {
		Dataset data = new MatrixDataset(new DenseMatrix(new DenseVector(new double[] { 0, 1, 10, 11, 20, 20, 20, 20, 20, 20 })), true);
		KernelKMeans clusterer = startedFrom(new KernelKMeans(null, 2), data, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0);
		// Objects 4 to 9, all at 20, start in cluster 0 but are masked out. They must end at -1
		// and must not pull on the centroid of objects 0 and 1.
		clusterer.setMask(new boolean[] { true, true, true, true, false, false, false, false, false, false });
		assertArrayEquals(new int[] { 0, 0, 1, 1, -1, -1, -1, -1, -1, -1 }, clusterer.findClusters(data).getMembership());
	}
}
