package ucd.mlg.core.data.prep;

/**
 * Thrown when a dataset cannot be preprocessed.
 */
public class PreprocessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreprocessingException(String message) {
		super(message);
	}
}
