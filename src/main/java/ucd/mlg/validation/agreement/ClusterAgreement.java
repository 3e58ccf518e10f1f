package ucd.mlg.validation.agreement;

import no.uib.cipr.matrix.DenseMatrix;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;

/**
 * Agreement between the individual clusters of two clusterings.
 */
public interface ClusterAgreement {

	/**
	 * @return reference clusters x base clusters matrix of agreement values
	 */
	DenseMatrix compareClusters(Clustering reference, Clustering base) throws ValidationException;

	Objective getObjective();
}
