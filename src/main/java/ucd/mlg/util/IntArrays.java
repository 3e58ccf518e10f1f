/*
 * Static helpers that create, search, summarise and reverse int arrays. reverse changes its
 * argument, and the other methods return new arrays or values. random draws from one shared
 * unseeded Random.
 */
package ucd.mlg.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

/**
 * Helper methods for arrays of ints. Unless noted, methods work in place.
 */
public final class IntArrays {

	private static final Random random = new Random();

	private IntArrays() { };

	public static int[] create(int n, int value) {
		int[] values = new int[n];
		Arrays.fill(values, value);
		return values;
	}

	/**
	 * start, start+step, ... up to but not including end.
	 */
	public static int[] createSequence(int start, int end, int step) {
		// For a positive step this is the ceiling of (end - start) / step, floored at 0. Example:
		// start 0, end 10, step 3 give 12 / 3 = 4 values, 0 3 6 9; an end at or below start gives
		// none.
		int[] values = new int[Math.max(0, (end - start + step - 1) / step)];
		for (int i = 0; i < values.length; i++) {
			values[i] = start + i * step;
		}
		return values;
	}

	/**
	 * count values drawn with replacement from [0,bound).
	 */
	public static int[] random(int count, int bound) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			// bound must be positive, or nextInt throws IllegalArgumentException.
			values[i] = random.nextInt(bound);
		}
		return values;
	}

	public static int min(int[] values) {
		// Starting from values[0] means an empty array throws.
		int min = values[0];
		for (int v : values) {
			min = Math.min(min, v);
		}
		return min;
	}

	public static int max(int[] values) {
		return values[maxIndex(values)];
	}

	public static int maxIndex(int[] values) {
		int best = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[best]) {
				best = i;
			}
		}
		return best;
	}

	public static double mean(int[] values) {
		// Summing into a double avoids int overflow; an empty array gives NaN.
		double sum = 0;
		for (int v : values) {
			sum += v;
		}
		return sum / values.length;
	}

	public static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	public static void reverse(int[] values) {
		for (int i = 0, j = values.length - 1; i < j; i++, j--) {
			int t = values[i];
			values[i] = values[j];
			values[j] = t;
		}
	}

	public static int[] toArray(Collection<Integer> values) {
		int[] array = new int[values.size()];
		int i = 0;
		for (Integer v : values) {
			array[i++] = v;
		}
		return array;
	}
}
