/*
 * Builds a reference-by-base matrix in which each cell holds the fraction of objects that lie in
 * exactly one of the two clusters. Both clusterings are hardened, each cluster becomes a binary
 * membership vector over all n objects, and MetricUtils counts the 2x2 table for each pair.
 */
package ucd.mlg.validation.agreement;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.matrix.DenseBinaryVector;
import ucd.mlg.metrics.util.MetricUtils;
import ucd.mlg.validation.Objective;

/**
 * Compares each pair of clusters through the 2x2 contingency table of their (hard) membership
 * vectors over all objects.
 */
public class ContingencyAgreement implements ClusterAgreement {

	public static enum ContingencyStatistic {
		/**
		 * Error rate: the fraction of objects in exactly one of the two clusters, (n01+n10)/n.
		 */
		Error
	};

	protected ContingencyStatistic statistic;

	public ContingencyAgreement(ContingencyStatistic statistic) {
		this.statistic = statistic;
	}

	public DenseMatrix compareClusters(Clustering reference, Clustering base) {
		DenseBinaryVector[] refVectors = buildVectors(reference);
		DenseBinaryVector[] baseVectors = buildVectors(base);
		DenseMatrix C = new DenseMatrix(refVectors.length, baseVectors.length);
		for (int i = 0; i < refVectors.length; i++) {
			for (int j = 0; j < baseVectors.length; j++) {
				int[] table = MetricUtils.calcContingency(refVectors[i], baseVectors[j]);
				// Cells 1 and 2 are summed as the off-diagonal counts of the Error definition and
				// then divided by n. Example: n = 10, with 3 objects only in the reference cluster
				// and 1 only in the base cluster, gives 0.4.
				C.set(i, j, (table[1] + table[2]) / (double) refVectors[i].size());
			}
		}
		return C;
	}

	protected static DenseBinaryVector[] buildVectors(Clustering clustering) {
		// n comes from the dataset, so every vector spans all objects.
		int n = clustering.getDataset().size();
		int[][] clusters = ClusterUtils.toArrays(ClusterUtils.toHardClustering(clustering));
		DenseBinaryVector[] vectors = new DenseBinaryVector[clusters.length];
		for (int i = 0; i < clusters.length; i++) {
			vectors[i] = new DenseBinaryVector(n, clusters[i]);
		}
		return vectors;
	}

	public Objective getObjective() {
		// A value of 0 means identical membership, so lower is better.
		return Objective.MINIMIZE;
	}

	public ContingencyStatistic getStatistic() {
		return statistic;
	}

	public void setStatistic(ContingencyStatistic statistic) {
		this.statistic = statistic;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (statistic=" + statistic + ")";
	}
}
