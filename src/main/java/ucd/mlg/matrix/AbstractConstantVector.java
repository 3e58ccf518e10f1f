/*
 * Provides a read-only vector whose entries all share one value, read through get(0), so
 * subclasses only supply get and copy. Every mutating method throws UnsupportedOperationException.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

abstract public class AbstractConstantVector extends AbstractVector {
	protected AbstractConstantVector(int size) {
		super(size);
	}

	public DenseVector toDense(DenseVector dest) throws Exception {
		if (dest == null) {
			dest = new DenseVector(size());
		} else if (dest.size() != size()) {
			throw new Exception("The size of the vectors must be the same");
		}

		// Fill every entry with the constant value
		for (VectorEntry ve : dest) {
			ve.set(get(0));
		}

		return dest;
	}

	@Override
	abstract public double get(int index);

	@Override
	abstract public Vector copy();

	@Override
	protected double norm1() {
		// Norms come from the single value instead of a loop: for size 4 and value -3, norm1 is
		// |-12| = 12, norm2 is sqrt(4)*3 = 6 and normInf is 3.
		return Math.abs(get(0) * size());
	}

	@Override
	protected double norm2() {
		return Math.sqrt(size()) * Math.abs(get(0));
	}

	@Override
	protected double norm2_robust() {
		return norm2();
	}

	@Override
	protected double normInf() {
		return Math.abs(get(0));
	}

	/**
	 * All writes, including zero, scale and add, throw; toDense gives a writable copy of the
	 * values.
	 */
	@Override
	public Vector set(Vector y) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public Vector set(double alpha, Vector y) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public void set(int index, double value) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public Vector zero() {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public Vector scale(double alpha) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public Vector add(Vector y) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public Vector add(double alpha, Vector y) {
		throw new UnsupportedOperationException("Read only vector.");
	}

	@Override
	public void add(int index, double value) {
		throw new UnsupportedOperationException("Read only vector.");
	}
}
