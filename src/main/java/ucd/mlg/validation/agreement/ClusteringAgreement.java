/*
 * Contract for one score between two whole clusterings; getObjective tells whether higher or lower
 * scores mean closer agreement.
 */
package ucd.mlg.validation.agreement;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;

/**
 * Agreement between two whole clusterings.
 */
public interface ClusteringAgreement {

	double compare(Clustering c1, Clustering c2) throws ValidationException;

	Objective getObjective();
}
