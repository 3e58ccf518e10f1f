package ucd.mlg.validation;

import ucd.mlg.clustering.Clustering;

/**
 * A measure of the quality of a single clustering.
 */
public interface ValidationIndex {

	double validate(Clustering clustering) throws ValidationException;
}
