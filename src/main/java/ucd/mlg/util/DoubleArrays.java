/*
 * Static helpers that create, fill, transform and summarise double arrays; the transforms
 * overwrite the array passed in, and the summaries return new values. mean, variance, max, min and
 * range build on sum, maxIndex and minIndex, and sorting passes the array to VectorUtils wrapped
 * in a DenseVector. One shared unseeded Random feeds fillRandom.
 */
package ucd.mlg.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

import no.uib.cipr.matrix.DenseVector;

import ucd.mlg.math.MathUtils;
import ucd.mlg.math.UnaryFunction;
import ucd.mlg.matrix.VectorUtils;

/**
 * Helper methods for arrays of doubles. Unless noted, methods work in place.
 */
public final class DoubleArrays {

	private static final Random random = new Random();

	private DoubleArrays() { };

	public static double[] create(int n, double value) {
		double[] values = new double[n];
		Arrays.fill(values, value);
		return values;
	}

	public static void fill(double[] values, double value) {
		Arrays.fill(values, value);
	}

	/**
	 * Fills the array with uniform random values in [0,1).
	 */
	public static void fillRandom(double[] values) {
		// Values come from the shared Random, so results differ between runs.
		for (int i = 0; i < values.length; i++) {
			values[i] = random.nextDouble();
		}
	}

	public static void scale(double[] values, double factor) {
		for (int i = 0; i < values.length; i++) {
			values[i] *= factor;
		}
	}

	public static void add(double[] values, double value) {
		for (int i = 0; i < values.length; i++) {
			values[i] += value;
		}
	}

	public static void square(double[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] *= values[i];
		}
	}

	/**
	 * The match uses exact ==, and NaN never equals itself, so NaN entries are never replaced.
	 */
	public static void replace(double[] values, double orig, double repl) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == orig) {
				values[i] = repl;
			}
		}
	}

	public static void apply(double[] values, UnaryFunction function) {
		for (int i = 0; i < values.length; i++) {
			values[i] = function.apply(values[i]);
		}
	}

	public static double sum(double[] values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return sum;
	}

	public static double mean(double[] values) {
		// An empty array gives 0/0, which is NaN.
		return sum(values) / values.length;
	}

	/**
	 * Population variance (divides by n).
	 */
	public static double variance(double[] values) {
		// Example: {1, 3} has mean 2 and squared deviations 1 + 1 = 2; dividing by 2 gives 1.
		double mean = mean(values);
		double sum = 0;
		for (double v : values) {
			sum += (v - mean) * (v - mean);
		}
		return sum / values.length;
	}

	public static double max(double[] values) {
		// An empty array throws here, because maxIndex still returns 0.
		return values[maxIndex(values)];
	}

	public static double min(double[] values) {
		return values[minIndex(values)];
	}

	public static int maxIndex(double[] values) {
		// Strict > keeps the first of tied maxima, so {2, 5, 5} gives 1. A NaN entry never wins
		// unless it sits at index 0.
		int best = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[best]) {
				best = i;
			}
		}
		return best;
	}

	public static int minIndex(double[] values) {
		int best = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] < values[best]) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * @return {min, max}
	 */
	public static double[] range(double[] values) {
		// The array is scanned twice, once for each bound.
		return new double[] { min(values), max(values) };
	}

	/**
	 * Shannon entropy (base 2) of the given distribution.
	 */
	public static double entropy(double[] probs) {
		double entropy = 0;
		for (double p : probs) {
			// The probabilities are used as given and are not normalised first.
			entropy -= p * MathUtils.log(p, 2);
		}
		return entropy;
	}

	/**
	 * Returns the sorted values; indices[i] receives the original index of the ith sorted value.
	 */
	public static double[] sort(double[] values, boolean largestFirst, int[] indices) {
		return VectorUtils.sort(new DenseVector(values, false), largestFirst, indices).getData();
	}

	public static int[] sortIndices(double[] values, boolean largestFirst) {
		int[] indices = new int[values.length];
		// The sorted values are discarded; only the index order that sort fills in is kept.
		sort(values, largestFirst, indices);
		return indices;
	}

	/**
	 * Indices of the values, largest first.
	 */
	public static int[] sortIndices(double[] values) {
		return sortIndices(values, true);
	}

	public static double[] toArray(Collection<Double> values) {
		double[] array = new double[values.size()];
		int i = 0;
		for (Double v : values) {
			// Unboxing a null element throws NullPointerException.
			array[i++] = v;
		}
		return array;
	}

	public static String toString(double[] values) {
		return Arrays.toString(values);
	}

	public static String toString(double[] values, int precision) {
		return VectorUtils.toString(new DenseVector(values, false), precision);
	}
}
