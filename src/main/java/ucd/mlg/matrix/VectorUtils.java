package ucd.mlg.matrix;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

import ucd.mlg.math.BinaryFunction;
import ucd.mlg.math.UnaryFunction;
import ucd.mlg.matrix.io.MatrixFormatter;
import ucd.mlg.util.DoubleArrays;

/**
 * Class containing additional optimized vector manipulation methods.
 *
 */
public class VectorUtils {

	/**
	 * Class used to allow the sorting of Vector entries by value
	 */
	private static class VectorComparator implements Comparator<Integer> {
		boolean largestFirst;
		Vector v;

		public VectorComparator(Vector v, boolean largestFirst) {
			this.v = v;
			this.largestFirst = largestFirst;
		}

		/**
		 * Double.compare gives a total order: NaN sorts above every number and -0.0 below 0.0.
		 * largestFirst only swaps the operands, so one comparator serves both directions.
		 */
		@Override
		public int compare(Integer index1, Integer index2) {
			double d1 = v.get(index1);
			double d2 = v.get(index2);
			if (largestFirst) {
				return Double.compare(d2, d1);
			}
			return Double.compare(d1, d2);
		}
	}

	private VectorUtils() {
	}

	/**
	 * Creates a new Vector from the double values in the provided
	 * collection.
	 * 
	 * @param list
	 *            non-empty collection of values
	 * @return the new vector
	 */
	public static DenseVector create(Collection<Double> list) {
		// Values are placed in the collection's iteration order. A null element fails when it is
		// unboxed in set.
		int size = list.size();
		if (size == 0) {
			throw new IllegalArgumentException("Cannot create new vector from empty list.");
		}
		DenseVector v = new DenseVector(size);
		int index = 0;
		for (Double value : list) {
			v.set(index++, value);
		}

		return v;
	}

	/**
	 * Join all of the passed vectors.
	 *
	 * @param vectors
	 *            to join.
	 * @return a single Vector of appended vectors.
	 */
	public static DenseVector join(Vector[] vectors) {
		// Vectors of size zero are allowed and add nothing; only an empty array is rejected.
		// Example: sizes 2 and 3 give a vector of 5, with the second starting at offset 2.
		if (vectors.length == 0) {
			throw new IllegalArgumentException("Cannot create new vector from empty array of vectors.");
		}
		// Calculate how much space we'll need.
		int totalSize = 0;
		for (int i = 0; i < vectors.length; i++) {
			totalSize += vectors[i].size();
		}

		// Allocate memory and join vectors.
		DenseVector v = new DenseVector(totalSize);
		// offset runs across all inputs, so each vector lands right after the previous one.
		int offset = 0;
		for (int i = 0; i < vectors.length; i++) {
			for (int j = 0; j < vectors[i].size(); j++) {
				v.set(offset, vectors[i].get(j));
				offset++;
			}
		}
		return v;
	}

	/**
	 * Return a copy of the first <code>size</code> entries of the vector.
	 *
	 * @param v
	 *            original vector
	 * @param size
	 *            the size of the output
	 *
	 * @return the truncated vector
	 *
	 * @throws IllegalArgumentException
	 *             if the size is negative or larger than that of v
	 */
	public static DenseVector truncate(Vector v, int size) {
		int originalSize = v.size();
		// Both bounds are inclusive: size 0 gives an empty vector and size == v.size() gives a
		// full copy.
		if (originalSize >= size && size >= 0) {
			DenseVector truncated = new DenseVector(size);
			for (int i = 0; i < size; i++) {
				truncated.set(i, v.get(i));
			}
			return truncated;
		} else {
			throw new IllegalArgumentException("Vector of size " + originalSize + " cannot be " + "truncated to size " + size);
		}
	}

	/**
	 * Return a copy of the vector with the given size, truncating it or
	 * filling in 0 past the old dimension.
	 */
	public static DenseVector resize(Vector v, int size) {
		int originalSize = v.size();
		// A negative size reaches truncate and is rejected there. When growing, the new
		// DenseVector starts at zero, so [1, 2] resized to 4 becomes [1, 2, 0, 0].
		if (size < originalSize) {
			return truncate(v, size);
		} else {
			DenseVector extended = new DenseVector(size);
			for (int i = 0; i < originalSize; i++) {
				extended.set(i, v.get(i));
			}
			return extended;
		}
	}

