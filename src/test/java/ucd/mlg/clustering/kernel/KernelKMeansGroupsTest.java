package ucd.mlg.clustering.kernel;

import static ucd.mlg.clustering.SeparatedGroups.assertGroups;
import static ucd.mlg.clustering.SeparatedGroups.dataset;

import org.junit.Test;

import ucd.mlg.clustering.ClusteringException;
import ucd.mlg.clustering.HardClustering;
import ucd.mlg.clustering.init.InitPrecomputed;
import ucd.mlg.core.data.Dataset;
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
			start[i] = i < 4 ? 1 - i % 2 : i % 2;
			weights[i] = 1 + i % 3;
		}
		KernelKMeans weighted = new KernelKMeans(linear, 2);
		weighted.setWeights(weights);
		KernelKMeans[] clusterers = { weighted, new AdjustedKernelKMeans(linear, 2), new NCutKernelKMeans(affinity, 2) };
		for (KernelKMeans clusterer : clusterers) {
			clusterer.setInitStrategy(new InitPrecomputed(new HardClustering(data, 2, start)));
			assertGroups(2, clusterer.findClusters(data).getMembership());
		}
	}
}
