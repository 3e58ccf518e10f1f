package ucd.mlg.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Helper methods for Strings.
 */
public final class StringUtils {

	private StringUtils() { };

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Index of s in the array (null-safe), or -1.
	 */
	public static int indexOf(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (Objects.equals(array[i], s)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isContained(String[] array, String s) {
		return indexOf(array, s) >= 0;
	}

	public static String join(String[] values, char separator) {
		return String.join(String.valueOf(separator), values);
	}

	/**
	 * A string of count copies of c.
	 */
	public static String create(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * Upper-case first letter, lower-case rest: "LEAF" gives "Leaf".
	 */
	public static String capitalizeWord(String s) {
		if (isBlank(s)) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}
}
