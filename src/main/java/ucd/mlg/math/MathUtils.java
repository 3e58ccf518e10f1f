package ucd.mlg.math;

import java.util.List;
import java.util.Random;

/**
 * Includes a few additional utilities for math calculations
 * 
 */
public class MathUtils {
	/**
	 * One shared generator serves every random helper. Its clock seed makes runs non-reproducible.
	 */
	protected static Random random = null;

	static {
		random = new Random(System.currentTimeMillis());
	}
	
	/**
	 * Used by the epsDiv functions to keep divisors away from zero.
	 */
	public static final double EPSILON = 1.0e-14;

	/**
	 * Safety prevent instantiation
	 */
	private MathUtils() {
	}

	/**
	 * Efficiently computes the factorial.
	 * 
	 * @param n
	 * @return
	 */
	public static int factorial(int n) {
		// A negative n yields 0 rather than an exception.
		if (n < 0) {
			return 0;
		}

		// Uses int arithmetic, so results are exact only up to n = 12. Larger n wraps around.
		int fac = 1;
		while (n > 1) {
			fac *= n--;
		}
		return fac;
	}

	/**
	 * Computes the natural logorithm, handling potential NaN and infinite value problems
	 * 
	 * @param value
	 * @return
	 */
	public static double log(double value) {
		// Log of 0, of negatives and of +Infinity all come back as 0.
		double l = Math.log(value);

		// check values
		if (Double.isNaN(l) || Double.isInfinite(l)) {
			return 0;
		}

		return l;
	}

	/**
	 * Convenience method to efficiently compute log_2(value)
	 * 
	 * @param value
	 * @return
	 */
	public static double log2(double value) {
		return log(value, 2);
	}

	/**
	 * Compute the logorithm value in the given base. That is, log_{base}(value)
	 * 
	 * @param value
	 * @param base
	 * @return
	 */
	public static double log(double value, double base) {
		// Zero and negative values return 0. Base 1 also gives 0 (0/0 is NaN), but other values in
		// base 1 divide by zero and return infinity.
		if (value == 0) {
			return 0;
		}

		double l = Math.log(value) / Math.log(base);

		// check values
		if (Double.isNaN(l)) {
			return 0;
		}

		return l;
	}

	/**
	 * Compute the shannon entropy for the given Bernoulli's trial with a success rate = value.
	 * 
	 * @param value
	 * @return
	 */
	public static double entropy(double value) {
		// Relies on log(0, 2) returning 0, so entropy(0) and entropy(1) are 0. entropy(0.5) is 1.
		return -((value * MathUtils.log(value, 2)) + ((1 - value) * MathUtils.log(1 - value, 2)));
	}

	/**
	 * Round off the data as indicated.
	 */
	public static double round(double data, int places) {
		// round(3.14159, 2): the precision is 0.01 and rint(314.159) is 314, giving 3.14 up to
		// binary floating-point error. rint rounds halves to even.
		double precision = Math.pow(10, places * -1);
		return Math.rint(data / precision) * precision;
	}

	/**
	 * Computes the binomial coefficient using a computational trick for large values of n and k. The trick involves
	 * taking a log of the values that are involved in the binomial coefficient so that the interim numbers do not
	 * grow too big.
	 * </p>
	 * The return value is Double.POSITIVE_INFINITY if the result is too big to be represented as a double.
	 * </p>
	 * 
	 * @param n
	 *            the number of different items.
	 * @param k
	 *            the size of the combination set.
	 * @return n-choose-k binomial coefficient.
	 */
	public static double choose(int n, int k) {
		if (n < k) {
			throw new IllegalArgumentException(String.format(
					"Must have n >= k for binomial coefficient: n=%d k=%d", n, k));
		}

		if (n < 0) {
			throw new IllegalArgumentException(String.format(
					"Must have n >= 0 for binomial coefficient: n=%d", n));
		}

		double binLog = 0;
		if ((n == k) || (k == 0)) {
			// the coefficient is 1
		} else if ((k == 1) || (k == n - 1)) {
			binLog = Math.log(n);
		} else {
			// Sums log(k+1..n), i.e. log(n!/k!), then subtracts log((n-k)!). For choose(5, 2):
			// log(3*4*5) - log(2*3) = log(10).
			for (int i = k + 1; i <= n; i++) {
				binLog += Math.log(i);
			}
			for (int i = 2; i <= n - k; i++) {
				binLog -= Math.log(i);
			}
		}

		// Adding 0.5 and flooring restores the nearest integer lost to exp/log error. Overflowing
		// results become POSITIVE_INFINITY.
		return Math.floor(Math.exp(binLog) + 0.5);
	}

	/**
	 * Returns true with the given probability. (I.e. if probability is 0.4, then true will be returned 40% of the time.)
	 */
	public static boolean randomBoolean(double probability) {
		// Exact 0 and 1 return without drawing, so they consume no random values.
		if (probability == 0) {
			return false;
		}

		if (probability == 1) {
			return true;
		}

		if (random.nextDouble() < probability) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true with a randomly chosen probability.
	 * 
	 * @return
	 */
	public static boolean randomBoolean() {
		// Makes two draws per call: one for the probability and one float compared against it.
		double probability = random.nextDouble();

		if (probability == 0) {
			return false;
		}

		if (probability == 1) {
			return true;
		}

		if (random.nextFloat() < probability) {
			return true;
		}

		return false;
	}

	public static void fillRandom(boolean[] mask) {
		for (int i = 0; i < mask.length; i++) {
			mask[i] = random.nextBoolean();
		}
	}

	/**
	 * Returns an integer from 0..maxValue (exclusive)
	 * 
	 * @param maxValue
	 * @return
	 */
	public static int randomInt(int maxValue) {
		// maxValue must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(maxValue);
	}

	/**
	 * Returns an int value in [minValue,maxValue) range
	 * 
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	public static int randomInt(int minValue, int maxValue) {
		// maxValue must exceed minValue, since the bound passed to nextInt must be positive.
		return minValue + random.nextInt(maxValue - minValue);
	}

	/**
	 * Selects a random item from the given list in O(1) time.
	 */
	public static Object select(List<?> list) {
		int size = list.size();
		if (size == 0) {
			throw new IllegalArgumentException("Cannot select objects from an empty list.");
		}

		return list.get(random.nextInt(size));
	}

	/**
	 * Returns a random double value in the range given.
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	public static double randomDouble(double min, double max) {
		// The result lies in [min, max).
		return min + random.nextDouble() * (max - min);
	}

	/**
	 * Returns a random double following the exponential distribution (actually, the negative log of the random number)
	 * 
	 * @return
	 */
	public static double randomExpDouble() {
		// Draws from 1/1000 to 998/1000, so the result is roughly 0.002 to 6.908 and is never 0 or
		// infinite.
		return -Math.log((1 + random.nextInt(998)) / 1000.0);
	}

	/**
	 * Fills the array with gaussian distributed random numbers
	 * 
	 * @param array
	 * @param mean
	 * @param sdev
	 */
	public static void fillGaussian(double[] array, double mean, double sdev) {
		for (int i = 0; i < array.length; i++) {
			array[i] = (random.nextGaussian() * sdev) + mean;
		}
	}

	/**
	 * Fills the array with random values that are part of the exponential distribution
	 * 
	 * @param array
	 */
	public static void fillExponential(double[] array) {
		for (int i = 0; i < array.length; i++) {
			array[i] = MathUtils.randomExpDouble();
		}
	}

}
