package ucd.mlg.core.data.util;

import java.util.ArrayList;
import java.util.List;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.core.data.DataEntry;
import ucd.mlg.core.data.Dataset;
import ucd.mlg.matrix.MatrixStats;
import ucd.mlg.matrix.MatrixUtils;
import ucd.mlg.matrix.PairwiseMatrix;
import ucd.mlg.matrix.VectorUtils;
import ucd.mlg.metrics.similarity.CosineSimilarity;
import ucd.mlg.metrics.similarity.SimilarityMetric;
import ucd.mlg.util.DoubleArrays;

/**
 * Helper methods for datasets.
 */
public class DataUtils {

	private DataUtils() { };

	public static SimilarityMetric getDefaultSimilarityMetric() {
		return new CosineSimilarity();
	}

	/**
	 * @return the object with the greatest total similarity to all objects
	 */
	public static int getMedoidIndex(Dataset dataset, SimilarityMetric metric) {
		double[] totals = new double[dataset.size()];
		for (int i = 0; i < totals.length; i++) {
			totals[i] = DoubleArrays.sum(metric.similarity(dataset, dataset.getObject(i)));
		}
		return DoubleArrays.maxIndex(totals);
	}

	/**
	 * @return the row of the similarity matrix with the largest sum
	 */
	public static int getMedoidIndex(PairwiseMatrix S) {
		return DoubleArrays.maxIndex(MatrixStats.rowSums(S));
	}

	/**
	 * @return the mean of all objects
	 */
	public static DenseVector buildCentroid(Dataset dataset) {
		List<Integer> indexSet = new ArrayList<Integer>();
		for (int i = 0; i < dataset.size(); i++) {
			indexSet.add(i);
		}
		return ClusterUtils.buildCentroid(dataset, indexSet);
	}

	/**
	 * @return row i holds the k objects other than i most similar to i, most similar first
	 */
	public static int[][] getNearestNeighbors(int k, PairwiseMatrix K) {
		int n = K.numRows();
		int[][] neighbors = new int[n][];
		for (int i = 0; i < n; i++) {
			neighbors[i] = new int[k];
			int count = 0;
			for (int j : VectorUtils.sortIndices(MatrixUtils.viewRow(K, i), true)) {
				if (j != i && count < k) {
					neighbors[i][count++] = j;
				}
			}
		}
		return neighbors;
	}

	/**
	 * @return the number of non-zero values of each object
	 */
	public static int[] countNonZeroObjectValues(Dataset dataset) {
		int[] counts = new int[dataset.size()];
		for (DataEntry e : dataset) {
			if (e.get() != 0) {
				counts[e.objectIndex()]++;
			}
		}
		return counts;
	}
}
