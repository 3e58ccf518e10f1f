package ucd.mlg.matrix;

/**
 * An immutable vector implementation that uses the same value everywhere. This is useful to avoid wasting of memory in
 * cases where each element of a vector must have the same value
 * 
 */
public final class ConstantVector extends AbstractConstantVector {

	private final double _value;

	public ConstantVector(int size, double value) {
		super(size);
		_value = value;
	}

	/**
	 * The index is ignored, so every position, even one out of range, returns the same value.
	 */
	@Override
	public double get(int index) {
		return _value;
	}

	@Override
	public ConstantVector copy() {
		return new ConstantVector(size(), _value);
	}
}
