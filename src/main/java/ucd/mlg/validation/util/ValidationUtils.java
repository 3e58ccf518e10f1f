package ucd.mlg.validation.util;

import java.util.List;

import ucd.mlg.clustering.Clustering;
import ucd.mlg.util.DoubleArrays;
import ucd.mlg.validation.Objective;
import ucd.mlg.validation.ValidationException;
import ucd.mlg.validation.agreement.ClusteringAgreement;

/**
 * Static helpers for validating sets of clusterings.
 */
public class ValidationUtils {

	private ValidationUtils() {
	}

	/**
	 * Orders clusterings by stability, the mean agreement of each clustering with all the others.
	 * 
	 * @return the clustering indices, most stable first
	 */
	public static int[] orderByStability(List<Clustering> clusterings, ClusteringAgreement agreement)
			throws ValidationException {
		int count = clusterings.size();
		double[] stability = new double[count];
		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				double value = agreement.compare(clusterings.get(i), clusterings.get(j));
				stability[i] += value;
				stability[j] += value;
			}
		}
		// Lower values are more stable for a minimised agreement.
		return DoubleArrays.sortIndices(stability, agreement.getObjective() == Objective.MAXIMIZE);
	}
}
