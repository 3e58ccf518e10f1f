/*
 * Every index reads 1.0, so the dot product with any vector reduces to the sum of that vector's
 * entries, and a copy needs only the size.
 */
package ucd.mlg.matrix;

import no.uib.cipr.matrix.Vector;

/**
 * A constant vector implementation that always returns 1.0;
 */
public final class OnesVector extends AbstractConstantVector {

	//============================ Constructor =============================
	
	public OnesVector(int size) {
		super(size);
	}
	
	//============================ Override Methods  =============================

	@Override
	public double get(int index) {
		return 1.0;
	}
	
	@Override
	public double dot( Vector x ) {
		return VectorStats.sum(x);
	}
	
	@Override
	public OnesVector copy() {
		return new OnesVector(size());
	}

}
