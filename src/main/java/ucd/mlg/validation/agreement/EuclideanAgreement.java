/*
 * Scores every pair of reference and base clusters by the Euclidean distance between their columns
 * of object weights.
 */
package ucd.mlg.validation.agreement;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.clustering.util.ClusterUtils;
import ucd.mlg.metrics.similarity.EuclideanDistance;
import ucd.mlg.metrics.util.MetricUtils;
import ucd.mlg.validation.Objective;

/**
 * Compares clusters by the Euclidean distance between their object membership columns.
 */
public class EuclideanAgreement implements ClusterAgreement {

	public DenseMatrix compareClusters(Clustering reference, Clustering base) {
		// MetricUtils pairs each reference column with each base column, which gives a
		// reference-by-base matrix.
		return MetricUtils.calcColumnDistances(ClusterUtils.getObjectWeights(reference),
				ClusterUtils.getObjectWeights(base), new EuclideanDistance());
	}

	public Objective getObjective() {
		// Identical columns are at distance 0, so lower is better.
		return Objective.MINIMIZE;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
