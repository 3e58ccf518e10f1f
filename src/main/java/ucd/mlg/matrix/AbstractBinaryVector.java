/*
 * Keeps vectors whose entries are only 0 or 1 behind the matrix library's vector API, leaving
 * storage to subclasses through initData, getBool and setBool. Every constructor calls initData
 * right after super and before any write, and the numeric setters map any nonzero value to true,
 * so the numeric getters return only 1 or 0.
 */
package ucd.mlg.matrix;

import java.util.HashSet;
import java.util.Set;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

/**
 * An implementation of a Binary Vector
 * 
 */
public abstract class AbstractBinaryVector extends AbstractVector implements BinaryVector {
	private static final long serialVersionUID = 1579654760603813460L;

	public AbstractBinaryVector(int size) {
		super(size);
		// initData runs while the subclass is still being constructed, so a subclass field
		// initializer for its storage would run afterwards and replace what initData allocated.
		initData();
	}

	public AbstractBinaryVector(Vector x) {
		super(x);
		initData();

		// Copies only the entries the source iterator yields; any nonzero value, such as 0.3 or
		// -2, becomes 1.
		for (VectorEntry e : x) {
			set(e.index(), e.get());
		}
	}

	public AbstractBinaryVector(int size, int[] indices) {
		super(size);
		initData();
		set(indices);
	}

	public AbstractBinaryVector(int size, Iterable<Integer> indices) {
		super(size);
		initData();
		set(indices);
	}

	protected abstract void initData();

	@Override
	public void set(int index, double value) {
		// A value of 0.7 is stored as true and read back as 1, so set followed by get does not
		// round-trip non-binary values.
		setBool(index, (value != 0));
	}

	@Override
	public double get(int index) {
		return (getBool(index)) ? 1 : 0;
	}

	@Override
	public void setInt(int index, int value) {
		setBool(index, (value != 0));
	}

	@Override
	public int getInt(int index) {
		return (getBool(index)) ? 1 : 0;
	}

	@Override
	public void fill(boolean value) {
		for (int i = 0; i < size; i++) {
			setBool(i, value);
		}
	}

	@Override
	public void fill(int value) {
		fill(value != 0);
	}

	@Override
	public void set(boolean[] array) {
		if (array.length != size) {
			throw new IndexOutOfBoundsException(String.format(
					"Size of array should be equal to size of vector: %d !=%d", array.length, size));
		}

		for (int i = 0; i < array.length; i++) {
			setBool(i, array[i]);
		}
	}

	@Override
	public void set(int[] indices) {
		// Clearing first makes this a replace: set(new int[]{1, 3}) on a size-5 vector yields
		// 0,1,0,1,0 whatever was set before; duplicate indices are harmless.
		fill(false);
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] >= size) {
				throw new IndexOutOfBoundsException(String.format("Invalid vector position %d",
						indices[i]));
			}

			setBool(indices[i], true);
		}
	}

	@Override
	public void set(Iterable<Integer> indices) {
		fill(false);
		for (int index : indices) {
			if (index >= size) {
				throw new IndexOutOfBoundsException(String.format("Invalid vector position %d",
						index));
			}

			setBool(index, true);
		}
	}

	@Override
	public int count() {
		int total = 0;
		for (int index = 0; index < size; index++) {
			if (getBool(index)) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Converts the boolean vector to a set of the indices that are true.
	 * 
	 * @return
	 */
	@Override
	public Set<Integer> toIndexSet() {
		HashSet<Integer> set = new HashSet<Integer>();
		for (int index = 0; index < size; index++) {
			if (getBool(index)) {
				set.add(index);
			}
		}

		return set;
	}

	@Override
	public int[] toIndexArray() {
		// count() sizes the array exactly, and the scan fills it in ascending index order.
		int[] array = new int[count()];
		int offset = 0;
		for (int i = 0; i < size; i++) {
			if (getBool(i)) {
				array[offset] = i;
				offset++;
			}
		}
		return array;
	}

	@Override
	public boolean[] toBoolArray() {
		boolean[] array = new boolean[size];
		for (int i = 0; i < size; i++) {
			array[i] = getBool(i);
		}

		return array;
	}
}