	/**
	 * Normalize this Vector such that all elements now reside in the interval
	 * [0,1].
	 *
	 * @param v
	 *            The vector to be normalized.
	 * @return The normalized vector.
	 */
	public static Vector normalizeRange(Vector v) {
		// Works in place. range[0] maps to 0 and range[1] maps to 1, e.g. [2, 4, 6] becomes [0,
		// 0.5, 1].
		double[] range = VectorStats.range(v);
		double rangeDiff = range[1] - range[0];
		// A constant vector has no spread to divide by, so it is zeroed instead.
		if (rangeDiff == 0.0) {
			return v.zero();
		}
		for (VectorEntry e : v) {
			e.set((e.get() - range[0]) / rangeDiff);
		}
		return v;
	}

	/**
	 * Normalizes a vector using its L1 Norm in place.
	 *
	 * @param v
	 *            The vector to be normalized.
	 * @return The normalized vector.
	 */
	public static Vector normalizeL1(Vector v) {
		// In place. Example: [1, -3] has L1 norm 4 and becomes [0.25, -0.75]. A zero norm gives a
		// zeroed vector instead of a division by zero.
		double l1Norm = v.norm(Vector.Norm.One);
		if (l1Norm == 0.0) {
			return v.zero();
		}
		return v.scale(1.0 / l1Norm);
	}

	/**
	 * Normalizes a vector using its L2 Norm in place.
	 *
	 * @param v
	 *            The vector to be normalized.
	 * @return The normalized vector.
	 */
	public static Vector normalizeL2(Vector v) {
		// In place. Example: [3, 4] has L2 norm 5 and becomes [0.6, 0.8].
		double l2Norm = v.norm(Vector.Norm.Two);
		if (l2Norm == 0.0) {
			return v.zero();
		}
		return v.scale(1.0 / l2Norm);
	}

	/**
	 * Normalizes by mean and standard deviation such that the mean of the
	 * elements of the vector is 0, and the standard deviation is one.
	 *
	 * @param v
	 *            The vector to be normalized.
	 * @return The normalized vector.
	 */
	public static Vector normalizeZeroMean(Vector v) {
		// Mean and deviation are taken before the loop because the loop overwrites the entries
		// they depend on.
		double mean = VectorStats.mean(v);
		double sdev = VectorStats.sdev(v);
		if (sdev == 0.0) {
			return v.zero();
		}
		for (VectorEntry e : v) {
			e.set((e.get() - mean) / sdev);
		}
		return v;
	}

	/**
	 * Fill the vector with value.
	 *
	 * @param x
	 *            Vector to initialize.
	 * @param value
	 *            to use as initializer.
	 * @see #add(Vector, double)
	 */
	public static void fill(Vector x, double value) {
		// Dense vectors are filled directly on their backing array; other types go through their
		// entry iterator.
		if (!(x instanceof DenseVector)) {
			for (VectorEntry e : x) {
				e.set(value);
			}
			return;
		}
		DoubleArrays.fill(((DenseVector) x).getData(), value);
	}

	/**
	 * Add value to every element in the vector.
	 *
	 * @param x
	 *            Vector to modify.
	 * @param value
	 *            to add to the vector.
	 * @see #fill(Vector, double)
	 */
	public static void add(Vector x, double value) {
		// Same split as fill: a direct array update for dense vectors, the entry iterator
		// otherwise.
		if (!(x instanceof DenseVector)) {
			for (VectorEntry e : x) {
				e.set(e.get() + value);
			}
			return;
		}
		DoubleArrays.add(((DenseVector) x).getData(), value);
	}

	/**
	 * Applies a function to each cell in this vector.
	 *
	 * @param x
	 *            The vector to assign to.
	 * @param function
	 *            function taking argument to transform value
	 * 
	 * @see #assign(Vector, Vector, BinaryFunction)
	 */
	public static void assign(Vector x, UnaryFunction function) {
		// Same split as fill: a direct array update for dense vectors, the entry iterator
		// otherwise.
		if (!(x instanceof DenseVector)) {
			for (VectorEntry e : x) {
				e.set(function.apply(e.get()));
			}
			return;
		}
		DoubleArrays.apply(((DenseVector) x).getData(), function);
	}

