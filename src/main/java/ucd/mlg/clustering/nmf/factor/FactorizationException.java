/*
 * Checked exception the factorization routines throw when factor count, matrix dimensions,
 * symmetry or matrix type is wrong.
 */
package ucd.mlg.clustering.nmf.factor;

public class FactorizationException extends Exception {
	static final long serialVersionUID = -3888355125666246748L;

	/**
	 * Initialises the exception
	 * @param message
	 */
	public FactorizationException(String message) {
		super(message);
	}
	
	/**
	 * The prefix is a fixed literal, so subclasses also print this class name before the message.
	 */
	public String toString() {
		return new StringBuilder().append("FactorizationException: ").append(getMessage()).toString();
	}
}
