package ucd.mlg.validation.util;

/**
 * Thrown when no matching can be found.
 */
public class MatchingException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatchingException(String message) {
		super(message);
	}
}