	/**
	 * Return the difference between the vectors.
	 * <p>
	 * <code>x.get(0)-y.get(0) + x.get(1) - y.get(1) + ...</code>
	 * </p>
	 *
	 * @param x
	 *            Vector to take difference of.
	 * @param y
	 *            Vector to difference from.
	 * @return the sum difference
	 * @throws IndexOutOfBoundsException
	 *             if <code>x.size != y.size</code>
	 * @see #absDiff(Vector, Vector)
	 * @see #squaredDiff(Vector, Vector)
	 */
	public static double diff(Vector x, Vector y) {
		final int size = x.size();
		if (y.size() != size) {
			throw new IndexOutOfBoundsException("Vectors must have same number of dimensions ( " + size + "!=" + y.size() + " )");
		}

		// Signed sum, so differences of opposite sign cancel: x = [3, 1], y = [1, 2] gives 2 +
		// (-1) = 1.
		double d = 0;
		for (int index = 0; index < size; index++) {
			d += x.get(index) - y.get(index);
		}
		return d;
	}

	/**
	 * Return the L1 (City Block) distance between the vectors.
	 * <p>
	 * <code>abs(x.get(0)-y.get(0)) + abs(x.get(1) - y.get(1)) + ...</code>
	 * </p>
	 *
	 * @param x
	 *            Vector.
	 * @param y
	 *            Vector.
	 * @return distance
	 * @throws IndexOutOfBoundsException
	 *             if <code>x.size != y.size</code>
	 * @see #diff(Vector, Vector)
	 * @see #squaredDiff(Vector, Vector)
	 */
	public static double absDiff(Vector x, Vector y) {
		final int size = x.size();
		if (y.size() != size) {
			throw new IndexOutOfBoundsException("Vectors must have same number of dimensions ( " + size + "!=" + y.size() + " )");
		}

		// Unlike diff nothing cancels: x = [3, 1], y = [1, 2] gives 2 + 1 = 3.
		double d = 0;
		for (int index = 0; index < size; index++) {
			d += Math.abs(x.get(index) - y.get(index));
		}
		return d;
	}

	/**
	 * Return the Euclidean distance between the vectors, i.e. the square root
	 * of the summed squared differences.
	 * <p>
	 * <code>sqrt((x.get(0)-y.get(0))^2 + (x.get(1)-y.get(1))^2 + ...)</code>
	 * </p>
	 *
	 * @param x
	 *            Vector.
	 * @param y
	 *            Vector.
	 * @return Euclidean distance
	 * @throws IndexOutOfBoundsException
	 *             if <code>x.size != y.size</code>
	 * @see #diff(Vector, Vector)
	 * @see #absDiff(Vector, Vector)
	 */
	public static double squaredDiff(Vector x, Vector y) {
		final int size = x.size();
		if (y.size() != size) {
			throw new IndexOutOfBoundsException("Vectors must have same number of dimensions ( " + size + "!=" + y.size() + " )");
		}

		// Returns the root of the summed squares, not the sum itself: [0, 0] and [3, 4] give 5.
		double error = 0;
		for (int index = 0; index < size; index++) {
			double diff = x.get(index) - y.get(index);
			error += diff * diff;
		}
		return Math.sqrt(error);
	}

	/**
	 * Applies a function to each cell in this vector
	 *
	 * @param x
	 *            The vector to modify.
	 * @param y
	 *            The second vector used as arguments to function.
	 * @param function
	 *            to be applied to each cell.
	 * @throws IndexOutOfBoundsException
	 *             if <code>x.size != y.size</code>
	 */
	public static void assign(Vector x, Vector y, BinaryFunction function) {
		if (x.size() != y.size()) {
			throw new IndexOutOfBoundsException("x.size != y.size (" + x.size() + " != " + y.size() + ")");
		}

		for (VectorEntry e : x) {
			// y is read at x's entry index, which is why the sizes must match.
			e.set(function.apply(e.get(), y.get(e.index())));
		}
	}

	/**
	 * Creates a new vector holding the values of the given vector in
	 * sorted order. The original vector is not modified.
	 *
	 * @param v vector to be sorted
	 * @param largestFirst true means that vector will be sorted in descending order
	 * @param indices Input array which will be filled with indices such that
	 *                v.get(indices[i]) is the ith value in the sorted order.
	 *                Thus, indices[0] will hold the index of the maximum or
	 *                minimum value depending on largestFirst.
	 * @return Vector Containing the sorted values of this vector.
	 */
	public static DenseVector sort(Vector v, boolean largestFirst, int[] indices) {
		int size = v.size();
		// Indices are boxed because a Comparator cannot order an int[]. Arrays.sort on objects is
		// stable, so equal values keep ascending index order.
		Integer[] order = new Integer[size];
		for (int i = 0; i < size; i++) {
			order[i] = i;	// Can't use Arrays.asList on primitive types
		}
		Arrays.sort(order, new VectorComparator(v, largestFirst));

		double[] sortedData = new double[size];
		for (int i = 0; i < size; i++) {
			// indices must hold at least size slots; a shorter array throws
			// ArrayIndexOutOfBoundsException here.
			indices[i] = order[i];
			sortedData[i] = v.get(indices[i]);
		}
		// false wraps sortedData without copying it; the array is not referenced anywhere else.
		return new DenseVector(sortedData, false);
	}

