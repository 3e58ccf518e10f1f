/*
 * Static helpers that create, copy, count and randomly sample boolean masks; sampling draws from
 * one shared unseeded Random.
 */
package ucd.mlg.util;

import java.util.Arrays;
import java.util.Random;

/**
 * Helper methods for arrays of booleans.
 */
public final class BoolArrays {

	private static final Random random = new Random();

	private BoolArrays() { };

	public static boolean[] create(int n, boolean value) {
		boolean[] values = new boolean[n];
		Arrays.fill(values, value);
		return values;
	}

	public static boolean[] copy(boolean[] values) {
		return values.clone();
	}

	public static int count(boolean[] values, boolean value) {
		int count = 0;
		for (boolean v : values) {
			if (v == value) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A mask of n entries in which round(ratio*n) randomly chosen entries are true.
	 */
	public static boolean[] sample(int n, double ratio) {
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		// Example: n = 5 and ratio 0.5 give round(2.5) = 3 true entries.
		int count = (int) Math.round(ratio * n);
		boolean[] mask = new boolean[n];
		for (int i = 0; i < count; i++) {
			// This is a partial Fisher-Yates shuffle: j comes from the not-yet-chosen tail, so
			// count distinct entries become true. ratio must lie in [0,1], because a larger count
			// leaves nextInt a non-positive bound, which throws.
			int j = i + random.nextInt(n - i);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
			mask[order[i]] = true;
		}
		return mask;
	}
}
