package ucd.mlg.math;

/**
 * <p>
 * Compute the binomial upper-tail P value.
 * </p>
 * <p>
 * P(X &gt;= k) = sum_{i=k..n} B(n,i) p^i (1-p)^(n-i)
 * 
 * Where X ~ Bin(n, p), n = sample size, k = successes in the sample and p = success states in
 * population / population size
 * </p>
 */
public class BinomialPValueCalculator implements PValueCalculator {

	/**
	 * Returns P(X &gt;= sampleSuccess). Example: total 6, successCount 3, sampleSize 3, sampleSuccess
	 * 3 gives 0.5^3 = 0.125. An empty sample (sampleSize 0) gives 1.
	 */
	@Override
	public double calculate(final int total, final int successCount, final int sampleSize, final int sampleSuccess) {
		if (sampleSuccess <= 0) {
			return 1.0;
		}
		if (sampleSuccess > sampleSize) {
			return 0.0;
		}
		double p = (double) successCount / total;
		if (p <= 0.0 || p >= 1.0) {
			return (p >= 1.0) ? 1.0 : 0.0;
		}
		// Terms are built in log space, log P(X=i) from log P(X=i-1), so that neither the binomial
		// coefficient nor the powers overflow or underflow for large samples.
		double logRatio = Math.log(p) - Math.log(1.0 - p);
		double logTerm = sampleSize * Math.log(1.0 - p);
		double tail = 0.0;
		for (int i = 1; i <= sampleSize; i++) {
			logTerm += Math.log(sampleSize - i + 1) - Math.log(i) + logRatio;
			if (i >= sampleSuccess) {
				tail += Math.exp(logTerm);
			}
		}
		return Math.min(1.0, tail);
	}
}
