package ucd.mlg.matrix;

import no.uib.cipr.matrix.Vector;

/**
 * A vector which contains all zeros. In other words, the vector <b>x</b>
 * is such that <b>xx</b><sup><i>t</i></sup> is always the zero matrix.
 *
 * Representing a vector of all zeros using this class is memory efficient,
 * as no entries are stored.
 */
public final class ZerosVector extends AbstractConstantVector {

	public ZerosVector(int size) {
		super(size);
	}

	@Override
	public double get(int index) {
		return 0;
	}

	@Override
	public double dot(Vector y) {
		return 0;
	}

	@Override
	public ZerosVector copy() {
		return new ZerosVector(size());
	}

	@Override
	public Vector zero() {
		// Nothing is stored, so zeroing does nothing and the same instance is returned.
		return this;
	}

}
