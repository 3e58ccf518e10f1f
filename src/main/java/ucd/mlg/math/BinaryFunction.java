package ucd.mlg.math;

/**
 * Represents a binary function
 * 
 */
public interface BinaryFunction {
	/**
	 * Apply the function to x and y.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public double apply(double x, double y);
}