	/**
	 * Calls {@link #sort(no.uib.cipr.matrix.Vector, boolean, int[]) } with a
	 * new integer[size]. Thus, the indices of the original values will be lost.
	 *
	 * @see #sort(no.uib.cipr.matrix.Vector, boolean, int[])
	 * @param v original vector to sort
	 * @param largestFirst true means that vector will be sorted in descending order
	 * @return the sorted values
	 */
	public static DenseVector sort(Vector v, boolean largestFirst) {
		return sort(v, largestFirst, new int[v.size()]);
	}

	/**
	 * Calls {@link #sort(no.uib.cipr.matrix.Vector, boolean) } using a value
	 * of true for largestFirst. Thus, the original object will not be sorted,
	 * but a sorted version will be returned.
	 * @param v original vector to sort
	 * @return the sorted values
	 */
	public static DenseVector sort(Vector v) {
		return sort(v, true);
	}

	/**
	 * Return an array of indices for this Vector that indicate
	 * the location of each value in a ranked list by value.
	 * indices[0] is the index of the max value when largestFirst is true.
	 * <p>
	 * <b>Note:</b> Calling this method does not modify the order
	 * of the vector's internal storage.
	 * <p>
	 * @param largestFirst true means that largest value gets index
	 * 		of zero, while false means smallest value has zero index.
	 * @return array of indices for values where highest ranking
	 * 		entry is given by sortedIndices[0].
	 */
	public static int[] sortIndices(Vector v, boolean largestFirst) {
		int[] indices = new int[v.size()];
		sort(v, largestFirst, indices);
		return indices;
	}

	/**
	 * Calls {@link #sortIndices(no.uib.cipr.matrix.Vector, boolean) }
	 * with a value of largestFirst = true.
	 */
	public static int[] sortIndices(Vector v) {
		return sortIndices(v, true);
	}

	/**
	 * Return the rank of a Vector's elements by value. The highest value
	 * has rank zero and the lowest value has rank (size-1), so ranks[i]
	 * is the rank of the entry at index i.
	 * <p>
	 * <b>Note:</b> Calling this method does not modify the order
	 * of the vector's internal storage.
	 * <p>
	 * @return Rank of each value based on its current internal ordering.
	 */
	public static int[] rank(Vector v) {
		int[] indices = sortIndices(v, true);
		int[] ranks = new int[indices.length];

		// This is symmetric to the sort indices.
		for (int i = 0; i < indices.length; i++) {
			// Inverts the permutation: v = [5, 9, 1] sorts to indices [1, 0, 2], so ranks = [1, 0,
			// 2]. Tied values get distinct ranks, with the lower index ranking first.
			ranks[indices[i]] = i;
		}

		return ranks;
	}

	/**
	 * Returns a string of comma delimited 2 point precise values, or
	 * an empty string if this vector has no entries.
	 */
	public static String toCommaString(Vector x) {
		StringBuffer buffer = new StringBuffer();
		int size = x.size();
		for (int index = 0; index < size; index++) {
			if (index != 0) {
				buffer.append(',');
			}
			buffer.append(String.format("%.2f", x.get(index)));
		}
		return buffer.toString();
	}

	public static String toString(Vector x, int precision) {
		StringWriter writer = new StringWriter();
		try {
			new MatrixFormatter(precision).writeData(writer, x);
		} catch (IOException e) {
			// This should never happen
			System.err.println("Unexpected formatting error: " + e.getMessage());
		}
		return writer.toString();
	}

	public static String toString(Vector x) {
		return toString(x, 2);
	}

	public static double[] toArray(Vector v) {
		// Positions the entry iterator does not visit keep the array's initial 0.
		double[] array = new double[v.size()];

		if (!(v instanceof DenseVector)) {
			for (VectorEntry e : v) {
				array[e.index()] = e.get();
			}
			return array;
		}
		// The copy keeps the returned array independent of the dense vector's storage.
		System.arraycopy(((DenseVector) v).getData(), 0, array, 0, array.length);
		return array;
	}

}
