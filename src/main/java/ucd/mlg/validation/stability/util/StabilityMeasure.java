package ucd.mlg.validation.stability.util;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.core.data.Dataset;

/**
 * Collects the clusterings of an ensemble to measure their stability (diversity).
 */
public interface StabilityMeasure {

	void init(Dataset dataset);

	void addClustering(Clustering clustering);
}
