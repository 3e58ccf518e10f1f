package ucd.mlg.validation;

/**
 * Thrown when a validation measure cannot be computed.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
