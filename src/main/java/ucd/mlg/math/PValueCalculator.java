package ucd.mlg.math;

/**
 * Represents a class for computing P-values given various "urn" based models
 * 
 */
public interface PValueCalculator {
	/**
	 * Compute the P value for the given data
	 * 
	 * @param total
	 *            The total number of objects in the population
	 * @param successCount
	 *            The total number of success objects in the population
	 * @param sampleSize
	 *            The number of objects in the sample
	 * @param sampleSuccess
	 *            The number of objects in the sample with success
	 * @return
	 */
	public double calculate(int total, int successCount, int sampleSize, int sampleSuccess);
}
