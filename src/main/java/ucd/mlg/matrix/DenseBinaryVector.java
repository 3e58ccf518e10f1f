/*
 * Keeps a binary vector in a boolean array, one element per index, with fill, zero and count
 * working on the array directly.
 */
package ucd.mlg.matrix;

import java.util.Arrays;

import no.uib.cipr.matrix.Vector;

import ucd.mlg.util.BoolArrays;

/**
 * An implementation of a Binary Vector
 * 
 */
public class DenseBinaryVector extends AbstractBinaryVector {
	private static final long serialVersionUID = -7624628464376138488L;

	/**
	 * Has no field initializer, so the array initData allocates during the super constructor is
	 * kept.
	 */
	protected boolean[] data;

	public DenseBinaryVector(int size) {
		super(size);
	}

	public DenseBinaryVector(Vector x) {
		super(x);
	}

	public DenseBinaryVector(int size, int[] indices) {
		super(size, indices);
	}

	public DenseBinaryVector(int size, Iterable<Integer> indices) {
		super(size, indices);
	}

	public DenseBinaryVector(boolean[] array, boolean deep) {
		super(array.length);
		if (deep) {
			// The deep path copies into the same-length array initData already allocated; the
			// shallow path shares the caller's array, so changes to either show in both.
			System.arraycopy(array, 0, data, 0, array.length);
		} else {
			data = array;
		}
	}

	public DenseBinaryVector(boolean[] array) {
		this(array, false);
	}

	@Override
	protected void initData() {
		data = new boolean[size];
	}

	@Override
	public boolean getBool(int index) {
		return data[index];
	}

	@Override
	public void setBool(int index, boolean value) {
		data[index] = value;
	}

	@Override
	public DenseBinaryVector zero() {
		Arrays.fill(data, false);
		return this;
	}

	@Override
	public int count() {
		return BoolArrays.count(data, true);
	}

	@Override
	public void fill(boolean value) {
		Arrays.fill(data, value);
	}

	@Override
	public double get(int index) {
		return (data[index]) ? 1 : 0;
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public boolean[] getData() {
		return data;
	}
}
