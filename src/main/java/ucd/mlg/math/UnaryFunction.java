package ucd.mlg.math;

/**
 * A function of one argument
 * 
 */
public interface UnaryFunction {
	/**
	 * Maps one value to another. Functions supplies the implementations used here.
	 */
	public double apply(double value);
}
