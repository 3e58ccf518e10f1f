package ucd.mlg.matrix;

/**
 * Functional interface for matrix arguments that permit access to the row/column of the cell being addressed
 *
 */
public interface MatrixFunction {
	
	/**
	 * Gets the cell's position and current value and returns a double.
	 */
	public double apply(int row, int column, double value);

}
