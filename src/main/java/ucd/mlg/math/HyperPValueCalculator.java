package ucd.mlg.math;

/**
 * <p>
 * Compute the hypergeometric distribution P value.
 * </p>
 * <p>
 * p(X = k) = [B(K,k)*B(N-K,n-k)] / B(N,n)
 * 
 * Where B(k,N) is the binomial coefficient, or k = number of successes, N = population size, K = success states in
 * population, n = sample size
 * </p>
 */
public class HyperPValueCalculator implements PValueCalculator {

	/**
	 * Returns the point probability P(X = sampleSuccess), not a tail sum. Example: total 10,
	 * successCount 4, sampleSize 3, sampleSuccess 1 gives C(4,1)*C(6,2)/C(10,3) = 4*15/120 = 0.5.
	 */
	@Override
	public double calculate(final int total, final int successCount, final int sampleSize, final int sampleSuccess) {
		// no successes in the sample gives no P value
		if (sampleSuccess == 0) {
			return Double.NaN;
		}
		/* sorts out the P value calculation */
		/* parte de arriba */
		double p1 = MathUtils.choose(successCount, sampleSuccess);
		// choose throws IllegalArgumentException when a sample count exceeds its population count,
		// e.g. sampleSuccess > successCount.
		double p2 = MathUtils.choose(total - successCount, sampleSize - sampleSuccess);
		/* parte de abajo */
		double p3 = MathUtils.choose(total, sampleSize);

		// avoid divide by 0
		if (p3 == 0.0) {
			return Double.NaN;
		}

		return (p1 * p2) / p3;
	}
}
